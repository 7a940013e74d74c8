package com.lanrato.riversdk.pgs

import android.app.Activity

/**
 * Play Games Services: configuration check, sign-in and the player id
 */
interface PGSManager {

    fun isConfigPGS(): Boolean

    fun initPGSManager(activity: Activity, authHandler: PGSAuthHandler)

    /**
     * Calls back exactly once, whether or not the id was fetched.
     */
    fun getPGSId(activity: Activity, callback: PGSCompletionCallback)

    interface PGSCompletionCallback {
        fun onCompleted()
    }
}
