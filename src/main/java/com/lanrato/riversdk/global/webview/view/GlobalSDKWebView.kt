/*
 * Specialises SDKWebView only by its cache key; @JvmOverloads lets it be created from code or from
 * layout XML.
 */
package com.lanrato.riversdk.global.webview.view

import android.content.Context
import android.util.AttributeSet
import com.lanrato.riversdk.core.webveiew.SDKWebView

/** 海外版WebView：页面由"global"缓存拦截器提供 */
class GlobalSDKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SDKWebView(context, attrs) {
    override fun getCacheKey(): String = "global"
}
