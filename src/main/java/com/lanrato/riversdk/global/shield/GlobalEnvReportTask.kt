/*
 * Collects device signals and posts them with the game, user and device ids to the env report
 * endpoint. checkReportTask gathers four fixed properties, onlyReportTask forwards the caller's
 * properties, and both go through report with a different reportType. The reply is only logged, so
 * callers get no result back.
 */
package com.lanrato.riversdk.global.shield

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.host.ResourceHostProvider
import org.json.JSONObject
import java.io.File

/**
 * 环境检测上报（防破解、模拟器等）
 */
class GlobalEnvReportTask {

    companion object {
        private const val TAG = "GlobalEnvReportTask"
        const val ENV_REPORT_PATH = "shield/envReport"
    }

    /**
     * Checks the device (root, emulator, debuggable build, installer) and reports the results.
     */
    fun checkReportTask(context: Context) {
        // Each flag is sent as the string "1" or "0"; installer is "" when the package manager
        // reports no installer.
        val properties = HashMap<String, Any>(4)
        properties["isRoot"] = if (isRooted()) "1" else "0"
        properties["isEmulator"] = if (isEmulator()) "1" else "0"
        // The infix and binds tighter than !=, so this tests the debuggable bit of the flags.
        properties["isDebuggable"] = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "1" else "0"
        properties["installer"] = context.packageManager.getInstallerPackageName(context.packageName) ?: ""
        report(context, "check", properties)
    }

    /**
     * Reports only the given properties.
     */
    fun onlyReportTask(context: Context, properties: Map<String, Any>) {
        report(context, "report", properties)
    }

    private fun report(context: Context, reportType: String, properties: Map<String, Any>) {
        val params = Bundle()
        params.putString("gameId", ConfigManager.getInstance().getSdkConfig(context).getStringData("PRODUCTID"))
        params.putString("uid", UserInformation.getInstance().userId)
        params.putString("deviceId", ConfigManager.getInstance().getDeviceID())
        params.putString("packageName", context.packageName)
        params.putString("reportType", reportType)
        // Values are flattened with toString, so an Int 3 arrives as "3"; a property named like a
        // fixed param, e.g. "gameId", overwrites it because it is put later.
        for ((key, value) in properties) {
            params.putString(key, value.toString())
        }
        val url = ResourceHostProvider.getInstance().buildUrl(1, ENV_REPORT_PATH)
        // Success and error are only logged, and nothing is retried.
        NetRequestManager.getInstance().request(context.applicationContext, url, RequestEntity.obtain(params), false,
            object : JsonCallback<JSONObject>() {
                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.d(TAG, "env report $reportType result=$result")
                }

                override fun callbackError(errorMsg: String?) {
                    LogHelper.w(TAG, "env report $reportType failed: $errorMsg")
                }
            })
    }

    /**
     * Root is judged only by an su file at one of three fixed paths.
     */
    private fun isRooted(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    /**
     * Any one matching build property marks an emulator, e.g. a FINGERPRINT starting with
     * "generic" or HARDWARE containing "ranchu".
     */
    private fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
}
