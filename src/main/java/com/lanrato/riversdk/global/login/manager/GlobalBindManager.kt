/*
 * Binds and unbinds third-party accounts to the user identified by UserInformation's userId and
 * loginToken, and wraps the callback-based flows in suspend functions for callers. bindPlatform
 * and unBindPlatform first log the platform out, then either run auth or send an unbind request.
 * auth starts a Facebook or Twitter web flow or defers to the base class. The per-platform
 * requestServerFor* overrides build a signed Bundle from the shared ConfigManager and
 * UserInformation singletons and post it through requestServerBind. handleBindSuccess and
 * handleUnbindSuccess read the server JSON; on result 1 they update GlobalLoginDao and return a
 * status map, otherwise they report failure, with a Twitter re-authorization retry and a distinct
 * Play Games duplicate code.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.lanrato.riversdk.attribution.AttributionHelper
import com.lanrato.riversdk.bind.BaseBindManager
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.coroutine.MapServerResponse
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.FBWebLoginImpl
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TwitterWebLoginImpl
import com.lanrato.riversdk.global.model.GlobalUserInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/**
 * 不需要了解游戏内具体绑定逻辑与流程，只需要进行相应的绑定即可。
 * 绑定结果会通过ResultCallback2返回Map<String,String>类型的数据
 *
 */
internal object GlobalBindManager : BaseBindManager() {
    private const val TAG = "GlobalBindManager"
    /**
     * Failure code passed to onFailure when a Play Games bind is rejected because the account is
     * already bound; bindFailedCallback compares it as a string, "301", against the server's
     * ERROR_CODE.
     */
    const val PGS_ID_ALREADY_BIND = 301

    /**
     * One shared instance, because onActivityResult must forward the web result to the same object
     * that twitterWebBind started the flow on.
     */
    private val twitterWebLoginImpl: TwitterWebLoginImpl = TwitterWebLoginImpl()
    private val fbWebLoginImpl: FBWebLoginImpl = FBWebLoginImpl()

    /**
     * Picks the bind route per platform: a configured login type of 2 sends Facebook or Twitter to
     * a web bind, and every other value or platform goes to the base class auth with the same
     * arguments and callback.
     */
    override fun auth(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        when (userType) {
            UserType.FACEBOOK_TYPE -> {    //FaceBook
                // Facebook config value 2 selects fbWebBind; any other value, e.g. 1, falls
                // through to the base class.
                if (ConfigManager.getInstance().getFacebookConfig(activity).getFbLoginType() == 2) {
                    fbWebBind(activity, callback)
                } else {
                    super.auth(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {  //TwitterBind
                // Read from the Twitter config each call, so a config change applies to the next
                // bind without restarting.
                val twitterLoginType = ConfigManager.getInstance().getTwitterConfig(activity).twLoginType
                if (twitterLoginType == 2) {   // 网页登陆
                    twitterWebBind(activity, callback)
                } else { //native登陆
                    super.auth(activity, userType, isAutoLogin, extra, callback)
                }
            }
            else -> {
                super.auth(activity, userType, isAutoLogin, extra, callback)
            }
        }
    }

    /**
     * 调用绑定平台
     */
    suspend fun bind(activity: Activity, userType: UserType): MapServerResponse? = suspendCoroutine { continuation ->
        auth(activity, userType, false, bundleOf(), MapResultCallback(continuation))
    }

    /**
     * 先logout掉第三方，再进行绑定
     * @param activity
     * @param userType 第三方类型
     */
    suspend fun bindPlatform(activity: Activity, userType: UserType): MapServerResponse? {
        // Logging the platform out first makes the bind run a fresh authorization instead of
        // reusing an existing platform session.
        val response = platformLogout(activity, userType)
        // A failed logout stops the bind and returns the logout response itself, so the caller
        // sees that failure and auth never runs.
        if (!response.isSuccess) {
            return response
        }
        // If bind resumes with null, the caller gets the successful logout response instead, so a
        // null here reads as success rather than failure.
        return bind(activity, userType) ?: response
    }

    /**
     * The base class handles the result first; only the request code checked below is also passed
     * to the Twitter web flow.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        // Only this request code reaches twitterWebLoginImpl; any other code is left entirely to
        // the base class.
        if (requestCode == 14139) {
            twitterWebLoginImpl.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    /**
     * 进行平台退出登陆处理
     * @param userType 平台类型
     */
    suspend fun platformLogout(context: Context, userType: UserType): MapServerResponse {
        // Suspend wrapper around the callback overload of platformLogout; the return type is
        // non-null, so bindPlatform and unBindPlatform can read isSuccess directly.
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType")
        // The coroutine stays suspended until the MapResultCallback built from this continuation
        // is resumed by the callback overload.
        return suspendCoroutine { continuation ->
            platformLogout(context, userType, MapResultCallback(continuation))
        }
    }

    /**
     * 先logout掉第三方，再进行解绑定
     * @param activity
     * @param userType 第三方类型
     */
    suspend fun unBindPlatform(activity: Activity, userType: UserType): MapServerResponse? {
        // Same logout-first order as bindPlatform; a failed logout returns that response and no
        // unbind request is sent.
        val response = platformLogout(activity, userType)
        if (!response.isSuccess) {
            return response
        }
        // A null from unbind falls back to the successful logout response.
        return unbind(activity, userType) ?: response
    }

    /**
     * Interprets an unbind reply: result 1 updates the stored bind info from "data" and returns
     * the status map with code 1; anything else fails with code 0 and the server's msg.
     */
    internal fun handleUnbindSuccess(
        context: Context?,
        res: JSONObject,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        val msg = res.optString("msg")
        // optInt returns 0 when "result" is missing, so a reply without it counts as a failure.
        val result = res.optInt("result")
        if (result == 1) {
            val userInfo = res.optJSONObject("data")
            GlobalLoginDao.updateUserBindInfo(context, userType, userInfo)
            callback.onSuccess(1, createBindInfoParams(userType, msg, userInfo))
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Interprets a bind reply the same way as handleUnbindSuccess on result 1, but a failure goes
     * through bindFailedCallback, which can yield a special code or a Twitter retry.
     */
    internal fun handleBindSuccess(
        activity: Activity,
        res: JSONObject,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        val msg = res.optString("msg")
        val result = res.optInt("result")
        // optJSONObject gives null when "data" is missing or not an object; both the DAO update
        // and the failure path receive that null.
        val data = res.optJSONObject("data")
        if (result == 1) {
            // The DAO update runs before createBindInfoParams, which reads GlobalUserInformation,
            // so the order of these two calls matters.
            GlobalLoginDao.updateUserBindInfo(activity, userType, data)
            callback.onSuccess(1, createBindInfoParams(userType, msg, data))
        } else {
            // Failure replies still carry "data", because ERROR_CODE inside it decides the failure
            // handling.
            bindFailedCallback(activity, userType, msg, data, callback);
        }
    }

    /**
     * 绑定失败回调
     */
    private fun bindFailedCallback(
        activity: Activity?,
        userType: UserType,
        msg: String?,
        data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Maps a failed bind to a callback: Twitter goes to the re-authorization handler, Play
        // Games may report PGS_ID_ALREADY_BIND, and every other platform gets onFailure(0, msg). A
        // null data gives an empty errorCode, so no special code can match.
        val errorCode = data?.optString("ERROR_CODE") ?: ""
        when (userType) {
            UserType.TWITTER_TYPE -> {
                handleTwitterRequestFailed(activity, data, msg, callback)
            }
            UserType.GOOGLE_GAME_TYPE -> {
                // Example: a GOOGLE_GAME_TYPE reply with data {"ERROR_CODE":"301"} calls
                // onFailure(301, msg); "302" or a missing code calls onFailure(0, msg).
                if (PGS_ID_ALREADY_BIND.toString() == errorCode) {//同防重复绑定一个GP账号
                    callback.onFailure(PGS_ID_ALREADY_BIND, msg)
                } else {
                    callback.onFailure(0, msg)
                }
            }
            else -> {
                callback.onFailure(0, msg)
            }
        }
    }

    /**
     * 构造绑定结果返回参数
     * @param userType 绑定类型
     */
    private fun createBindInfoParams(userType: UserType, msg: String, data: JSONObject?): Map<String, String> {
        // Builds the success payload mostly from global state rather than the reply: bind flags
        // and names from GlobalUserInformation, identity from UserInformation, and device, game
        // and channel values from ConfigManager and AttributionHelper.
        val bindInfo: MutableMap<String, String> = HashMap(32)
        // msg is the server message; optString yields an empty string when the reply has none.
        bindInfo["msg"] = msg
        bindInfo["IS_BIND_GP"] = GlobalUserInformation.isBindGooglePlay
        bindInfo["GP_NAME"] = GlobalUserInformation.gpName
        bindInfo["IS_BIND_FB"] = GlobalUserInformation.isBindFacebook
        bindInfo["FB_NAME"] = GlobalUserInformation.fbName
        bindInfo["IS_BIND_TW"] = GlobalUserInformation.isBindTwitter
        bindInfo["TW_NAME"] = GlobalUserInformation.twName
        bindInfo["IS_BIND_LINE"] = GlobalUserInformation.isBindLine
        bindInfo["LINE_NAME"] = GlobalUserInformation.lineName
        bindInfo["IS_BIND_NAVER"] = GlobalUserInformation.isBindNaver
        bindInfo["NAVER_NAME"] = GlobalUserInformation.naverName
        bindInfo["IS_BIND_HW"] = GlobalUserInformation.isBindHuawei
        bindInfo["HUAWEI_NAME"] = GlobalUserInformation.huaweiName
        bindInfo["IS_BIND_VK"] = GlobalUserInformation.isBindVK
        bindInfo["IS_BIND_PGS"] = GlobalUserInformation.isBindPGS
        bindInfo["VK_NAME"] = GlobalUserInformation.vkName
        // Overall third-party bind flag, copied next to the per-platform flags above.
        bindInfo["IS_BIND_THIRD"] = GlobalUserInformation.isBindThird //绑定状态
        // The platform that was just bound or unbound, as the enum's toString form.
        bindInfo["userType"] = userType.toString()
        bindInfo["userId"] = UserInformation.getInstance().userId
        bindInfo["device"] = ConfigManager.getInstance().getDevice()
        bindInfo["gameCode"] = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        // Channel id is read from the app's meta-data key, not from the SDK config used for
        // gameCode.
        bindInfo["channelId"] = ConfigManager.getInstance().getMetaData()
            .getStringData("RiverSDK.PublishPlatform")
        bindInfo["uniqueId"] = ConfigManager.getInstance().getUniqueId()
        bindInfo["afid"] = AttributionHelper.getInstance().getAfid()
        return bindInfo
    }

    /**
     * 请求服务器绑定认证
     * @param context 上下文
     * @param url 请求
     * @param userType 绑定类型
     * @param requestBundle 绑定认证请求参数
     * @param callback [ResultCallback2]
     */
    private fun requestServerBind(
        context: Activity,
        url: String,
        userType: UserType,
        requestBundle: Bundle,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Returns at once; serverBindRequest runs in a coroutine on the main dispatcher, and the
        // result arrives later through callback, not through this method.
        GlobalScope.launch(Dispatchers.Main) { serverBindRequest(context, url, requestBundle, userType, callback) }
    }


    /**
     * Twitter绑定失败返回处理
     * 错误码89（如 {"ERROR_CODE":"89","ERROR_MSG":"User tokens rejected, invalid or expired."}）时，
     * 删除授权后重新拉取授权绑定
     */
    private fun handleTwitterRequestFailed(
        activity: Activity?,
        data: JSONObject?,
        msg: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // A null data or any ERROR_CODE other than "89" ends in onFailure(0, msg).
        if (data != null) {
            val errorCode = data.optString("ERROR_CODE")
            if ("89" == errorCode) { //TW绑定，需要重新授权
                // The stored Twitter authorization is deleted before the retry, so
                // twitterRetryBind has to authorize again instead of reusing the rejected tokens.
                delAuth(activity, UserType.TWITTER_TYPE, null)
                // The original callback goes to the retry, so the caller receives the retry's
                // outcome instead of this failure.
                GlobalScope.launch(Dispatchers.Main) {
                    twitterRetryBind(activity, callback)
                }
            } else {
                callback.onFailure(0, msg)
            }

        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * 请求服务器Riser认证
     * @param activity 上下文环境
     * @param accessToken fb授权token
     */
    override fun requestServerForFacebook(
        activity: Activity,
        fbUserId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Builds and signs the Facebook bind request; the sign input must match the server's
        // concatenation order exactly.
        LogHelper.i(TAG, "requestServerFacebookBind fbUserId=$fbUserId")
        // Records the platform on the shared UserInformation before the request is sent.
        UserInformation.getInstance().thirdPlatform = "fb"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        // Read once so the same timestamp goes into the sign and the timeStamp field; two separate
        // reads could differ.
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val appId = ConfigManager.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID")
        val localUid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // Plain string concatenation with the secret last, e.g. appId "A", businessToken "B",
        // accessToken "C" gives "ABC" followed by uid, loginToken, gameCode, timestamp and secret.
        // A null token is concatenated as the text "null".
        val sign = SignUtils.sign(appId + businessToken + accessToken + localUid + loginToken + gameCode + timestamp + secret)
        // The capacity is only an initial size hint; eleven keys are put below.
        val requestBundle = Bundle(12)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("businessToken", businessToken)
        requestBundle.putString("appId", appId)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("uid", localUid)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestServerBind(activity, GlobalURLConstant.bindFBUrl, UserType.FACEBOOK_TYPE, requestBundle, callback)
    }

    /**
     * 请求服务器Riser登录认证
     * @param activity 上下文环境
     * @param userId google+用户ID
     * @param authCode google+授权码
     * @param idToken google+授权idToken
     */
    override fun requestServerForGoogle(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(TAG, "requestServerGoogleBind userId=$userId")
        // Google bind uses UserType.GOOGLE_TYPE and bindGPUrl; Play Games binds go through
        // requestServerForPlayGames with GOOGLE_GAME_TYPE.
        UserInformation.getInstance().thirdPlatform = "google"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val localUid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // Signs authCode then idToken, the same order as the "code" and "idToken" fields sent
        // below.
        val sign = SignUtils.sign(authCode + idToken + localUid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle(10)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("idToken", idToken)
        requestBundle.putString("code", authCode)
        requestBundle.putString("uid", localUid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestServerBind(activity, GlobalURLConstant.bindGPUrl, UserType.GOOGLE_TYPE, requestBundle, callback)
    }

    /**
     * 请求服务器Riser认证
     * @param activity 上下文环境
     * @param gpUserId Google game用户ID
     * @param authCode Google game授权码
     * @param idToken Google game授权idToken
     * @param pgsId Google pgs用户ID
     * @param serverAuthToken Google pgs授权码
     */
    public override fun requestServerForPlayGames(
        activity: Activity,
        gpUserId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(TAG, "requestServer Bind play Games")
        // The Play Games request carries pgsId and serverAuthToken; gpUserId, authCode and idToken
        // are neither signed nor sent.
        UserInformation.getInstance().thirdPlatform = "google_game"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // Only pgsId comes before the shared uid, loginToken, gameCode, timestamp and secret tail;
        // serverAuthToken is sent but not signed.
        val sign = SignUtils.sign(pgsId + uid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle()
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("pgsId", pgsId)
        requestBundle.putString("serverAuthToken", serverAuthToken)
        // GOOGLE_GAME_TYPE here is what makes a failed reply eligible for the PGS_ID_ALREADY_BIND
        // check in bindFailedCallback.
        requestServerBind(activity, GlobalURLConstant.bindPGSUrl, UserType.GOOGLE_GAME_TYPE, requestBundle, callback)
    }

    /**
     * 请求服务器Riser认证
     * @param activity 上下文
     * @param authToken Twitter授权oauth_token
     * @param authSecret Twitter授权oauth_secret
     */
    override fun requestServerForTwitter(
        activity: Activity,
        userId: String?,
        userName: String?,
        authToken: String,
        authSecret: String,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(
            TAG, "requestServerTwitterBind userId=$userId userName=$userName"
        )
        // Twitter's token and secret are non-null parameters, so unlike the other platforms their
        // part of the sign can never be the text "null".
        UserInformation.getInstance().thirdPlatform = "tw"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val localUid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // Example order: authToken "t", authSecret "s" gives "ts" followed by uid, loginToken,
        // gameCode, timestamp and secret.
        val sign = SignUtils.sign(authToken + authSecret + localUid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle(12)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("uid", localUid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("authToken", authToken)
        requestBundle.putString("authSecret", authSecret)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestServerBind(activity, GlobalURLConstant.bindTWUrl, UserType.TWITTER_TYPE, requestBundle, callback)
    }

    /**
     * 请求服务器Riser登录认证
     * @param activity 上下文
     * @param userId Line用户ID
     * @param accessToken Line授权Token
     */
    override fun requestServerForLine(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId")
        // Line signs only accessToken ahead of the shared tail; userId is only logged, not sent.
        UserInformation.getInstance().thirdPlatform = "line"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val localUid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(accessToken + localUid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle(10)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("uid", localUid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestServerBind(activity, GlobalURLConstant.bindLineUrl, UserType.LINE_TYPE, requestBundle, callback)
    }

    /**
     * 请求服务器认证
     * @param activity 上下文
     * @param accessToken Naver授权accessToken
     */
    override fun requestServerForNaver(
        activity: Activity,
        accessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerForNaver")
        // Naver has no platform user id parameter, so accessToken is the only platform value in
        // both sign and request.
        UserInformation.getInstance().thirdPlatform = "naver"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(accessToken + uid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle(12)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestServerBind(activity, GlobalURLConstant.bindNaverUrl, UserType.NAVER_TYPE, requestBundle, callback)
    }

    /**
     * 绑定Huawei请求服务器认证接口，登入部分参数与其他绑定不同
     * @param activity 上下文环境
     * @param ts 时间戳
     * @param playerId Huawei UserId
     * @param playerLevel Huawei Player Level(玩家级别)
     * @param playerSign Huawei Sign（玩家标签）
     */
    override fun requestServerForHuawei(
        activity: Activity,
        ts: String?,
        playerId: String?,
        playerLevel: String?,
        playerSign: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(
            TAG, "requestServerForHuawei ts=" + ts + " playerId=" + playerId +
                    " playerLevel=" + playerLevel + " playerSign=" + playerSign
        )
        // Huawei's request differs from the others: no "type" or "gameServerId" field, and the
        // platform part of the sign is appId, ts, playerId, playerLevel and playerSign in that
        // order.
        UserInformation.getInstance().thirdPlatform = "huawei"
        val uid = UserInformation.getInstance().userId
        val timestamp = ActivityUtils.getTimestamp()
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val loginToken = UserInformation.getInstance().loginToken
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        //appId从当前应用中获取com.huawei.hms.client.appid
        val appId = ConfigManager.getInstance().getMetaData().getStringData("com.huawei.hms.client.appid")
        // ts from Huawei and timestamp from the SDK are both signed; the server receives them as
        // "ts" and "timeStamp".
        val sign = SignUtils.sign(appId + ts + playerId + playerLevel + playerSign + uid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle(16)
        requestBundle.putString("appId", appId)
        requestBundle.putString("ts", ts)
        requestBundle.putString("playerId", playerId)
        requestBundle.putString("playerLevel", playerLevel)
        requestBundle.putString("playerSign", playerSign)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("sign", sign)
        requestServerBind(activity, GlobalURLConstant.bindHWUrl, UserType.HUAWEI_TYPE, requestBundle, callback)
    }

    /**
     * 请求服务器VK绑定认证
     * @param activity 上下文
     * @param accessToken VK授权Token
     * @param vkUserId VK用户ID
     */
    override fun requestServerForVK(
        activity: Activity,
        accessToken: String?,
        vkUserId: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerForVKBind vkUserId=$vkUserId")
        // VK signs vkUserId but not accessToken; both are sent, the id under the key "vkUid".
        UserInformation.getInstance().thirdPlatform = "vk"
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(vkUserId + uid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle()
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("vkUid", vkUserId)
        requestServerBind(activity, GlobalURLConstant.bindVKUrl, UserType.VK_TYPE, requestBundle, callback)
    }

    /**
     * Picks the unbind endpoint for each listed platform, then suspends until
     * requestServerUnbind's callback resumes the continuation.
     */
    private suspend fun unbind(activity: Activity, userType: UserType): MapServerResponse? {
        return suspendCoroutine { continuation ->
            val url = when (userType) {
                UserType.FACEBOOK_TYPE -> { //Facebook
                    GlobalURLConstant.unBindFBUrl;
                }
                UserType.TWITTER_TYPE ->
                    GlobalURLConstant.unBindTWUrl;
                UserType.GOOGLE_TYPE ->
                    GlobalURLConstant.unBindGPUrl;
                UserType.LINE_TYPE ->
                    GlobalURLConstant.unBindLineUrl;
                UserType.NAVER_TYPE ->
                    GlobalURLConstant.unBindNaverUrl;
                UserType.HUAWEI_TYPE ->
                    GlobalURLConstant.unBindHWUrl;
                UserType.VK_TYPE ->
                    GlobalURLConstant.unBindVKUrl;
                else ->
                    "";
            }
            // The request is signed the same way for every platform, so the URL alone tells the
            // server which binding to remove.
            requestServerUnbind(activity, url, userType, MapResultCallback(continuation))
        }
    }

    /**
     * 请求服务器发送解绑请求回调
     * @param activity 上下文
     * @param url 链接
     * @param userType 第三方绑定类型
     * @param callback 解绑通知回调
     */
    private fun requestServerUnbind(
        activity: Activity,
        url: String,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Builds the unbind request from the shared user and config state; it has no platform
        // tokens and no "type" field.
        LogHelper.i(TAG, "requestServerUnbind")
        val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
        val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = ActivityUtils.getTimestamp()
        val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
        val localUid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        //逻辑服id未传入signature中
        val sign = SignUtils.sign(localUid + loginToken + gameCode + timestamp + secret)
        val requestBundle = Bundle(8)
        requestBundle.putString("timeStamp", timestamp)
        requestBundle.putString("uid", localUid)
        requestBundle.putString("sign", sign)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("gameCode", gameCode)
        // Like requestServerBind, this returns before the request finishes, and the continuation
        // is resumed only through callback.
        GlobalScope.launch(Dispatchers.Main) {
            serverUnbindRequest(activity, url, requestBundle, userType, callback)
        }
    }

    /**
     * 触发器调用Twitter网页绑定认证
     * @param activity 上下文
     * @param callback 绑定结果回调
     */

    private fun twitterWebBind(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // The Twitter agent id is read from app meta-data, while fbWebBind passes a fixed agent
        // string.
        val agentId = ConfigManager.getInstance().getMetaData().getStringData("RiverSDK.DeepLink")
        // webBindParams is recomputed on this access, so the web request carries a fresh timestamp
        // and sign.
        twitterWebLoginImpl.webBind(activity, agentId, GlobalURLConstant.webTWBindUrl, webBindParams, twitterWebBindCallback(activity, callback))
    }

    /**
     * A computed property, not a stored value: every read builds a new Bundle with a new
     * timestamp, so two reads can carry different signs.
     */
    private val webBindParams: Bundle
        /**
         * 用于web登陆绑定请求认证
         * @return Bundle
         */
        private get() {
            val productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
            val gameCode = ConfigManager.getInstance().getSdkConfig().getStringData("GAMECODE")
            val timestamp = ActivityUtils.getTimestamp()
            val secret = ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY")
            val localUid = UserInformation.getInstance().userId
            val loginToken = UserInformation.getInstance().loginToken
            // Same uid, loginToken, gameCode, timestamp and secret order as the unbind sign, with
            // no platform token in front.
            val signContent = localUid + loginToken + gameCode + timestamp + secret
            val webSign = SignUtils.sign(signContent)
            LogHelper.i("baseWebLogin", "getWebBindParams sign = $webSign")
            //请求参数
            val requestBundle = Bundle(8)
            requestBundle.putString("timeStamp", timestamp)
            requestBundle.putString("loginToken", loginToken)
            requestBundle.putString("uid", localUid)
            requestBundle.putString("sign", webSign)
            requestBundle.putString("gameId", productId)
            requestBundle.putString("gameCode", gameCode)
            return requestBundle
        }

    private fun fbWebBind(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // Facebook web bind uses the same webBindParams bundle as Twitter, but its own bind URL
        // and result callback.
        fbWebLoginImpl.webBind(
            activity,
            "riversdkproxy",
            GlobalURLConstant.webFBBindUrl,
            webBindParams,
            fbWebBindCallback(activity, callback)
        )
    }
}
