/*
 * Binds a platform account in two steps. First, auth() starts the platform's sign-in through
 * RiverAuthHandler in bind mode. When that succeeds, requestServer() takes the account fields from
 * the result map and hands them to that platform's abstract requestServerForX, which a subclass
 * implements to reach the server. A sign-in whose result comes back as an activity result reaches
 * onActivityResult, which passes it on together with the action that the last auth() stored.
 * Sign-in failures and errors go straight to the caller's callback.
 */
package com.lanrato.riversdk.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.action.AuthAction
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.core.auth.RiverAuthHandler
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType

/**
 * The callback shape used throughout binding: results and account fields arrive as a
 * string-to-string map.
 */
typealias MapCallback = ResultCallback2<Map<String, String>>

/**
 * 绑定基类：通过RiverAuthHandler取得平台授权，再由对应平台的requestServerForX向服务器绑定
 */
abstract class BaseBindManager {
    /** 进行中的授权，授权结果回到同一平台 */
    private var pendingAction: AuthAction? = null

    // Wraps the caller's callback so that only a successful sign-in goes on to the server request;
    // failure and error codes and messages pass through unchanged, and a null extras becomes an
    // empty Bundle.
    open fun auth(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: MapCallback) {
        val action = AuthAction(userType, object : MapCallback {
            override fun onSuccess(statusCode: Int, data: Map<String, String>) = requestServer(activity, userType, data, isAutoLogin, callback)
            override fun onFailure(statusCode: Int, errorMsg: String?) = callback.onFailure(statusCode, errorMsg)
            override fun onError(statusCode: Int, errorMsg: String?) = callback.onError(statusCode, errorMsg)
        })
        // Stored before the sign-in starts so that a result arriving through onActivityResult is
        // matched to this action; a second auth() replaces the first.
        pendingAction = action
        RiverAuthHandler.getInstance().startAuthWithExtras(activity, AuthAction.AUTH_BIND, extra ?: Bundle(), action)
    }

    private fun requestServer(activity: Activity, userType: UserType, account: Map<String, String>, auto: Boolean, callback: MapCallback) {
        val id = account["userId"]
        // A missing token or secret becomes "", while the user id and user name stay nullable.
        val token = account["token"].orEmpty()
        val secret = account["secret"].orEmpty()
        // Argument order differs per platform, so match each call to the parameter names below;
        // any type not listed fails with status 0 and a message naming the type.
        when (userType) {
            UserType.FACEBOOK_TYPE -> requestServerForFacebook(activity, id, token, secret, auto, callback)
            // Google receives the secret as authCode and the token as idToken.
            UserType.GOOGLE_TYPE -> requestServerForGoogle(activity, id, secret, token, auto, callback)
            // Play Games gets the same order as Google, then reuses the id as pgsId and the token
            // as serverAuthToken.
            UserType.GOOGLE_GAME_TYPE -> requestServerForPlayGames(activity, id, secret, token, auto, id, token, callback)
            UserType.TWITTER_TYPE -> requestServerForTwitter(activity, id, account["userName"], token, secret, auto, callback)
            UserType.LINE_TYPE -> requestServerForLine(activity, id, token, auto, callback)
            UserType.NAVER_TYPE -> requestServerForNaver(activity, token, auto, callback)
            // Huawei receives the current time in seconds, the id as playerId, an empty level and
            // the secret as playerSign.
            UserType.HUAWEI_TYPE -> requestServerForHuawei(activity, ActivityUtils.getTimestamp(), id, "", secret, auto, callback)
            UserType.VK_TYPE -> requestServerForVK(activity, token, id, auto, callback)
            else -> callback.onFailure(0, "$userType can not be bound")
        }
    }

    // Forwards every activity result to RiverAuthHandler with the action of the most recent
    // auth(), or null if none has run.
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        RiverAuthHandler.getInstance().handleActivityResult(activity, requestCode, resultCode, data, pendingAction)

    /** 退出平台登录 */
    fun platformLogout(context: Context, userType: UserType, callback: MapCallback) {
        // A throwaway action with no callback only names the platform to sign out of.
        RiverAuthHandler.getInstance().dispose(context, AuthAction(userType, null))
        // Answered with status 1 as soon as dispose returns, whatever dispose did.
        callback.onSuccess(1, mapOf("msg" to "success"))
    }

    /** 删除平台的授权，下次授权时重新获取 */
    fun delAuth(activity: Activity?, userType: UserType, callback: MapCallback?) = RiverAuthHandler.getInstance()
        .startAuthWithExtras(activity, AuthAction.AUTH_DELETE, Bundle(), AuthAction(userType, callback))

    // Each requestServerForX gets the platform's account fields, the auto-login flag and the
    // caller's callback to answer; Facebook receives the id, the token as accessToken and the
    // secret as businessToken.
    abstract fun requestServerForFacebook(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean, callback: MapCallback)

    abstract fun requestServerForGoogle(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, callback: MapCallback)

    abstract fun requestServerForPlayGames(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: MapCallback)

    abstract fun requestServerForTwitter(activity: Activity, userId: String?, userName: String?, authToken: String, authSecret: String, isAutoLogin: Boolean, callback: MapCallback)

    abstract fun requestServerForLine(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, callback: MapCallback)

    abstract fun requestServerForNaver(activity: Activity, accessToken: String?, isAutoLogin: Boolean, callback: MapCallback)

    abstract fun requestServerForHuawei(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, callback: MapCallback)

    abstract fun requestServerForVK(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, callback: MapCallback)
}
