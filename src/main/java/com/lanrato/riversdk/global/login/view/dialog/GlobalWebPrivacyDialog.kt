/*
 * Stacks one WebView per page URL in a vertical layout inside a RiverDialogBuilder dialog;
 * subclasses change the pages by overriding pageUrls. Agree or refuse dismisses the dialog, then
 * calls the matching PrivacyDialogCallback method.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.webkit.WebView
import android.widget.LinearLayout
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.RiverDialogBuilder
import com.lanrato.riversdk.global.privacy.PrivacyDialogCallback
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * Shows the privacy policy page configured in the backend with agree and refuse buttons.
 */
open class GlobalWebPrivacyDialog(private val activity: Activity, private val callback: PrivacyDialogCallback) {

    protected open fun pageUrls(): List<String> = listOf(GlobalWebViewUtil.getPrivacyUrl())

    fun show() {
        val pages = LinearLayout(activity)
        pages.orientation = LinearLayout.VERTICAL
        for (url in pageUrls()) {
            val webView = WebView(activity)
            webView.loadUrl(url)
            // A height of 0 with weight 1 shares the height evenly, e.g. two pages take half each;
            // an empty list leaves the dialog with only its buttons.
            pages.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        val builder = RiverDialogBuilder(activity)
        builder.setContentView(pages)
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_agree")) {
            builder.dismiss()
            callback.onAgree()
        }
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_refuse")) {
            builder.dismiss()
            callback.onRefuse()
        }.show()
    }
}
