/*
 * A pass-through activity that opens the saved float view web page with login through
 * GlobalWebViewUtil and then closes itself.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.global.floatview.utils.FloatViewSPUtils
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil

/**
 * 游戏助手：以登录状态打开服务器下发的 sdk_url 页面
 */
class GameHelperActivity : Activity() {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, GameHelperActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = FloatViewSPUtils().getWebFloatViewUrl(this)
        if (StringUtils.isNotEmpty(url)) {
            GlobalWebViewUtil.openWebViewPlusLogin(this, url!!)
        }
        // finish runs whether or not a URL was saved, so with no URL the activity simply opens and
        // closes.
        finish()
    }
}
