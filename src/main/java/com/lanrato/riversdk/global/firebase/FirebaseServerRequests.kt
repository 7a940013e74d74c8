/*
 * Sends the push token upload and the notification click report as suspend calls. Both go through
 * pushRequest, which bridges NetRequestManager's callback into a coroutine and yields true only
 * when the reply's "result" is 1.
 */
package com.lanrato.riversdk.global.firebase

import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.host.ResourceHostProvider
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val PUSH_TOKEN_PATH = "push/uploadToken"
private const val PUSH_CLICK_PATH = "push/reportClick"

/**
 * 上传推送 token；成功后保存该 token（Base64），相同的 token 不再重复上传
 */
suspend fun uploadFirebaseToken(params: Bundle): Boolean {
    val ok = pushRequest(PUSH_TOKEN_PATH, params)
    // Only a successful upload stores the token, so a failed upload leaves the stored value
    // unchanged.
    if (ok) {
        GlobalFirebaseManager.mFirebaseDao.setBase64Token(RiverSDKApplicationProxy.getContext(), params.getString("firebaseToken"))
    }
    return ok
}

/**
 * 上报推送消息被点击
 */
suspend fun reportNotificationClick(sendId: String): Boolean {
    val params = Bundle(4)
    // gameId is the config's PRODUCTID, and userId is the current user's id from UserInformation.
    params.putString("gameId", ConfigManager.getInstance().config.getStringData("PRODUCTID"))
    params.putString("userId", UserInformation.getInstance().userId)
    params.putString("sendId", sendId)
    return pushRequest(PUSH_CLICK_PATH, params)
}

private suspend fun pushRequest(path: String, params: Bundle): Boolean = suspendCoroutine { continuation ->
    val url = ResourceHostProvider.getInstance().buildUrl(7, path)
    NetRequestManager.getInstance().request(RiverSDKApplicationProxy.getContext(), url, RequestEntity.obtain(params), false,
            object : JsonCallback<JSONObject>() {
                override fun callbackError(errorMsg: String?) {
                    LogHelper.w("FirebaseManager", "$path error: $errorMsg")
                    // An error resumes with false, so callers see a failed request and an error in
                    // the same way.
                    continuation.resume(false)
                }

                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.d("FirebaseManager", "$path result: $result")
                    // A null reply, or a result that is missing or other than 1, gives false.
                    continuation.resume(1 == result?.optInt("result"))
                }
            })
}
