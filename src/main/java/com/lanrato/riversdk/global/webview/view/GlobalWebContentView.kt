/*
 * Stacks a navigation row above the given WebView and hands that row to the WebView as its
 * navigationContainer. Both buttons cast context to Activity, so the view must be created with
 * one.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrato.riversdk.core.webveiew.SDKWebView

/** 网页界面：导航栏（返回、关闭）与WebView */
class GlobalWebContentView(context: Context, webView: SDKWebView) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val navigation = LinearLayout(context)
        // Back steps through the page history and finishes the Activity once no page is left.
        navigation.addView(button("Back") { if (webView.canGoBack()) webView.goBack() else (context as Activity).finish() })
        navigation.addView(button("Close") { (context as Activity).finish() })
        addView(navigation)
        // A height of 0 with weight 1 gives the WebView all the height left below the navigation
        // row.
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        webView.navigationContainer = navigation
    }

    private fun button(label: String, onClick: () -> Unit) = TextView(context).apply {
        text = label
        setPadding(32, 24, 32, 24)
        setOnClickListener { onClick() }
    }
}
