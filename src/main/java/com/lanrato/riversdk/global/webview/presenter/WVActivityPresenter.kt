/*
 * Implements the WebViewActivity presenter hook by passing each activity result, with its Activity
 * and codes unchanged, to GlobalBindManager.
 */
package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import android.content.Intent
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.global.login.manager.GlobalBindManager

/** 网页界面的结果：页面发起的绑定（原生授权、Twitter网页绑定）的结果交给GlobalBindManager */
class WVActivityPresenter : WebViewActivity.ActivityPresenter {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)
}
