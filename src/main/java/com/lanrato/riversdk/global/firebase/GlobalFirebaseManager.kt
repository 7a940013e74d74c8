/*
 * Ties push notifications to login and launch. After login it requests the token through
 * FirebaseWrapper, which hands it to UploadFirebaseTokenCallback, and it may show the notification
 * permission dialog. When the game is launched from a notification, it reports the click and opens
 * the message's page.
 */
package com.lanrato.riversdk.global.firebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.util.NotificationUtils

/**
 * Firebase 推送入口：登录后获取并上传 token，处理点击通知打开游戏的 intent
 */
object GlobalFirebaseManager {

    private const val TAG = "FirebaseManager"

    /** 通知消息的数据字段，点击通知后作为 intent extras 带回 */
    const val KEY_SEND_ID = "sendId"
    const val KEY_URL = "url"
    const val KEY_OPEN_TYPE = "openType"

    @JvmField
    val mFirebaseDao = FirebaseDao()

    @JvmField
    val presenter = ServerNotificationPresenter()

    /**
     * 登录成功：获取 token（与已上传的不同才上传）；通知权限关闭时展示引导弹框
     */
    @JvmStatic
    fun onLoginSuccess(context: Context) {
        val appContext = context.applicationContext
        FirebaseWrapper.getInstance().getToken(appContext, UploadFirebaseTokenCallback(appContext))
        val activity = RiverSDKApplicationProxy.getCurrentActivity()
        // The dialog shows only when notifications are off and the current activity is alive, and
        // it is posted to that activity's UI thread.
        if (!NotificationUtils.isNotificationEnabled(appContext) && ActivityUtils.isActivityAlive(activity)) {
            activity!!.runOnUiThread { presenter.showPermissionDialog(activity) }
        }
    }

    /**
     * 点击通知打开游戏：上报点击，并按 openType 在浏览器或 WebView 中打开消息的页面
     */
    @JvmStatic
    fun onNewIntent(activity: Activity, intent: Intent?) {
        // An intent without extras, or without a sendId, is not treated as a notification launch
        // and is ignored.
        val extras = intent?.extras ?: return
        val sendId = extras.getString(KEY_SEND_ID)
        if (StringUtils.isEmpty(sendId)) {
            return
        }
        LogHelper.i(TAG, "onNewIntent notification sendId=$sendId")
        presenter.statisticNotificationClick(activity, sendId!!)
        if (StringUtils.isNotEmpty(extras.getString(KEY_URL))) {
            // Any openType other than "browser", including none, opens the page in the WebView.
            // With no URL nothing opens, but the click is still reported.
            when (extras.getString(KEY_OPEN_TYPE)) {
                "browser" -> presenter.openBrowser(activity, extras)
                else -> presenter.openWebView(activity, extras)
            }
        }
    }

    /**
     * 本地保存已上传成功的 token（Base64）
     */
    class FirebaseDao {
        private val SP_NAME = "RIVERSDK_FIREBASE_SP_STORAGE"
        private val KEY_TOKEN = "BASE64_TOKEN"

        fun getBase64Token(context: Context): String? =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)

        /**
         * A null context does nothing, and a null token removes the stored key.
         */
        fun setBase64Token(context: Context?, token: String?) {
            context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()?.putString(KEY_TOKEN, token)?.apply()
        }
    }
}
