package com.lanrato.riversdk.global.pgs

import android.app.Activity
import android.text.TextUtils
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.pgs.PGSAuthHandler
import com.lanrato.riversdk.pgs.PGSManager

/**
 * Play Games Services for the global SDK; configured by the app id in the manifest meta-data
 */
object GlobalPGSManagerImpl : PGSManager {

    private const val APP_ID_KEY = "com.google.android.gms.games.APP_ID"

    private var authHandler: PGSAuthHandler? = null

    private val appId: String?
        get() = ConfigManager.getInstance().getMetaData().getStringData(APP_ID_KEY)

    fun isConfigPGS(): Boolean = !TextUtils.isEmpty(appId)

    fun initPGSManager(activity: Activity, authHandler: PGSAuthHandler) {
        this.authHandler = authHandler
    }

    /**
     * Calls back exactly once, whether or not the id was fetched.
     */
    fun getPGSId(activity: Activity, callback: PGSManager.PGSCompletionCallback) {
        val handler = authHandler
        if (handler == null) callback.onCompleted() else handler.signIn(activity, appId.orEmpty(), callback)
    }
}
