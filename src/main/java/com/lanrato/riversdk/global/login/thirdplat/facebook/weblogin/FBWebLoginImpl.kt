package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewManager
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

/**
 * Facebook网页登录（绑定）：在对话框中打开绑定页面，页面结束时跳转到 agentId:// 链接并带回服务器的绑定结果
 */
class FBWebLoginImpl {

    fun webBind(activity: Activity, agentId: String, url: String, params: Bundle, callback: ResultCallback2<JSONObject>) {
        params.putString("agentId", agentId)
        val webView = WebViewManager.getInstance().createWebView(activity)
        val dialog = Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen)
        dialog.setContentView(webView)
        webView.webViewClient = object : SDKWebView.Client() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, link: String): Boolean {
                if (!link.startsWith("$agentId://")) {
                    return super.shouldOverrideUrlLoading(view, link)
                }
                dialog.dismiss()
                webBindResult(Uri.parse(link), callback)
                return true
            }
        }
        dialog.setOnCancelListener { callback.onFailure(0, "cancel") }
        dialog.show()
        webView.loadUrl(GlobalWebViewUtil.putParams2URL(url, params))
    }
}

/**
 * Reads the bind reply the page put in the "result" parameter of its return link.
 */
internal fun webBindResult(link: Uri?, callback: ResultCallback2<JSONObject>) {
    val result = link?.getQueryParameter("result")
    if (result.isNullOrEmpty()) {
        callback.onFailure(0, "no bind result")
        return
    }
    try {
        callback.onSuccess(1, JSONObject(result))
    } catch (e: Exception) {
        callback.onError(0, e.toString())
    }
}
