/*
 * Shared web helpers: building a page URL from request parameters, and opening a URL in an
 * external app.
 */
package com.lanrato.riversdk.core.webveiew.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity

/** 各SDK版本共用的网页工具：由参数生成页面地址，外部浏览器 */
open class WebViewUtil {
    companion object {
        const val TAG = "WebViewUtil"
    }

    enum class WebType { FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, NOTIFICATION_FUNCTION, FLOATVIEW_MENU, WRITE_USER_INFO }

    /** 参数中的"url"，后接其余参数（编码后）作为query */
    fun parseMap2URLString(entity: RequestEntity): String {
        val params = entity.toMap()
        return params.entries.filter { it.key != "url" }.fold(params["url"].orEmpty()) { url, (key, value) ->
            url + (if ('?' in url) '&' else '?') + Uri.encode(key) + '=' + Uri.encode(value)
        }
    }

    fun openBrowser(activity: Activity?, url: String) {
        try {
            // A null activity does nothing. With no app to handle the URL, the failure is only
            // logged.
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            LogHelper.w(TAG, "no browser for $url")
        }
    }
}
