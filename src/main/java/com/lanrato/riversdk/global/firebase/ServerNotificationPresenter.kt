/*
 * Gathers the actions the push messaging feature can trigger. These are a Facebook share of the
 * current role, opening a browser or an in-app web view typed as NOTIFICATION_FUNCTION, showing
 * the notification-permission prompt, uploading the Firebase token, and counting a notification
 * click. The share, browser and web view methods forward straight to the global managers. The two
 * reporting methods launch their network step in a GlobalScope coroutine, so they return before it
 * finishes and are not tied to any screen's lifecycle.
 */
package com.lanrato.riversdk.global.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.DialogCallback
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.util.NotificationUtils
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * RiverPush消息功能的各种接口实现。
 */
class ServerNotificationPresenter {

    companion object {
        private const val TAG = "ServerNotificationPresenter"
    }

    /**
     * Facebook 分享
     */
    fun facebookShare(activity: Activity, roleData: RoleData, contentUrl: String?) {
        // The role's id, name, level and server id are passed in that order; contentUrl may be
        // null and is passed through unchanged.
        GlobalSocialShareManager.facebookShare(
            activity,
            roleData.roleId,
            roleData.roleName,
            roleData.roleLevel,
            roleData.serverId,
            contentUrl
        )
    }

    /**
     * @param activity 用于调用系统浏览器打开
     */
    fun openBrowser(activity: Activity, extra: Bundle?) {
        GlobalWebViewUtil.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
    }

    /**
     * @param activity 用于打开webView
     */
    fun openWebView(activity: Activity, extra: Bundle?) {
        GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
    }

    fun openFBSocialCenter(activity: Activity?, roleData: RoleData?) {}

    /**
     * 显示打开通知权限的引导弹框
     */
    fun showPermissionDialog(activity: Activity) {
        val dialogParams = NoticePermissionDialog.NoticeDialogParams()
        // Title, content and button text come from string resources looked up by name, so they
        // follow the activity's locale.
        dialogParams.title = activity.getString(
            ResourceUtils.getStringId(
                activity,
                "g1_sdk_notice_permission_dialog_title"
            )
        )
        dialogParams.content = activity.getString(
            ResourceUtils.getStringId(
                activity,
                "g1_sdk_notice_permission_dialog_content"
            )
        )
        dialogParams.btnText = activity.getString(
            ResourceUtils.getStringId(
                activity,
                "g1_sdk_notice_permission_dialog_btn_text"
            )
        )
        // Cancel does nothing; confirm opens the system notification settings through
        // NotificationUtils using the same activity.
        dialogParams.callback = object : DialogCallback {
            override fun onCancel() {}
            override fun onConfirm() {
                NotificationUtils.openNotificationSettings(activity)
            }
        }
        // A new dialog is created on each call, with the activity as its context.
        GlobalNoticePermDialog(activity, dialogParams).show()
    }

    /**
     * 上传用户的firebaseToken到服务器
     */
    fun uploadFirebaseTokenToServer(context: Context, firebaseToken: String, projectId: String) {
        LogHelper.i(
            TAG,
            "uploadTokenToServer firebaseToken=$firebaseToken projectId=$projectId"
        )
        // Bundle(8) is only an initial capacity; six keys are put.
        val map = Bundle(8)
        map.putString(
            "gameId",
            ConfigManager.getInstance().config.getStringData("PRODUCTID")
        )
        // Account and user id are read when this method is called, not when the coroutine runs.
        map.putString("loginAccount", UserInformation.getInstance().loginAccount)
        map.putString("userId", UserInformation.getInstance().userId)
        map.putString("firebaseToken", firebaseToken)
        map.putString("firebaseProjectId", projectId)
        // The server also learns whether notifications are enabled: "1" if NotificationUtils
        // reports them on, otherwise "0".
        val isOpened = if (NotificationUtils.isNotificationEnabled(context.applicationContext)) "1" else "0"
        map.putString("isPushSettingOpened", isOpened)
        // The method returns at once and gives the caller no result or error from the upload.
        GlobalScope.launch {
            uploadFirebaseToken(map)
        }
    }

    fun statisticNotificationClick(context: Context?, sendId: String) {
        LogHelper.i(TAG, "statisticNotificationClick")
        // Like the token upload, this is launched without waiting; the click is reported by
        // sendId.
        GlobalScope.launch {
            reportNotificationClick(sendId)
        }
    }
}
