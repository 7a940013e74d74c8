/*
 * Builds URLs for the SDK's web pages and opens them in WebViewActivity or the default browser.
 * Each URL getter gets a parameter map from GlobalWebParamsWrapper and flattens it with the
 * inherited parseMap2URLString. Many getters start from the public parameters and add a "url"
 * entry taken from GlobalURLConstant. The open methods first resolve a URL, often through getUrl,
 * and then call overloads that end in getOpenWebViewIntent. That intent fixes the JS bridge class,
 * the injected object name, the presenter and the content view class, and is then passed to
 * startActivity or startActivityForResult.
 */
package com.lanrato.riversdk.global.webview.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.model.GlobalUserInformation

object GlobalWebViewUtil : WebViewUtil() {

    fun getDMAServicesUrl(): String {
        // The target page goes into the public parameter bundle under "url", and
        // RequestEntity.obtain wraps the bundle before it is flattened. getInstallServicesUrl
        // follows the same pattern.
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.getDMAServicesUrl())
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    fun getDirLoginURL(): String {
        // An empty forward URL still goes through the same public-parameter and login wrapping.
        return getDirLoginURL("")
    }

    /**
     * 封装成登录链接 超链接在前面，登录信息在后面
     * @param forwardUrl
     * @return
     */
    fun getDirLoginURL(forwardUrl: String): String {
        // Public parameters are added to the forward URL before that whole URL becomes input to
        // the login parameter map.
        val dirLoginURL = GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl)
        val map = GlobalWebParamsWrapper.getDirLoginParamsMap(dirLoginURL)
        return parseMap2URLString(map)
    }

    fun getFindPwdUrl(): String {
        return parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(GlobalURLConstant.getFindPwdUrl()))
    }

    fun getInstallServicesUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.getInstallServiceUrl())
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    fun getPrivacyUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.getPrivacyUrl())
        // Unlike the DMA and install pages, the privacy and service pages also carry the user's
        // skinBrand.
        params.putString("skinBrand", GlobalUserInformation.skinBrand)
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    fun getServiceUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams()
        params.putString("url", GlobalURLConstant.getServicesUrl())
        params.putString("skinBrand", GlobalUserInformation.skinBrand)
        return parseMap2URLString(RequestEntity.obtain(params))
    }

    fun getVGMPrivacyUrl(): String? {
        // The VGM URLs are returned exactly as GlobalURLConstant gives them, with no parameters
        // added, and may be null.
        return GlobalURLConstant.getVGMPrivacyUrl()
    }

    fun getVGMServiceUrl(): String? {
        return GlobalURLConstant.getVGMServicesUrl()
    }

    fun getUrlWithoutLogin(context: Context?, webType: WebType, bundle: Bundle?): String {
        // Only FAQ is handled here, so any other WebType returns the empty string.
        var result = ""
        when (webType) {
            WebType.FAQ -> result = parseMap2URLString(GlobalWebParamsWrapper.getFAQMapWithoutLogin())
            else -> {
            }
        }
        return result
    }

    fun getUrl(context: Context?, webType: WebType, bundle: Bundle?): String {
        var result = ""
        // Each branch picks the wrapper map for its page type, and only some branches pass context
        // and bundle on. An unlisted type, for example NOTIFICATION without the _FUNCTION suffix,
        // leaves result as "".
        when (webType) {
            WebType.FAQ -> result = parseMap2URLString(GlobalWebParamsWrapper.getFAQMap())
            WebType.RECHARGE -> result = parseMap2URLString(GlobalWebParamsWrapper.getRechargeParams(context, bundle))
            WebType.SELECT_RECHARGE -> result = parseMap2URLString(GlobalWebParamsWrapper.getSelectRechargeParams(context, bundle))
            WebType.ACCOUNT -> result = parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(GlobalURLConstant.getUserCenterUrl()))
            WebType.NOTIFICATION_FUNCTION -> result = parseMap2URLString(GlobalWebParamsWrapper.getNotificationFunctionMap(context, bundle))
            WebType.FLOATVIEW_MENU -> result = parseMap2URLString(GlobalWebParamsWrapper.getFloatViewMenuMap(context, bundle))
            WebType.WRITE_USER_INFO -> result = parseMap2URLString(GlobalWebParamsWrapper.getWriterUserInfoMap(context))
            else -> {
            }
        }
        return result
    }

    /**
     * 在默认浏览器中使用隐式意图打开网页
     * @param activity
     */
    fun openBrowser(activity: Activity?, webType: WebType, bundle: Bundle?) {
        // The getUrl result, including an empty string, is handed unchanged to the inherited
        // String overload of openBrowser.
        val result: String = getUrl(activity, webType, bundle)
        openBrowser(activity, result)
    }

    /**
     * @param url url
     */
    fun openWebViewPlusLogin(activity: Activity, url: String) {
        // The URL passes through putPublicParams2URL twice: once here and again inside
        // getDirLoginURL.
        val result: String = getDirLoginURL(GlobalWebParamsWrapper.putPublicParams2URL(url))
        openWebView(activity, result, null)
    }

    /**
     * 根据WebType打开页面
     * @param webType
     */
    fun openWebView(activity: Activity, webType: WebType, bundle: Bundle?) {
        val url = getUrl(activity, webType, bundle)
        openWebView(activity, url, null)
    }

    /**
     * 根据WebType打开页面（带返回值）
     * @param webType
     */
    fun openWebViewForResult(activity: Activity, webType: WebType, urlBundle: Bundle?, requestCode: Int) {
        val url = getUrl(activity, webType, urlBundle)
        openWebViewForResult(activity, url, requestCode)
    }

    fun openSelectPaymentWebView(activity: Activity, purchaseInfo: PurchaseInfo?) {
        // The bundle is used twice: getUrl reads it to build the recharge URL, and it then becomes
        // intent extras, so WebViewActivity also receives "purchase_info".
        val parameters = Bundle(4)
        parameters.putSerializable("purchase_info", purchaseInfo)
        val url = getUrl(activity, WebType.SELECT_RECHARGE, parameters)
        openWebView(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", parameters)
    }

    /**
     * 打开WebView界面
     * @param activity
     * @param url 链接
     */
    fun openWebView(activity: Activity, url: String, startActivityIntentExtras: Bundle?) {
        // The overloads without a contentViewPath argument default to GlobalWebContentView.
        openWebView(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", startActivityIntentExtras)
    }

    fun openWebViewForResult(activity: Activity, url: String, requestCode: Int) {
        openWebViewForResult(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null, requestCode)
    }

    /**
     * 打开WebView界面
     * @param activity
     * @param url 链接
     * @param contentViewPath
     */
    fun openWebView(activity: Activity, url: String, contentViewPath: String, startActivityIntentExtras: Bundle?) {
        val intent = getOpenWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras)
        activity.startActivity(intent)
    }

    /**
     * 打开WebView界面（带返回值）
     * @param activity
     * @param url 链接
     * @param requestCode 请求码
     * @param contentViewPath
     */
    fun openWebViewForResult(activity: Activity, url: String, contentViewPath: String, startActivityIntentExtras: Bundle?, requestCode: Int) {
        // Logs the request code so the matching onActivityResult call can be traced.
        LogHelper.i(TAG, "openWebViewForResult requestCode = $requestCode")
        val intent = getOpenWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras)
        activity.startActivityForResult(intent, requestCode)
    }

    fun getOpenWebViewIntent(activity: Activity?, url: String, contentViewPath: String, bundle: Bundle?): Intent {
        // The explicit intent always targets WebViewActivity, and the string extras name the
        // classes it is expected to load for the JS bridge, the presenter and the content view.
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod")
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter")
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        intent.putExtra("URL", url)
        // Caller extras are merged after the fixed keys, so a bundle entry named "URL" or
        // "CONTENT_VIEW_PATH" replaces the value set above.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        return intent
    }

    fun putParams2URL(forwardUrl: String, params: Bundle?): String {
        // Delegates unchanged to the wrapper, so parameter formatting stays in one place.
        return GlobalWebParamsWrapper.putParams2URL(forwardUrl, params)
    }

    fun putPublicParams2URL(forwardUrl: String): String {
        // Same delegation as putParams2URL, but it adds only the shared public parameters.
        return GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl)
    }

}
