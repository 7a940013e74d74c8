package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonProvider
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalBindManager
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager
import com.lanrato.riversdk.global.login.model.BindInfo
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * 网页JS请求的处理。页面参数为JSON；需要回复的请求按页面给出的"callback"（没有时用默认函数名）回复JSParams
 */
class GlobalJSPresenter {
    companion object {
        private const val TAG = "GlobalJSPresenter"
        private const val SP_NAME = "RIVERSDK_WEB_POPUP"
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }

    private fun parse(jsonParams: String?): JSONObject = try {
        JSONObject(jsonParams ?: "")
    } catch (e: JSONException) {
        JSONObject()
    }

    private fun callbackName(params: JSONObject, default: String) = params.optString("callback").ifEmpty { default }

    private fun reply(result: Boolean, msg: String?, data: BindInfo? = null): String =
        GsonProvider.gson.toJson(JSParams(data, if (result) "1" else "0", msg))

    fun bindAccount(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) =
        bind(activity, jsonParams, "bindAccountCallback", callback) { a, type -> GlobalBindManager.bindPlatform(a, type) }

    fun unbindAccount(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) =
        bind(activity, jsonParams, "unbindAccountCallback", callback) { a, type -> GlobalBindManager.unBindPlatform(a, type) }

    /**
     * 页面请求 {"type": UserType, "callback": 函数名}，回复绑定状态
     */
    private fun bind(
        activity: Activity?, jsonParams: String, defaultCallback: String, callback: (String, String?) -> Unit,
        action: suspend (Activity, UserType) -> MapServerResponse?
    ) {
        val request = runCatching { GsonProvider.gson.fromJson(jsonParams, BindInfo::class.java) }.getOrNull() ?: BindInfo()
        val name = request.callback ?: defaultCallback
        if (activity == null) {
            callback(name, reply(false, "no activity"))
            return
        }
        val userType = UserType.toUserType(request.type)
        GlobalScope.launch(Dispatchers.Main) {
            val response = action(activity, userType)
            val data = BindInfo(userType.name, code = response?.code, info = response?.data)
            callback(name, reply(response?.isSuccess == true, response?.msg, data))
        }
    }

    fun captchaVerifyCancel(activity: Activity?, jsonParams: String?) = finish(activity, Activity.RESULT_CANCELED, jsonParams)

    fun captchaVerifyFailed(activity: Activity?, jsonParams: String?) = finish(activity, Activity.RESULT_FIRST_USER, jsonParams)

    fun captchaVerifySuccess(activity: Activity?, jsonParams: String?) = finish(activity, Activity.RESULT_OK, jsonParams)

    /**
     * 把验证结果交给打开验证页面的一方，并关闭页面
     */
    private fun finish(activity: Activity?, resultCode: Int, jsonParams: String?) {
        activity?.setResult(resultCode, Intent().putExtra("captcha_result", jsonParams))
        activity?.finish()
    }

    fun changeStoreStatus(jsonParams: String) {
        ConfigManager.getInstance().getStorage().putStringData("STORE_STATUS", parse(jsonParams).optString("status"))
    }

    fun closeWebView(activity: Activity?) {
        activity?.finish()
    }

    fun copyText(activity: Activity?, jsonParams: String?) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("text", parse(jsonParams).optString("text")))
    }

    fun hideNavContainerBack(jsonParams: String, callback: (String, String?) -> Unit) {
        callback(callbackName(parse(jsonParams), "hideNavigationViewCallback"), reply(true, null))
    }

    /**
     * 关闭弹窗，{"id": 弹窗, "days": N} 天内不再弹出（initPopupInfo告诉页面截止时间）
     */
    fun hideWindowWithinDays(activity: Activity?, jsonParams: String) {
        val params = parse(jsonParams)
        val until = System.currentTimeMillis() + params.optInt("days") * DAY_MILLIS
        activity?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putLong("hideUntil_" + params.optString("id"), until)?.apply()
        activity?.finish()
    }

    fun initPageInfo(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        val user = UserInformation.getInstance()
        val info = JSONObject()
            .put("userId", user.userId)
            .put("loginAccount", user.loginAccount)
            .put("displayName", GlobalLoginDao.getDisplayName(activity))
            .put("serverId", user.serverId)
            .put("roleId", user.roleId)
            .put("roleName", user.roleName)
            .put("roleLevel", user.roleLevel)
            .put("language", user.appLanguage)
            .put("gameId", ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"))
        callback(callbackName(parse(jsonParams), "initPageInfoCallback"), info.toString())
    }

    fun initPopupInfo(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        val params = parse(jsonParams)
        val id = params.optString("id")
        val hideUntil = activity?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.getLong("hideUntil_$id", 0L) ?: 0L
        val user = UserInformation.getInstance()
        val info = JSONObject().put("id", id).put("hideUntil", hideUntil)
            .put("userId", user.userId).put("serverId", user.serverId).put("roleId", user.roleId)
        callback(callbackName(params, "initPopupInfoCallback"), info.toString())
    }

    /**
     * 从页面退出登录：按切换账号（退出）通知游戏，并关闭页面
     */
    fun logout(activity: Activity?) {
        activity ?: return
        GlobalLoginManager.switchAccount(activity, true)
        activity.finish()
    }

    fun notifyVisit(jsonParams: String) {
        val params = parse(jsonParams)
        RiverDataMonitor.getInstance().trackEvent("web_visit", params.optString("page"), mutableMapOf<String, Any>("params" to jsonParams))
    }

    /**
     * 弹窗页面结束：隐藏WebView并关闭页面
     */
    fun onPopupWindowFinished(activity: Activity?, webView: SDKWebView) {
        webView.visibility = View.GONE
        activity?.finish()
    }

    /**
     * 打开页面给出的"url"：external为true时用外部浏览器，否则用SDK的WebView
     */
    fun openLink(activity: Activity?, jsonParams: String, external: Boolean) {
        val url = parse(jsonParams).optString("url")
        if (activity == null || url.isEmpty()) {
            return
        }
        if (external) GlobalWebViewUtil.openBrowser(activity, url) else GlobalWebViewUtil.openWebView(activity, url, null)
    }

    fun pushOpStack(jsonParams: String) {
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    /**
     * {"type": SocialType, "title", "url"}，回复分享结果
     */
    fun share(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        val params = parse(jsonParams)
        val name = callbackName(params, "shareCallback")
        val type = SocialType.values().firstOrNull { it.name == params.optString("type") }
        if (activity == null || type == null) {
            callback(name, reply(false, "can not share to ${params.optString("type")}"))
            return
        }
        GlobalSocialShareManager.share(activity, type, params.optString("title"), params.optString("url"), null,
            object : SDKCallback() {
                override fun onResult(statusCode: Int, dataMap: MutableMap<String, String>?) {
                    callback(name, reply(statusCode == 1, dataMap?.get("msg")))
                }
            })
    }

    /**
     * 打开充值页面，带上订单信息
     */
    fun openRecharge(activity: Activity?, jsonParams: String?, purchaseInfo: PurchaseInfo?) {
        activity ?: return
        val bundle = Bundle()
        bundle.putSerializable("purchase_info", purchaseInfo)
        GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.RECHARGE, bundle)
    }

    fun switchAccount(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        callback(callbackName(parse(jsonParams), "switchAccountCallback"), reply(activity != null, null))
        activity?.let { GlobalLoginManager.switchAccount(it, false) }
    }

    /**
     * 页面同步的第三方绑定信息 {"binds": {...}} 写入本地
     */
    fun syncPlatformIDBindInfo(activity: Activity?, jsonParams: String) {
        val params = parse(jsonParams)
        GlobalLoginDao.updateUserBindInfo(activity, UserType.NULL_TYPE, params.optJSONObject("data") ?: params)
    }

    fun trackEvent(jsonParams: String) {
        val params = parse(jsonParams)
        RiverDataMonitor.getInstance().trackGameEvent(
            params.optString("eventName"), params.optString("eventKey"), params.optString("eventValue")
        )
    }

    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) {
        RiverDataMonitor.getInstance().trackEvent("webview_load_time", webView?.url.orEmpty(),
            mutableMapOf<String, Any>("loadTime" to parse(jsonParams).optLong("loadTime")))
    }

    fun trackSelectThird(purchaseInfo: PurchaseInfo?) {
        RiverDataMonitor.getInstance().trackEvent("select_third_payment", purchaseInfo?.productId.orEmpty(),
            mutableMapOf<String, Any>("cpOrderId" to purchaseInfo?.cpOrderId.orEmpty(), "serverId" to purchaseInfo?.serverId.orEmpty()))
    }

    /**
     * 协议查看完成，记为已同意
     */
    fun viewProtocolFinish(context: Context, jsonParams: String) {
        LogHelper.i(TAG, "viewProtocolFinish $jsonParams")
        GlobalLoginDao.setAgreementState(context, true)
    }
}
