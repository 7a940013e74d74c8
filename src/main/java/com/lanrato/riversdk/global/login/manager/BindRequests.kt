package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.NetRequestManager
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 向服务器发送绑定请求，结果交给GlobalBindManager.handleBindSuccess处理
 */
suspend fun serverBindRequest(
    context: Activity,
    url: String,
    requestBundle: Bundle,
    userType: UserType,
    callback: ResultCallback2<Map<String, String>>
) {
    when (val reply = post(context, url, requestBundle)) {
        is JSONObject -> GlobalBindManager.handleBindSuccess(context, reply, userType, callback)
        else -> callback.onFailure(0, reply.toString())
    }
}

/**
 * 向服务器发送解绑请求，结果交给GlobalBindManager.handleUnbindSuccess处理
 */
suspend fun serverUnbindRequest(
    activity: Activity,
    url: String,
    requestBundle: Bundle,
    userType: UserType,
    callback: ResultCallback2<Map<String, String>>
) {
    when (val reply = post(activity, url, requestBundle)) {
        is JSONObject -> GlobalBindManager.handleUnbindSuccess(activity, reply, userType, callback)
        else -> callback.onFailure(0, reply.toString())
    }
}

/**
 * Twitter授权失效（错误码89）且授权已删除后，重新授权并绑定，结果交给同一个callback
 */
fun twitterRetryBind(activity: Activity?, callback: ResultCallback2<Map<String, String>>) {
    if (activity == null) {
        callback.onFailure(0, "no activity to bind Twitter again")
        return
    }
    GlobalBindManager.auth(activity, UserType.TWITTER_TYPE, false, null, callback)
}

fun fbWebBindCallback(activity: Activity, callback: ResultCallback2<Map<String, String>>): ResultCallback2<JSONObject> =
    webBindCallback(activity, UserType.FACEBOOK_TYPE, callback)

fun twitterWebBindCallback(activity: Activity, callback: ResultCallback2<Map<String, String>>): ResultCallback2<JSONObject> =
    webBindCallback(activity, UserType.TWITTER_TYPE, callback)

/**
 * The web bind page answers the server's bind reply, handled like a native bind's.
 */
private fun webBindCallback(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) =
    object : ResultCallback2<JSONObject> {
        override fun onSuccess(statusCode: Int, data: JSONObject) =
            GlobalBindManager.handleBindSuccess(activity, data, userType, callback)

        override fun onFailure(statusCode: Int, errorMsg: String?) = callback.onFailure(0, errorMsg)

        override fun onError(statusCode: Int, errorMsg: String?) = callback.onFailure(0, errorMsg)
    }

/**
 * Posts the form; the JSON reply, or the error message.
 */
private suspend fun post(context: Context, url: String, params: Bundle): Any = suspendCoroutine { continuation ->
    NetRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), false,
        object : JsonCallback<JSONObject>() {
            override fun callbackSuccess(result: JSONObject?) = continuation.resume(result ?: JSONObject())

            override fun callbackError(errorMsg: String?) = continuation.resume(errorMsg.toString())
        })
}
