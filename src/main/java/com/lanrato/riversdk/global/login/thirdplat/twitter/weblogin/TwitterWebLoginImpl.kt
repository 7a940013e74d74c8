/*
 * Starts a Twitter web bind as an activity for result and keeps its callback until the host
 * forwards the result; the returned link is read by the same webBindResult as the Facebook bind.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.webBindResult
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

/**
 * Twitter网页绑定：以14139打开绑定页面，页面的 agentId:// 返回链接作为结果回到onActivityResult
 */
class TwitterWebLoginImpl {
    private var callback: ResultCallback2<JSONObject>? = null

    fun webBind(activity: Activity, agentId: String, url: String, params: Bundle, callback: ResultCallback2<JSONObject>) {
        this.callback = callback
        params.putString("agentId", agentId)
        GlobalWebViewUtil.openWebViewForResult(activity, GlobalWebViewUtil.putParams2URL(url, params), 14139)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // With no bind pending the result is ignored; the callback is cleared before it runs, so
        // each bind reports at most once.
        val pending = callback ?: return
        callback = null
        if (resultCode == Activity.RESULT_OK) webBindResult(data?.data, pending) else pending.onFailure(0, "cancel")
    }
}
