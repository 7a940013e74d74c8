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
 * 绑定基类：通过RiverAuthHandler取得第三方平台的授权，再交给对应平台的requestServerForX向服务器绑定
 */
abstract class BaseBindManager {

    /** The action of the auth in progress, so its activity results reach the same platform. */
    private var pendingAction: AuthAction? = null

    open fun auth(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        val action = AuthAction(userType, object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, data: Map<String, String>) {
                requestServer(activity, userType, data, isAutoLogin, callback)
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) = callback.onFailure(statusCode, errorMsg)

            override fun onError(statusCode: Int, errorMsg: String?) = callback.onError(statusCode, errorMsg)
        })
        pendingAction = action
        RiverAuthHandler.getInstance().startAuthWithExtras(activity, AuthAction.AUTH_BIND, extra ?: Bundle(), action)
    }

    /**
     * Hands the platform account to the bind request of its platform.
     */
    private fun requestServer(
        activity: Activity,
        userType: UserType,
        account: Map<String, String>,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        val userId = account["userId"]
        val token = account["token"].orEmpty()
        val secret = account["secret"].orEmpty()
        when (userType) {
            UserType.FACEBOOK_TYPE -> requestServerForFacebook(activity, userId, token, secret, isAutoLogin, callback)
            UserType.GOOGLE_TYPE -> requestServerForGoogle(activity, userId, secret, token, isAutoLogin, callback)
            UserType.GOOGLE_GAME_TYPE ->
                requestServerForPlayGames(activity, userId, secret, token, isAutoLogin, userId, token, callback)
            UserType.TWITTER_TYPE ->
                requestServerForTwitter(activity, userId, account["userName"], token, secret, isAutoLogin, callback)
            UserType.LINE_TYPE -> requestServerForLine(activity, userId, token, isAutoLogin, callback)
            UserType.NAVER_TYPE -> requestServerForNaver(activity, token, isAutoLogin, callback)
            UserType.HUAWEI_TYPE ->
                requestServerForHuawei(activity, ActivityUtils.getTimestamp(), userId, "", secret, isAutoLogin, callback)
            UserType.VK_TYPE -> requestServerForVK(activity, token, userId, isAutoLogin, callback)
            else -> callback.onFailure(0, "$userType can not be bound")
        }
    }

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        RiverAuthHandler.getInstance().handleActivityResult(activity, requestCode, resultCode, data, pendingAction)
    }

    /**
     * 退出第三方平台登录
     */
    fun platformLogout(context: Context, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        RiverAuthHandler.getInstance().dispose(context, AuthAction(userType, null))
        callback.onSuccess(1, mapOf("msg" to "success"))
    }

    /**
     * 删除平台的授权，下次授权时重新获取
     */
    fun delAuth(activity: Activity?, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        RiverAuthHandler.getInstance().startAuthWithExtras(activity, AuthAction.AUTH_DELETE, Bundle(), AuthAction(userType, callback))
    }

    abstract fun requestServerForFacebook(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?,
                                          isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForGoogle(activity: Activity, userId: String?, authCode: String?, idToken: String?,
                                        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForPlayGames(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?,
                                           isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?,
                                           callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForTwitter(activity: Activity, userId: String?, userName: String?, authToken: String,
                                         authSecret: String, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForLine(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean,
                                      callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForNaver(activity: Activity, accessToken: String?, isAutoLogin: Boolean,
                                       callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForHuawei(activity: Activity, ts: String?, playerId: String?, playerLevel: String?,
                                        playerSign: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>)

    abstract fun requestServerForVK(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean,
                                    callback: ResultCallback2<Map<String, String>>)
}
