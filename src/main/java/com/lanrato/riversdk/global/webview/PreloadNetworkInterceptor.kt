/*
 * An OkHttp interceptor that times every request but reports status code, duration and the entry's
 * preload value to RiverDataMonitor only for the listed page URLs.
 */
package com.lanrato.riversdk.global.webview

import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import okhttp3.Interceptor
import okhttp3.Response

/** 预加载页面请求的监控：状态码与耗时 */
class PreloadNetworkInterceptor(private val htmlUrls: List<String>, private val entry: CacheEntryData) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The query string is cut before matching, so "page?v=2" still matches "page" in htmlUrls;
        // the timing covers the rest of the chain, response included.
        val url = chain.request().url().toString().substringBefore('?')
        val start = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        if (url in htmlUrls) {
            RiverDataMonitor.getInstance().trackEvent("webview_preload", url, mutableMapOf<String, Any>(
                "code" to response.code(), "costTime" to System.currentTimeMillis() - start, "preload" to entry.preload))
        }
        return response
    }
}
