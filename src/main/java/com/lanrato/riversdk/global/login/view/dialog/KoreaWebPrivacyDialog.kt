package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import com.lanrato.riversdk.global.privacy.KoreaWebPrivacyCallback
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * The Korean consent: the terms of service and the privacy policy, agreed to together.
 */
class KoreaWebPrivacyDialog(activity: Activity, callback: KoreaWebPrivacyCallback) :
    GlobalWebPrivacyDialog(activity, callback) {

    override fun pageUrls(): List<String> = listOf(GlobalWebViewUtil.getServiceUrl(), GlobalWebViewUtil.getPrivacyUrl())
}
