/*
 * Builds the consent dialog around a WebView of the DMA services page, which starts loading before
 * the dialog is shown; either button dismisses the dialog before its callback method runs.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.webkit.WebView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.DialogCallback
import com.lanrato.riversdk.core.view.RiverDialogBuilder
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * The SDK's own DMA consent banner: the DMA services page; agreeing confirms the consent value "1",
 * refusing cancels.
 */
class GlobalWebDMADialog(private val activity: Activity, private val callback: DialogCallback) {

    fun show() {
        val webView = WebView(activity)
        webView.loadUrl(GlobalWebViewUtil.getDMAServicesUrl())
        val builder = RiverDialogBuilder(activity)
        builder.setContentView(webView)
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_agree")) {
            builder.dismiss()
            callback.onConfirm("1")
        }
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_refuse")) {
            builder.dismiss()
            callback.onCancel()
        }.show()
    }
}
