/*
 * Keeps fetched HTML pages in memory and hands them to SDK WebViews. init registers the instance
 * with WebViewCacheManager under its key and asks the subclass for the page list. setHtmlList
 * downloads each valid URL through the SDK's OkHttp client and stores successful bodies under the
 * URL without its query. interceptRequest serves those bytes only after openIntercept has been
 * called. init itself calls neither setHtmlList nor openIntercept; its callback only logs.
 */
package com.lanrato.riversdk.core.webveiew.manager

import android.content.Context
import android.webkit.WebResourceResponse
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * WebView页面缓存：子类获取页面列表；拦截开启后预加载html列表，并从内存提供给SDK的WebView
 */
abstract class WebViewCacheInterceptor(private val config: Config) {
    companion object {
        const val TAG = "WebViewCacheInterceptor"
    }

    class Config(val context: Context, val key: String)

    protected val mContext: Context = config.context

    /**
     * Volatile because it is switched on one thread and read on the WebView's request threads.
     */
    @Volatile
    private var intercept = false
    /**
     * Written from OkHttp callback threads and read during interception, so it is a concurrent
     * map.
     */
    private val pages = ConcurrentHashMap<String, ByteArray>()

    /** 以config的key登记，再获取要缓存的页面 */
    fun init() {
        WebViewCacheManager.getInstance().register(config.key, this)
        getStaticResourceList(object : ResultCallback2<CacheEntryData> {
            override fun onSuccess(statusCode: Int, data: CacheEntryData) =
                LogHelper.i(TAG, "cache entry of ${config.key}: ${data.htmls} preload=${data.preload}")

            override fun onFailure(statusCode: Int, errorMsg: String?) = onError(statusCode, errorMsg)

            override fun onError(statusCode: Int, errorMsg: String?) = LogHelper.w(TAG, "cache entry failed: $errorMsg")
        })
    }

    abstract fun getStaticResourceList(callback: ResultCallback2<CacheEntryData>)

    fun openIntercept() {
        intercept = true
    }

    /** 通过SDK的网络客户端预加载每个页面 */
    fun setHtmlList(htmls: List<String>) {
        // HttpUrl.parse returns null for relative or invalid URLs, so they are dropped silently.
        // Each remaining URL is its own asynchronous call.
        for (url in htmls.filter { HttpUrl.parse(it) != null }) {
            NetRequestManager.getInstance().client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = LogHelper.w(TAG, "preload $url failed: $e")

                // use closes the response. Non-2xx or bodiless replies are not cached, and a later
                // download of the same path overwrites the earlier one.
                override fun onResponse(call: Call, response: Response) = response.use {
                    val body = it.body()
                    if (it.isSuccessful && body != null) pages[url.substringBefore('?')] = body.bytes()
                }
            })
        }
    }

    /** 预加载的页面（不计参数），没有则为null */
    fun interceptRequest(url: String): WebResourceResponse? =
        pages[url.substringBefore('?')]?.takeIf { intercept }?.let { WebResourceResponse("text/html", "UTF-8", it.inputStream()) }
}
