/*
 * Turns a successful enter-server reply into the float view's role and menu. The role fields are
 * read back from the Bundle that was sent, and the reply supplies only the menu. The custom dialog
 * config is then loaded for the current activity.
 */
package com.lanrato.riversdk.global.enterserver

import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import org.json.JSONObject

/**
 * The reply to the enter-server report: on success the float view gets the role and the menu the
 * server sent ("function_info"), and the custom dialog config for that role is loaded.
 */
class ReportServerCallback(private val params: Bundle) : JsonCallback<JSONObject>() {

    override fun callbackSuccess(result: JSONObject?) {
        val activity = RiverSDKApplicationProxy.getCurrentActivity()
        // Either a result other than 1 or the lack of a current activity ends here, so the float
        // view and the dialog config are left untouched.
        if (result?.optInt("result") != 1 || activity == null) {
            LogHelper.w(TAG, "reportServer failed: $result")
            return
        }
        val roleData = RoleData().apply {
            serverId = params.getString("gameServerId")
            roleId = params.getString("roleId")
            roleName = params.getString("roleName")
            roleLevel = params.getString("roleLevel")
            vipLevel = params.getString("vipLevel")
            diamonds = params.getString("diamonds")
            castleLevel = params.getString("castleLevel")
        }
        // If the reply has no "data" or no "function_info", null is passed as the menu.
        GlobalFloatViewManager.saveInfoAndShow(activity, roleData, result.optJSONObject("data")?.optJSONObject("function_info"))
        CustomDialogManager.getInstance().loadDialogConfig(activity)
    }

    override fun callbackError(errorMsg: String?) {
        LogHelper.e(TAG, "reportServer error: $errorMsg")
    }

    companion object {
        private const val TAG = "ReportServerCallback"
    }
}
