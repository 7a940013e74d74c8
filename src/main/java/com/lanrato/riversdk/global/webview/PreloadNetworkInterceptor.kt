package com.lanrato.riversdk.global.webview

import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 预加载页面的网络监控：记录每个预加载页面请求的状态码与耗时
 */
class PreloadNetworkInterceptor(private val htmlUrls: List<String>, private val entry: CacheEntryData) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString().substringBefore('?')
        if (url !in htmlUrls) {
            return chain.proceed(request)
        }
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        RiverDataMonitor.getInstance().trackEvent(
            "webview_preload", url,
            mutableMapOf<String, Any>("code" to response.code(), "costTime" to System.currentTimeMillis() - start, "preload" to entry.preload)
        )
        return response
    }
}
