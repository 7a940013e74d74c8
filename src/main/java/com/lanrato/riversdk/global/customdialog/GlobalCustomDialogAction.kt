package com.lanrato.riversdk.global.customdialog

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.core.customdialog.CustomDialogAction
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * Opens the custom dialog's links through GlobalWebViewUtil. A link that needs login is wrapped in
 * the direct-login link, which also carries the public params.
 */
class GlobalCustomDialogAction : CustomDialogAction {

    override fun openBrowser(activity: Activity, url: String, mustLogin: Boolean, needParams: Boolean) {
        GlobalWebViewUtil.openBrowser(activity, linkUrl(url, mustLogin, needParams))
    }

    override fun openWebview(activity: Activity, url: String, mustLogin: Boolean, needParams: Boolean, extras: Bundle?) {
        GlobalWebViewUtil.openWebView(activity, linkUrl(url, mustLogin, needParams), extras)
    }

    private fun linkUrl(url: String, mustLogin: Boolean, needParams: Boolean): String = when {
        mustLogin -> GlobalWebViewUtil.getDirLoginURL(url)
        needParams -> GlobalWebViewUtil.putPublicParams2URL(url)
        else -> url
    }
}
