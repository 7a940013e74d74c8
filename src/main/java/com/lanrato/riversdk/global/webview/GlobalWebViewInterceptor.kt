/*
 * Supplies the web-view cache layer with its static resource list, fetched as JSON from a remote
 * endpoint. Errors and failures from the request are forwarded unchanged. On success, the body is
 * parsed into CacheEntryData and relative HTML paths become absolute URLs. Only when preload is 1
 * does it enable interception, register a PreloadNetworkInterceptor, set the HTML list and save
 * the cache entry before reporting success.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonProvider
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import com.lanrato.riversdk.core.webveiew.utils.WebViewRequestUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.host.ResourceHostProvider
import org.json.JSONObject

class GlobalWebViewInterceptor(config: WebViewCacheInterceptor.Config) : WebViewCacheInterceptor(config) {

    override fun getStaticResourceList(callback: ResultCallback2<CacheEntryData>) {
        WebViewRequestUtils.requestJson(
            mContext,
            GlobalURLConstant.webViewPullUrl,
            object : ResultCallback2<JSONObject> {
                override fun onError(statusCode: Int, errorMsg: String) {
                    callback.onError(statusCode, errorMsg)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    callback.onFailure(statusCode, errorMsg)
                }

                override fun onSuccess(statusCode: Int, jsonObject: JSONObject) {
                    handleSuccessResult(
                        mContext,
                        jsonObject,
                        callback
                    )
                }
            })
    }

    private fun handleSuccessResult(
        context: Context, data: JSONObject,
        callback: ResultCallback2<CacheEntryData>
    ) {
        val cacheEntryData: CacheEntryData?
        try {
            // Any exception while parsing is reported through onError with status 0, and
            // processing stops.
            cacheEntryData = GsonProvider.gson.fromJson(data.toString(), CacheEntryData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(0, e.toString())
            return
        }
        // A null parse result is logged together with the raw data and reported as an error with
        // status 0.
        if (cacheEntryData == null) {
            LogHelper.e(
                TAG,
                "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!"
            )
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.toSafeString(data))
            callback.onError(0, "unknown error!!")
            return
        }
        val htmlList = cacheEntryData.htmls
        val modifiedList: MutableList<String> = ArrayList()
        for (htmlUrl in htmlList) {
            val urlBuilder = StringBuilder(htmlUrl)
            // URLs that already start with http are kept as they are; all others get the resource
            // host prefixed.
            if (!htmlUrl.startsWith("http")) {
                var host = ResourceHostProvider.getInstance()
                    .getHost(3)
                //SDK内部基于getHost基于标准协议拼接过格式，此处需要去掉
                host = host.substring(0, host.length - 1)
                urlBuilder.insert(0, host)
            }
            LogHelper.d(TAG, "modified html url=$urlBuilder")
            modifiedList.add(urlBuilder.toString())
        }
        cacheEntryData.htmls = modifiedList
        // With preload off, the rewritten list is still returned with status 1, but nothing is
        // intercepted, registered or cached.
        if (cacheEntryData.preload != 1) {
            LogHelper.i(TAG, "the preload feature is cloesd.")
            callback.onSuccess(1, cacheEntryData)
            return
        }
        // All four steps finish before onSuccess, so the caller sees interception already enabled
        // and the entry already saved.
        openIntercept()
        RiverDataMonitor.getInstance()
            .addTrackNetworkInterceptor(PreloadNetworkInterceptor(modifiedList, cacheEntryData))
        setHtmlList(modifiedList)
        WebViewCacheManager.getInstance().saveCacheEntry(context, cacheEntryData)
        callback.onSuccess(1, cacheEntryData)
    }
}
