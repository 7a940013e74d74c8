/*
 * Posts bind and unbind forms to the server and sends a JSON reply on to GlobalBindManager's bind
 * or unbind handling; any other reply becomes a failure with status 0. The web bind callbacks hand
 * a page's server result to the same handleBindSuccess as the native request, so both kinds of
 * bind end the same way. post turns the callback-based NetRequestManager into a suspend call whose
 * reply is either a JSONObject or an error string.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.bind.MapCallback
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.NetRequestManager
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** 请求服务器绑定，结果交给handleBindSuccess */
suspend fun serverBindRequest(context: Activity, url: String, requestBundle: Bundle, userType: UserType, callback: MapCallback) {
    val reply = post(context, url, requestBundle)
    // A network error reaches here as text, so the failure message is that text; a null error
    // arrives as the string "null" from post.
    if (reply is JSONObject) GlobalBindManager.handleBindSuccess(context, reply, userType, callback) else callback.onFailure(0, "$reply")
}

/** 请求服务器解绑，结果交给handleUnbindSuccess */
suspend fun serverUnbindRequest(activity: Activity, url: String, requestBundle: Bundle, userType: UserType, callback: MapCallback) {
    val reply = post(activity, url, requestBundle)
    if (reply is JSONObject) GlobalBindManager.handleUnbindSuccess(activity, reply, userType, callback) else callback.onFailure(0, "$reply")
}

/** Twitter授权失效并删除后，重新授权绑定，结果交给同一callback */
fun twitterRetryBind(activity: Activity?, callback: MapCallback) {
    // A null activity fails at once with status 0 instead of starting the Twitter auth.
    if (activity == null) callback.onFailure(0, "no activity") else GlobalBindManager.auth(activity, UserType.TWITTER_TYPE, false, null, callback)
}

fun fbWebBindCallback(activity: Activity, callback: MapCallback) = webBindCallback(activity, UserType.FACEBOOK_TYPE, callback)

fun twitterWebBindCallback(activity: Activity, callback: MapCallback) = webBindCallback(activity, UserType.TWITTER_TYPE, callback)

/** 绑定页面带回的服务器结果，与原生绑定相同处理 */
private fun webBindCallback(activity: Activity, userType: UserType, callback: MapCallback): ResultCallback2<JSONObject> =
    object : ResultCallback2<JSONObject> {
        override fun onSuccess(statusCode: Int, data: JSONObject) = GlobalBindManager.handleBindSuccess(activity, data, userType, callback)
        // Failures and errors both report status 0, so the caller cannot tell them apart by code.
        override fun onFailure(statusCode: Int, errorMsg: String?) = callback.onFailure(0, errorMsg)
        override fun onError(statusCode: Int, errorMsg: String?) = callback.onFailure(0, errorMsg)
    }

/** POST表单：返回JSON结果，或错误信息 */
private suspend fun post(context: Activity, url: String, params: Bundle): Any = suspendCoroutine { continuation ->
    NetRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), false, object : JsonCallback<JSONObject>() {
        // A null body resumes with an empty JSONObject, which still counts as a JSON reply and
        // goes on to handleBindSuccess.
        override fun callbackSuccess(result: JSONObject?) = continuation.resume(result ?: JSONObject())
        override fun callbackError(errorMsg: String?) = continuation.resume("$errorMsg")
    })
}
