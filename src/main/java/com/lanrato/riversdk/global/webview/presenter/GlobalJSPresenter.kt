/*
 * Handles calls from web pages: each method reads the page's JSON parameters, acts on the SDK
 * (binding, captcha results, sharing, tracking, local storage, opening pages) and, where a
 * callback is given, answers through callback(functionName, payload). Replies built by reply are
 * JSParams objects serialised with Gson, with result "1" or "0"; initPageInfo and initPopupInfo
 * send plain JSON objects instead. Parsing never throws, because bad JSON becomes an empty object
 * and missing fields read as "" or 0. Several methods finish the activity, which ends the page.
 */
package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import org.json.JSONObject

/**
 * 网页JS请求的处理：参数为JSON，回复发给页面"callback"指定的函数（默认为"方法名Callback"）
 */
class GlobalJSPresenter {
    /**
     * SharedPreferences file that holds, per popup id, the time until which it stays hidden;
     * hideWindowWithinDays writes it and initPopupInfo reads it.
     */
    private val popupStore = "RIVERSDK_WEB_POPUP"

    /**
     * Null, empty or malformed input yields an empty JSONObject, e.g. "oops" gives {}, so callers
     * read "" for strings and 0 for numbers.
     */
    private fun parse(json: String?) = runCatching { JSONObject(json ?: "") }.getOrDefault(JSONObject())

    /**
     * A missing or empty "callback" falls back to the default name.
     */
    private fun callbackName(params: JSONObject, default: String) = params.optString("callback").ifEmpty { default }

    private fun reply(result: Boolean, msg: String?, data: BindInfo? = null): String =
        GsonProvider.gson.toJson(JSParams(data, if (result) "1" else "0", msg))

    /**
     * bindAccount and unbindAccount share bind and differ only in the default callback name and
     * the GlobalBindManager call.
     */
    fun bindAccount(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) =
        bind(activity, jsonParams, "bindAccountCallback", callback) { a, type -> GlobalBindManager.bindPlatform(a, type) }

    fun unbindAccount(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) =
        bind(activity, jsonParams, "unbindAccountCallback", callback) { a, type -> GlobalBindManager.unBindPlatform(a, type) }

    /** 页面请求 {"type": UserType}，回复绑定结果与状态 */
    private fun bind(activity: Activity?, jsonParams: String, default: String, callback: (String, String?) -> Unit,
                     action: suspend (Activity, UserType) -> MapServerResponse?) {
        // Unparseable JSON falls back to an empty BindInfo, so the reply still goes to the default
        // callback name.
        val request = runCatching { GsonProvider.gson.fromJson(jsonParams, BindInfo::class.java) }.getOrNull() ?: BindInfo()
        val name = request.callback ?: default
        val userType = UserType.toUserType(request.type)
        // Without an activity the page gets a failure reply at once and no bind is attempted.
        activity ?: return callback(name, reply(false, "no activity"))
        // The action suspends on the main dispatcher, so the page callback also runs on the main
        // thread; a null response replies "0" with null msg, code and data.
        GlobalScope.launch(Dispatchers.Main) {
            val response = action(activity, userType)
            callback(name, reply(response?.isSuccess == true, response?.msg, BindInfo(userType.name, null, response?.code, response?.data)))
        }
    }

    /**
     * The three captcha methods differ only in result code: cancel, failure (RESULT_FIRST_USER) or
     * OK.
     */
    fun captchaVerifyCancel(activity: Activity?, jsonParams: String?) = finish(activity, Activity.RESULT_CANCELED, jsonParams)

    fun captchaVerifyFailed(activity: Activity?, jsonParams: String?) = finish(activity, Activity.RESULT_FIRST_USER, jsonParams)

    fun captchaVerifySuccess(activity: Activity?, jsonParams: String?) = finish(activity, Activity.RESULT_OK, jsonParams)

    /** 验证结果交给打开页面的一方 */
    private fun finish(activity: Activity?, resultCode: Int, jsonParams: String?) = activity?.run {
        // The page's JSON goes back unparsed as the captcha_result extra before the captcha page
        // closes; a null activity does nothing.
        setResult(resultCode, Intent().putExtra("captcha_result", jsonParams))
        finish()
    }

    /**
     * Stores the "status" string as STORE_STATUS, or "" when it is absent.
     */
    fun changeStoreStatus(jsonParams: String) =
        ConfigManager.getInstance().getStorage().putStringData("STORE_STATUS", parse(jsonParams).optString("status"))

    fun closeWebView(activity: Activity?) = activity?.finish()

    fun copyText(activity: Activity?, jsonParams: String?) {
        // A null activity or no clipboard service makes this a no-op; a missing "text" copies an
        // empty string.
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("text", parse(jsonParams).optString("text")))
    }

    /**
     * Only acknowledges the page with a success reply.
     */
    fun hideNavContainerBack(jsonParams: String, callback: (String, String?) -> Unit) =
        callback(callbackName(parse(jsonParams), "hideNavigationViewCallback"), reply(true, null))

    /** {"id": 弹窗, "days": N}：N天内不再弹出，并关闭弹窗 */
    fun hideWindowWithinDays(activity: Activity?, jsonParams: String) {
        val params = parse(jsonParams)
        // Hides until now plus days × 86400000 ms, e.g. days 3 gives now + 259200000; the Long
        // literal keeps the product from overflowing Int. A missing days gives 0, so the popup is
        // not hidden past now, yet the page still closes.
        activity?.getSharedPreferences(popupStore, Context.MODE_PRIVATE)?.edit()?.putLong("hideUntil_" + params.optString("id"),
            System.currentTimeMillis() + params.optInt("days") * 86400000L)?.apply()
        activity?.finish()
    }

    /**
     * Replies with the current user's ids and app language as plain JSON, outside the JSParams
     * envelope.
     */
    fun initPageInfo(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        val user = UserInformation.getInstance()
        val info = JSONObject().put("userId", user.userId).put("loginAccount", user.loginAccount)
            .put("serverId", user.serverId).put("roleId", user.roleId).put("language", user.appLanguage)
        callback(callbackName(parse(jsonParams), "initPageInfoCallback"), info.toString())
    }

    fun initPopupInfo(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        val params = parse(jsonParams)
        val id = params.optString("id")
        // hideUntil is 0 when the popup was never hidden or there is no activity; the page gets
        // the stored time, not a hidden or shown decision.
        val hideUntil = activity?.getSharedPreferences(popupStore, Context.MODE_PRIVATE)?.getLong("hideUntil_$id", 0L) ?: 0L
        callback(callbackName(params, "initPopupInfoCallback"), JSONObject().put("id", id).put("hideUntil", hideUntil).toString())
    }

    /** 页面退出登录：通知游戏（isLogout "1"）并关闭页面 */
    fun logout(activity: Activity?) {
        activity ?: return
        // Passes true, where switchAccount below passes false, then closes the page.
        GlobalLoginManager.switchAccount(activity, true)
        activity.finish()
    }

    /**
     * The event label is the "page" field, with the whole raw JSON attached as params.
     */
    fun notifyVisit(jsonParams: String) = RiverDataMonitor.getInstance()
        .trackEvent("web_visit", parse(jsonParams).optString("page"), mutableMapOf<String, Any>("params" to jsonParams))

    fun onPopupWindowFinished(activity: Activity?, webView: SDKWebView) {
        // Hides the WebView before finishing the activity.
        webView.visibility = View.GONE
        activity?.finish()
    }

    /** 打开"url"：external时用外部浏览器，否则用SDK的WebView */
    fun openLink(activity: Activity?, jsonParams: String, external: Boolean) {
        val url = parse(jsonParams).optString("url")
        // A missing activity or an empty url is ignored, and the page gets no reply.
        if (activity == null || url.isEmpty()) return
        if (external) GlobalWebViewUtil.openBrowser(activity, url) else GlobalWebViewUtil.openWebView(activity, url, null)
    }

    fun pushOpStack(jsonParams: String) = WebOperationTrackManager.getInstance().addOperation(jsonParams)

    fun share(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        val params = parse(jsonParams)
        val name = callbackName(params, "shareCallback")
        // type must equal a SocialType name exactly, e.g. "FACEBOOK_TYPE"; anything else replies
        // with failure and shares nothing.
        val type = SocialType.values().firstOrNull { it.name == params.optString("type") }
        if (activity == null || type == null) return callback(name, reply(false, "can not share"))
        // No image is passed; status 1 from share only means the app was started, and its msg, if
        // any, becomes the reply's msg.
        GlobalSocialShareManager.share(activity, type, params.optString("title"), params.optString("url"), null,
            object : SDKCallback() {
                override fun onResult(statusCode: Int, dataMap: MutableMap<String, String>?) =
                    callback(name, reply(statusCode == 1, dataMap?.get("msg")))
            })
    }

    /** 打开充值页面，带上订单信息 */
    fun openRecharge(activity: Activity?, jsonParams: String?, purchaseInfo: PurchaseInfo?) = activity?.let {
        // The order travels as the Serializable purchase_info extra; with a null activity nothing
        // opens.
        GlobalWebViewUtil.openWebView(it, WebViewUtil.WebType.RECHARGE, Bundle().apply { putSerializable("purchase_info", purchaseInfo) })
    }

    fun switchAccount(activity: Activity?, jsonParams: String, callback: (String, String?) -> Unit) {
        // The reply goes out before the switch starts and only says whether an activity was
        // present, not whether the switch succeeded.
        callback(callbackName(parse(jsonParams), "switchAccountCallback"), reply(activity != null, null))
        activity?.let { GlobalLoginManager.switchAccount(it, false) }
    }

    /** 页面同步的绑定信息 {"binds": {...}} 写入本地 */
    fun syncPlatformIDBindInfo(activity: Activity?, jsonParams: String) =
        GlobalLoginDao.updateUserBindInfo(activity, UserType.NULL_TYPE, parse(jsonParams))

    fun trackEvent(jsonParams: String) {
        // Missing fields are sent as empty strings.
        val params = parse(jsonParams)
        RiverDataMonitor.getInstance().trackGameEvent(params.optString("eventName"), params.optString("eventKey"), params.optString("eventValue"))
    }

    /**
     * loadTime is read as a Long, 0 when absent, and tagged with the WebView's current URL, or ""
     * without one.
     */
    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) = RiverDataMonitor.getInstance().trackEvent("webview_load_time",
        webView?.url.orEmpty(), mutableMapOf<String, Any>("loadTime" to parse(jsonParams).optLong("loadTime")))

    /**
     * Reports the chosen third-party payment under the product id with its cpOrderId, both ""
     * without purchase info.
     */
    fun trackSelectThird(purchaseInfo: PurchaseInfo?) = RiverDataMonitor.getInstance().trackEvent("select_third_payment",
        purchaseInfo?.productId.orEmpty(), mutableMapOf<String, Any>("cpOrderId" to purchaseInfo?.cpOrderId.orEmpty()))

    /** 协议查看完成，记为已同意 */
    fun viewProtocolFinish(context: Context, jsonParams: String) = GlobalLoginDao.setAgreementState(context, true)
}
