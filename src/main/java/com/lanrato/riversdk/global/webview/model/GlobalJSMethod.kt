/*
 * Bridges calls from the SDK's web page to native code, where each method logs its JSON string and
 * hands it to one shared GlobalJSPresenter along with the host activity. Methods that need to
 * answer the page pass a lambda, and the presenter later calls it with a JS function name and its
 * params, which go back through the inherited invokeJSMethod. Work that touches views or the
 * activity is posted with runOnUiThread. The four captcha and closeWebview methods carry
 * @JavascriptInterface here, and gmoCloseScreen reuses improveUserInfoSuccess to end the page with
 * result code 100.
 */
package com.lanrato.riversdk.global.webview.model

import android.app.Activity
import android.webkit.JavascriptInterface
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter
import com.lanrato.riversdk.consent.AdmobConsentHelper

/**
 * 供WebView调用的JS方法
 */
open class GlobalJSMethod : SDKJSMethod() {
    /**
     * Result code that improveUserInfoSuccess sets on the activity before finishing, so the caller
     * that started it for a result can tell the profile was completed.
     */
    companion object {
        // 完善用户信息成功后返回的结果码
        const val RESULT_FINISH_USER_INFO = 100
    }


    private val TAG = "GlobalJSMethod"

    /**
     * One presenter per bridge instance, shared by every method below; none of them create their
     * own.
     */
    private val presenter: GlobalJSPresenter = GlobalJSPresenter()

    /**
     * 绑定第三方账号
     */
    fun bindAccount(jsonParams: String) {
        LogHelper.i(TAG, "bindAccount params = $jsonParams")
        // The presenter decides when to reply; it calls this lambda with a JS method name and
        // params, which are pushed back into the page.
        presenter.bindAccount(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     *  验证码取消
     */
    @JavascriptInterface
    open fun captchaVerifyCancel(jsonParams: String?) {
        presenter.captchaVerifyCancel(activity, jsonParams)
    }


    /**
     *  验证码验证失败
     */
    @JavascriptInterface
    open fun captchaVerifyFailed(jsonParams: String?) {
        presenter.captchaVerifyFailed(activity, jsonParams)
    }


    /**
     *  验证码验证成功
     */
    @JavascriptInterface
    open fun captchaVerifySuccess(jsonParams: String?) {
        presenter.captchaVerifySuccess(activity, jsonParams)
    }


    /**
     * 修改商店状态
     */
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        presenter.changeStoreStatus(jsonParams)
    }

    /**
     * 关闭对应的WebView
     */
    @JavascriptInterface
    fun closeWebview() {
        // Bridge calls arrive off the main thread, so closing is posted to the UI thread; with no
        // activity nothing is posted.
        activity?.runOnUiThread {
            presenter.closeWebView(activity)
        }
    }

    /**
     * 复制文本
     */
    fun copyText(jsonParams: String?) {
        presenter.copyText(activity, jsonParams)
    }

    /**
     * 关闭GMO页面，按完善用户信息成功处理
     */
    fun gmoCloseScreen(jsonParams: String) {
        LogHelper.i(TAG, "gmoCloseScreen")
        // The params are passed on but improveUserInfoSuccess ignores them, so closing this screen
        // always counts as success.
        improveUserInfoSuccess(jsonParams)
    }

    /**
     * 隐藏导航栏
     */
    fun hideNavigationView(jsonParams: String) {
        LogHelper.i(TAG, "hideNavigationView" + jsonParams)
        // The native navigation container is hidden first, then the presenter may answer the page
        // through the callback.
        webView?.hideNavigationContainer()
        presenter.hideNavContainerBack(jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     * 关闭弹框（关闭后多少天不再弹）
     */
    fun hideWindowWithinDays(jsonParams: String) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        presenter.hideWindowWithinDays(activity, jsonParams)
    }

    /**
     * 完善用户信息成功，设置结果并关闭页面
     */
    fun improveUserInfoSuccess(jsonParams: String?) {
        LogHelper.i(TAG, "improveUserInfoSuccess")
        // Setting the result and finishing run together on the UI thread, so the result is set
        // before the activity closes.
        activity?.runOnUiThread {
            activity?.setResult(RESULT_FINISH_USER_INFO)
            activity?.finish()
        }
    }

    /**
     *
     * 初始化页面信息
     */
    fun initPageInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPageInfo params = $jsonParams")
        presenter.initPageInfo(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     * 初始化弹窗信息
     */
    fun initPopupInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        presenter.initPopupInfo(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     * 退出登录
     */
    fun logout(jsonParams: String?) {
        LogHelper.i(TAG, "logout")
        // The JSON params are not used; only the activity is passed.
        presenter.logout(activity)
    }

    /**
     * 通知访问
     */
    fun notifyVisit(jsonParams: String) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        presenter.notifyVisit(jsonParams)
    }


    fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // Skipped entirely when no webView is attached; inside run, this is that webView.
        webView?.run {
            presenter.onPopupWindowFinished(activity, this)
        }
    }

    /**
     * 调用admob同意框
     */
    open fun openAdmobConsent(jsonParams: String) {
        LogHelper.i(TAG, "openAdmobConsent:$jsonParams")
        // A new helper is made on each call, so no consent state is kept on this object.
        val helper = AdmobConsentHelper()
        helper.show(activity)
    }

    /**
     * 打开外部浏览器
     */
    fun openBrowser(jsonParams: String) {
        LogHelper.i(TAG, "openBrowser params = $jsonParams")
        // The true flag marks the external browser, unlike openWebView below, which passes false
        // and posts to the UI thread.
        presenter.openLink(activity, jsonParams, true)
    }

    /**
     *  打开内置浏览器
     */
    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        activity?.runOnUiThread {
            presenter.openLink(activity, jsonParams, false)
        }
    }

    /**
     * 记录操作栈
     */
    fun pushOpStack(jsonParams: String) {
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        presenter.pushOpStack(jsonParams)
    }

    /**
     * 分享
     */
    fun share(jsonParams: String) {
        LogHelper.i(TAG, "share params=$jsonParams")
        presenter.share(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     * 跳转充值界面
     */
    fun startPayPage(jsonParams: String?) {
        // The safe cast yields null when extraData is absent, the key is missing or the stored
        // value is not a PurchaseInfo, and the presenter then gets null.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.openRecharge(activity, jsonParams, purchaseInfo)
    }

    /**
     * 切换账号
     */
    fun switchAccount(jsonParams: String) {
        LogHelper.i(TAG, "swittchAccount params = $jsonParams")
        presenter.switchAccount(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     * Open so subclasses can replace it; it forwards without a callback, so nothing is sent back
     * to the page.
     */
    open fun syncPlatformIDBindInfo(jsonParams: String) {
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = $jsonParams")
        presenter.syncPlatformIDBindInfo(activity, jsonParams)
    }

    /**
     * trackEvent统一调用
     */
    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        presenter.trackEvent(jsonParams)
    }

    /**
     * 跟踪webview加载时长
     */
    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        presenter.trackLoadTime(jsonParams, mWebViewWF.get())
    }

    /**
     * 选择第三方时的埋点
     */
    fun trackSelectThird(params: String?) {
        LogHelper.i(TAG, "trackSelectThird")
        // Same purchase lookup as startPayPage; the params string is only ignored here.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.trackSelectThird(purchaseInfo)
    }

    /**
     * 解绑
     */
    fun unbindAccount(jsonParams: String) {
        LogHelper.i(TAG, "unbindAccount params = $jsonParams")
        presenter.unbindAccount(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    /**
     * 查看协议完成
     */
    open fun viewProtocolFinish(jsonParams: String) {
        LogHelper.i(TAG, "viewProtocolFinish:$jsonParams")
        presenter.viewProtocolFinish(activity.applicationContext, jsonParams)
    }

    fun closeWebview(jsonParams: String?) {
        // Overload for calls that pass params: they are dropped and the no-argument version does
        // the work.
        closeWebview()
    }
}
