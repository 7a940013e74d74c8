/*
 * Sends a request to the given URL carrying the game's id and code from the SDK config. It then
 * maps the JSON reply onto the three-way callback: success, server failure, or error.
 */
package com.lanrato.riversdk.core.webveiew.utils

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.NetRequestManager
import org.json.JSONObject

/** 网页模块的请求：结果为1时回调"data"，否则回调服务器的信息 */
object WebViewRequestUtils {
    @JvmStatic
    fun requestJson(context: Context, url: String, callback: ResultCallback2<JSONObject>) {
        val config = ConfigManager.getInstance().getSdkConfig(context)
        val params = Bundle()
        params.putString("gameId", config.getStringData("PRODUCTID"))
        params.putString("gameCode", config.getStringData("GAMECODE"))
        NetRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), true, object : JsonCallback<JSONObject>() {
            // optInt gives 0 when "result" is missing or not a number, so such a reply goes to
            // onFailure with code 0. {"result":1} with no "data" succeeds with an empty object.
            override fun callbackSuccess(reply: JSONObject) = if (reply.optInt("result") == 1) {
                callback.onSuccess(1, reply.optJSONObject("data") ?: JSONObject())
            } else {
                // optString gives an empty string when "msg" is missing.
                callback.onFailure(reply.optInt("result"), reply.optString("msg"))
            }

            // JsonCallback errors reach onError with status 0.
            override fun callbackError(errorMsg: String?) = callback.onError(0, errorMsg)
        })
    }
}
