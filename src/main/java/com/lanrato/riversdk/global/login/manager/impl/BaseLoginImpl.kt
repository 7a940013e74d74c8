/*
 * Carries a login from the chosen type to a saved session: guest and cache logins go straight to
 * the server, DMM signs in through DmmGames first, and other types start a platform sign-in whose
 * result triggers the server login. Each server request carries signedParams and is posted by
 * requestServerByCoroutine on the main dispatcher; result 1 goes through saveLoginInfo, anything
 * else to the subclass's handleAutoLoginFailed. The pending sign-in lives in the companion, so it
 * is shared by the instances GlobalLoginManager creates per call.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.AuthAction
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.core.auth.RiverAuthHandler
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.constant.ParamKeys
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.selvinex.stubs.dmm.DmmGames
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The login flow shared by every publish platform: the platform's sign-in, then the server login,
 * whose session is saved before the callback hears of it.
 */
abstract class BaseLoginImpl {

    /**
     * pendingAuth is set by thirdPartyLogin and read by GlobalLoginManager.onActivityResult; each
     * new third-party login replaces the previous one.
     */
    companion object {
        private const val TAG = "BaseLoginImpl"

        /** The platform sign-in under way, which receives the host activity's results. */
        internal var pendingAuth: AuthAction? = null
    }

    abstract fun autoLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>)

    /**
     * Called by requestServerByCoroutine with the server's result code and msg for any reply other
     * than 1; the status it reports to the given callback is passed on as onFailure with the
     * server msg.
     */
    abstract fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback)

    /**
     * Logs in as a guest of this device, through the DMM sign-in, or through the platform's auth.
     * The auto login passes no extras.
     */
    fun doLoginAction(activity: Activity, userType: UserType, extra: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, "doLoginAction userType=$userType")
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> requestServerForGuest(activity, callback)
            UserType.DMM_TYPE -> {
                val dmmLogin = DmmGames.signIn(activity)
                // The extras only decide isAutoLogin: null, as from serverCacheLogin, means
                // automatic, and the empty Bundle of the login view means not. dmmLogin[0] is
                // passed as the id and dmmLogin[1] as its signature.
                requestServerForDMM(activity, dmmLogin[0], dmmLogin[1], extra == null, callback)
            }
            else -> thirdPartyLogin(activity, userType, callback)
        }
    }

    /**
     * Only the DMM publish platform logs in with DMM.
     */
    open fun requestServerForDMM(
        activity: Activity,
        dmmGamesId: String?,
        dmmGamesIdSignature: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Subclasses may override this; the base version fails at once with status 0 without
        // contacting the server.
        callback.onFailure(0, "DMM login is not available on this publish platform")
    }

    /**
     * Logs in again with the session cached for this type; without one, logs in as usual.
     */
    fun serverCacheLogin(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        val session = LoginCacheManager.getSession(userType)
        if (session == null) {
            doLoginAction(activity, userType, null, callback)
            return
        }
        val (uid, loginToken) = session
        // The cached pair is destructured as uid then token, and the sign joins them in that order
        // before gameCode, timeStamp and the secret.
        val params = signedParams { gameCode, timeStamp, secret -> uid + loginToken + gameCode + timeStamp + secret }
        params.putString("uid", uid)
        params.putString("loginToken", loginToken)
        params.putString("userType", userType.toString())
        requestServerByCoroutine(activity, GlobalURLConstant.getCacheLoginUrl(), params, userType, null, callback)
    }

    private fun requestServerForGuest(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val device = ConfigManager.getInstance().getUniqueId()
        // The device's unique id is both a parameter and the start of the signed text, as in
        // device + gameCode + timeStamp + secret.
        val params = signedParams { gameCode, timeStamp, secret -> device + gameCode + timeStamp + secret }
        params.putString("device", device)
        requestServerByCoroutine(activity, GlobalURLConstant.getGuestLoginUrl(), params, UserType.ANYNOMOUS_TYPE, null, callback)
    }

    /**
     * The platform's own sign-in through its AuthHandler, then the server login with its user id and token.
     */
    private fun thirdPartyLogin(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        pendingAuth = AuthAction(userType,
            object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(statusCode: Int, data: Map<String, String>) {
                    // A missing userId or token becomes an empty string and still goes to the
                    // server login instead of failing here.
                    requestServerForThird(activity, userType, data["userId"].orEmpty(), data["token"].orEmpty(), callback)
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                    callback.onFailure(statusCode, errorMsg)
                }

                override fun onError(statusCode: Int, errorMsg: String?) {
                    callback.onError(statusCode, errorMsg)
                }
            })
        // startAuth gets the same object stored in pendingAuth, so results forwarded from the host
        // activity reach this sign-in.
        RiverAuthHandler.getInstance().startAuth(activity, AuthAction.AUTH_LOGIN, pendingAuth)
    }

    private fun requestServerForThird(activity: Activity, userType: UserType, thirdUserId: String, accessToken: String,
                                      callback: ResultCallback2<Map<String, String>>) {
        val params = signedParams { gameCode, timeStamp, secret -> thirdUserId + accessToken + gameCode + timeStamp + secret }
        params.putString("userType", userType.toString())
        params.putString("thirdUserId", thirdUserId)
        params.putString("accessToken", accessToken)
        // Only this path passes a thirdUserId, so only third-party logins add it to the result
        // map.
        requestServerByCoroutine(activity, GlobalURLConstant.getNormalLoginUrl(), params, userType, thirdUserId, callback)
    }

    /**
     * gameId, gameCode, timeStamp and the sign over what [signed] joins.
     */
    private fun signedParams(signed: (gameCode: String, timeStamp: String, secret: String) -> String): Bundle {
        // The secret enters only the signed text and never the Bundle; callers add up to three
        // more keys to these four.
        val config = ConfigManager.getInstance().getSdkConfig()
        val gameCode = config.getStringData("GAMECODE")
        val timeStamp = ActivityUtils.getTimestamp()
        val params = Bundle(8)
        params.putString("gameId", config.getStringData("PRODUCTID"))
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", timeStamp)
        params.putString("sign", SignUtils.sign(signed(gameCode, timeStamp, config.getStringData("SECRETKEY"))))
        return params
    }

    /**
     * Posts the login; result 1 saves the session and reports status 1 with the account map, any
     * other outcome goes to handleAutoLoginFailed.
     */
    protected fun requestServerByCoroutine(
        activity: Activity,
        url: String,
        params: Bundle,
        userType: UserType,
        thirdUserId: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // The main dispatcher runs saveLoginInfo's dialog and the callbacks on the main thread,
        // while post suspends without blocking it.
        GlobalScope.launch(Dispatchers.Main) {
            val reply = post(activity, url, params)
            // A reply without "result" reads as 0 and a network error arrives as -1, so both take
            // the failure branch.
            val result = reply.optInt("result")
            if (result == 1) {
                // A success without "data" uses an empty object, so every saved field and result
                // entry becomes an empty string.
                val data = reply.optJSONObject("data") ?: JSONObject()
                callback.onSuccess(1, saveLoginInfo(activity, data, userType, thirdUserId))
            } else {
                val msg = reply.optString("msg")
                // The failure's dataMap is dropped; only its status code reaches
                // callback.onFailure.
                handleAutoLoginFailed(activity, result, msg, object : SDKCallback() {
                    override fun onResult(statusCode: Int, dataMap: Map<String, String>) {
                        callback.onFailure(statusCode, msg)
                    }
                })
            }
        }
    }

    /**
     * Success resumes with the body, or an empty object when it is null; an error resumes with a
     * made-up reply of result -1 carrying the message, so the caller handles one JSON shape.
     */
    private suspend fun post(context: Context, url: String, params: Bundle): JSONObject = suspendCoroutine { continuation ->
        NetRequestManager.getInstance().request(context.applicationContext, url, RequestEntity.obtain(params), false,
            object : JsonCallback<JSONObject>() {
                override fun callbackSuccess(result: JSONObject?) {
                    continuation.resume(result ?: JSONObject())
                }

                override fun callbackError(errorMsg: String?) {
                    continuation.resume(JSONObject().put("result", -1).put("msg", errorMsg))
                }
            })
    }

    /**
     * Sets the in-memory user first, then stores the user type, the auto-login flag (true only
     * when OPEN_LOGIN_CACHE is "1"), the bind info and the session for serverCacheLogin, tells
     * Firebase, and shows the welcome dialog when that setting is "1". The returned map holds uid,
     * token, account and type, plus thirdUserId when one is given.
     */
    private fun saveLoginInfo(activity: Activity, data: JSONObject, userType: UserType, thirdUserId: String?): MutableMap<String, String> {
        val userId = data.optString("userId")
        val token = data.optString("token")
        val account = data.optString("loginAccount")
        val user = UserInformation.getInstance()
        user.userId = userId
        user.loginToken = token
        user.loginAccount = account
        GlobalLoginDao.setUserType(activity, userType)
        GlobalLoginDao.setAutoLoginV2(activity, "1" == data.optString(ParamKeys.OPEN_LOGIN_CACHE))
        GlobalLoginDao.updateUserBindInfo(activity, userType, data)
        LoginCacheManager.save(userType, userId, token)
        GlobalFirebaseManager.onLoginSuccess(activity)
        if ("1" == GlobalUserInformation.getRiverSDKSettings(activity).showWelcomeDialog) {
            WelcomeDialog(activity, account).show()
        }
        val result = HashMap<String, String>()
        result[ParamKeys.UID] = userId
        result[ParamKeys.LOGIN_TOKEN] = token
        result[ParamKeys.LOGIN_ACCOUNT] = account
        result[ParamKeys.USER_TYPE] = userType.toString()
        if (!thirdUserId.isNullOrEmpty()) {
            result["thirdUserId"] = thirdUserId
        }
        return result
    }
}
