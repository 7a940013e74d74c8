/*
 * Blocks an init task for at most five seconds while Play Games Services starts and fetches the
 * PGS id: execute() initializes GlobalPGSManagerImpl with this task's handler, requests the id
 * with a callback that releases a one-count latch, then waits on it. Without PGS configuration it
 * returns at once.
 */
package com.lanrato.riversdk.global.init

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.pgs.PGSAuthHandler
import com.lanrato.riversdk.pgs.PGSManager
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.pgs.GlobalPGSManagerImpl
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * google play game service sign task
 */
class PlayGamesAuthTask(
    private val activity: Activity,
    sdkApi: GlobalSDKApi
) : BaseInitTask(
    "PlayGamesAuthTask",
    activity,
    sdkApi,
    3,
    false
) {

    companion object {
        const val TAG = "PlayGamesAuthTask"
    }

    private var authHandler: PGSAuthHandler = PGSAuthHandler()

    override fun execute() {
        if (!GlobalPGSManagerImpl.isConfigPGS()) {
            LogHelper.d(TAG, "PGS is not config")
            return
        }
        LogHelper.d(TAG, "PlayGamesAuthTask is running")
        val latch = CountDownLatch(1)
        GlobalPGSManagerImpl.initPGSManager(activity, authHandler)
        GlobalPGSManagerImpl.getPGSId(activity,
            object : PGSManager.PGSCompletionCallback {
                override fun onCompleted() {
                    latch.countDown()
                }
            })

        // The boolean from await is ignored, so a 5000 ms timeout and a completed callback both
        // just end execute(); if onCompleted fires before the wait starts, the zero count makes
        // await return immediately.
        try {
            // 最多阻塞5秒
            latch.await(5 * 1000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
