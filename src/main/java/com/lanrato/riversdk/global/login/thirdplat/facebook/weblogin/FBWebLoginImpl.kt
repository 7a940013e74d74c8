/*
 * Opens a bind page in a full-screen dialog and waits for the page to go to a link under the
 * agentId scheme; that link closes the dialog, and its "result" query parameter, read as JSON,
 * becomes the bind outcome. webBindResult is shared with the Twitter web bind, which gets its link
 * from an activity result instead.
 */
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
 * Facebook网页绑定：在对话框中打开绑定页面，页面以 agentId:// 链接带回服务器的绑定结果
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
                // Links of other schemes load normally; a matching link is consumed, so the
                // WebView never tries to open it.
                if (!link.startsWith("$agentId://")) return false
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

/** 返回链接"result"参数中的绑定结果 */
internal fun webBindResult(link: Uri?, callback: ResultCallback2<JSONObject>) {
    // A null link, a missing parameter (where the !! throws) or text that is not JSON all end as
    // null here and report "no bind result" with status 0.
    val result = runCatching { JSONObject(link?.getQueryParameter("result")!!) }.getOrNull()
    if (result == null) callback.onFailure(0, "no bind result") else callback.onSuccess(1, result)
}
