/*
 * A WebView with JavaScript and DOM storage on. Its client asks the cache interceptor registered
 * under the view's cache key for each page. When there is no key, no interceptor or no cached
 * page, the request falls back to a normal load. Subclasses supply the key.
 */
package com.lanrato.riversdk.core.webveiew

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager

/**
 * SDK的WebView：开启脚本与DOM存储，页面由其key的缓存拦截器提供，带可由页面隐藏的原生导航栏
 */
open class SDKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    /**
     * Set from outside; hideNavigationContainer does nothing while it is null.
     */
    var navigationContainer: View? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = Client()
    }

    /** 提供页面的WebViewCacheInterceptor的key，默认没有 */
    protected open fun getCacheKey(): String? = null

    fun hideNavigationContainer() {
        navigationContainer?.visibility = View.GONE
    }

    /**
     * Open so that pages can add URL handling and keep the cache lookup. The cast assumes the
     * client is only ever attached to an SDKWebView.
     */
    open class Client : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? =
            WebViewCacheManager.getInstance().getInterceptor((view as SDKWebView).getCacheKey())?.interceptRequest(url)
                ?: super.shouldInterceptRequest(view, url)
    }
}
