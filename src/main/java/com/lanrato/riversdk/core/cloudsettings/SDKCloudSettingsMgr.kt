/*
 * Fetches the SDK's startup settings from the server and writes them into the settings instance
 * that ConfigManager holds. init builds the request from the settings file's PRODUCTID and
 * GAMECODE, the package name, the SDK version and the device id. It sends the request through
 * NetRequestManager and then waits on a latch that either callback releases. saveSettings copies
 * each field of the reply's data object into RiverSDKSettings and updates two login flags through
 * GlobalLoginDao. init blocks its caller for up to TIMEOUT_SECONDS.
 */
package com.lanrato.riversdk.core.cloudsettings

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 启动配置：从服务器拉取 SDK 云端配置，保存为 RiverSDKSettings
 */
object SDKCloudSettingsMgr {

    private const val TAG = "SDKCloudSettingsMgr"
    /**
     * Upper bound on init's wait. After it, init returns even though no callback has come; a reply
     * that arrives later is still saved.
     */
    private const val TIMEOUT_SECONDS = 10L

    /**
     * Blocks the calling (init task) thread until the reply is kept or the request fails, so the
     * steps after it read the server's values. A failure keeps the local settings.
     */
    @JvmStatic
    fun init(context: Context, url: String) {
        val configManager = ConfigManager.getInstance()
        val sdkConfig = configManager.getSdkConfig(context)
        val params = Bundle()
        params.putString("gameId", sdkConfig.getStringData("PRODUCTID"))
        params.putString("gameCode", sdkConfig.getStringData("GAMECODE"))
        params.putString("packageName", context.packageName)
        params.putString("sdkVersion", configManager.getSdkVersionName())
        params.putString("deviceId", configManager.getDeviceID())
        // A count of one: whichever callback runs releases the await below. Without a countDown on
        // both paths, init would always wait out the full timeout.
        val latch = CountDownLatch(1)
        NetRequestManager.getInstance().request(context.applicationContext, url, RequestEntity.obtain(params), false,
            object : JsonCallback<JSONObject>() {
                override fun callbackSuccess(result: JSONObject?) {
                    // Only result 1 counts as accepted; a null reply or any other code is logged
                    // and leaves the settings as they were. A missing data object saves an empty
                    // one, which sets every string field to "" and the list and map to null.
                    if (result?.optInt("result") == 1) {
                        saveSettings(context, result.optJSONObject("data") ?: JSONObject())
                    } else {
                        LogHelper.w(TAG, "startup settings refused: ${result?.optString("msg")}")
                    }
                    latch.countDown()
                }

                override fun callbackError(errorMsg: String?) {
                    LogHelper.w(TAG, "startup settings failed: $errorMsg")
                    latch.countDown()
                }
            })
        // The boolean that await returns is ignored, so the caller cannot tell a timeout from a
        // finished request.
        latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
    }

    private fun saveSettings(context: Context, data: JSONObject) {
        LogHelper.d(TAG, "startup settings $data")
        val settings = ConfigManager.getInstance().getSettings(context)
        val loginList = data.optJSONArray("thirdLoginList")
        // Copies the array item by item as text; a missing array sets the list to null, replacing
        // any earlier value.
        settings.thirdLoginList = loginList?.let { list -> (0 until list.length()).map { list.optString(it) } }
        settings.showPreLoginView = data.optString("showPreLoginView")
        settings.showWelcomeDialog = data.optString("showWelcomeDialog")
        settings.koreaAgeLevel = data.optString("koreaAgeLevel")
        settings.userCenterTag = data.optString("userCenterTag")
        settings.collectPPAction = data.optString("collectPPAction")
        // The reply key is sdkSecurityLevel while the field is securityLevel.
        settings.securityLevel = data.optString("sdkSecurityLevel")
        settings.sdkUseParamsEncrypt = data.optString("sdkUseParamsEncrypt")
        val buttons = data.optJSONObject("buttonList")
        settings.buttonList = buttons?.let { json -> json.keys().asSequence().associateWith { json.optString(it) } }
        // optInt gives 0 when privacyRule is absent, so a reply without it still stores 0.
        GlobalLoginDao.setShowPrivacyRule(context, data.optInt("privacyRule"))
        // The server can switch the age dialog off (state 2, as after the player's choice); it
        // never re-opens a choice already made.
        if (data.optInt("showAgeDialog", 1) == 0) {
            // Only an explicit 0 reaches here; a missing key defaults to 1 and leaves the stored
            // state untouched.
            GlobalLoginDao.setShowAgeClassificationDialog(context, 2)
        }
    }
}
