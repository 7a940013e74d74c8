/*
 * Hosts one SDK web page assembled from intent extras. The WebView comes from WebViewManager, an
 * optional content view wraps it, options adjust the back key and background, an optional JS
 * bridge is attached, and an optional presenter receives activity results. Every class named in
 * the extras is built by reflection; one that cannot be built is logged and skipped. When the
 * activity is started for a result, navigating to a non-http URL ends it with that URL as the
 * result data. A show callback registered beforehand goes to the next instance created, which
 * reports show and destroy to it.
 */
package com.lanrato.riversdk.core.webveiew

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions

/**
 * SDK网页界面：内容View、JS桥（按注入名）、presenter与URL由intent给出，"WEBVIEW_OPTIONS"可带WebviewOptions；
 * 以结果打开时，页面的非http返回链接即为结果
 */
class WebViewActivity : Activity() {
    companion object {
        private const val TAG = "WebViewActivity"
        /**
         * Static, so it waits here until the next onCreate takes and clears it. A second
         * setShowViewCallback before then replaces the first.
         */
        private var pendingShowViewCallback: ShowViewCallback? = null

        /** 下一个打开的页面显示与关闭时通知 */
        @JvmStatic
        fun setShowViewCallback(callback: ShowViewCallback?) {
            pendingShowViewCallback = callback
        }
    }

    /** 由SDK版本提供的部分 */
    interface ActivityPresenter {
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    }

    private var showViewCallback: ShowViewCallback? = null
    private lateinit var webView: SDKWebView
    private var presenter: ActivityPresenter? = null
    private var backToFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebViewManager.getInstance().createWebView(this)
        // Replaces the client SDKWebView set but extends its Client, so cached pages are still
        // served.
        webView.webViewClient = object : SDKWebView.Client() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // startsWith("http") also matches https. callingActivity is null unless the
                // activity was started for a result, so in that case every URL loads normally.
                // Otherwise a custom-scheme URL finishes the page with that URI as the result.
                if (url.startsWith("http") || callingActivity == null) return false
                setResult(RESULT_OK, Intent().setData(Uri.parse(url)))
                finish()
                return true
            }
        }
        // The content view class needs a public (Context, SDKWebView) constructor and is expected
        // to place the WebView itself. Without it, the bare WebView becomes the content.
        val content = create<View>(intent.getStringExtra("CONTENT_VIEW_PATH"), Context::class.java, SDKWebView::class.java, args = arrayOf(this, webView))
        setContentView(content ?: webView)
        intent.getParcelableExtra<WebviewOptions>("WEBVIEW_OPTIONS")?.let { options ->
            backToFinish = options.isBackToFinish
            if (options.isHideToolbar) webView.hideNavigationContainer()
            if (options.isTransparent) {
                webView.setBackgroundColor(Color.TRANSPARENT)
                window.decorView.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        // The bridge is attached and injected before loadUrl, so the page's scripts can reach it
        // under the given name, "sdkCtrl" by default.
        create<SDKJSMethod>(intent.getStringExtra("JS_METHOD_CLASS_PATH"))?.let {
            it.attach(this, webView, intent.extras)
            webView.addJavascriptInterface(it, intent.getStringExtra("INJECT_OBJECT_NAME") ?: "sdkCtrl")
        }
        presenter = create(intent.getStringExtra("ACTIVITY_PRESENTER_CLASS_PATH"))
        webView.loadUrl(intent.getStringExtra("URL").orEmpty())
        // Taking and clearing the pending callback here ties it to this instance alone.
        showViewCallback = pendingShowViewCallback
        pendingShowViewCallback = null
        showViewCallback?.onViewShow()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> create(className: String?, vararg types: Class<*>, args: Array<Any> = emptyArray()): T? = try {
        className?.let { Class.forName(it).getConstructor(*types).newInstance(*args) as T }
    } catch (e: ReflectiveOperationException) {
        LogHelper.w(TAG, "can not create $className: $e")
        null
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With backToFinish set, back closes the page at once. Otherwise it first steps back
        // through the WebView history.
        if (!backToFinish && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Dismiss is reported before the WebView is destroyed.
        showViewCallback?.onViewDismiss()
        webView.destroy()
        super.onDestroy()
    }
}
