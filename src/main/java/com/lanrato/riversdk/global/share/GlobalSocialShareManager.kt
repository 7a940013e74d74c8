/*
 * Shares by handing one app's package an ACTION_SEND Intent, and runs the award flow in three
 * steps: fetch share content from the server, share it, then claim the reward. The server steps go
 * through request, which posts to the SDK API and moves to the main thread; a failure at any step
 * stops the chain and gives the caller's callback status 0. facebookShare reuses share with only a
 * link and just logs the outcome.
 */
package com.lanrato.riversdk.global.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.JsonCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.constant.ApiEndpoints
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.host.ResourceHostProvider
import org.json.JSONObject

/**
 * Shares through the chosen app: an ACTION_SEND Intent to its package with the title, the link
 * and the image. An award share takes its title and link from the server, and claims the award
 * for the role once shared.
 */
object GlobalSocialShareManager {
    private const val TAG = "GlobalSocialShareManager"

    /**
     * Sharing goes through the apps themselves, so there is no share SDK to start.
     */
    @JvmStatic
    fun initSocial() {
        // Only logs the package of each SocialType.
        LogHelper.i(TAG, "initSocial: sharing to ${SocialType.values().joinToString { it.packageName }}")
    }

    @JvmStatic
    fun share(activity: Activity, type: SocialType, title: String?, shareUrl: String?, image: Uri?, callback: SDKCallback) {
        // EXTRA_TEXT joins the non-empty values of title and link with a newline, e.g. "Hi" and
        // "L" give "Hi\nL", a null title gives just "L", and both empty give "".
        val intent = Intent(Intent.ACTION_SEND).setPackage(type.packageName)
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, listOf(title, shareUrl).filter { !it.isNullOrEmpty() }.joinToString("\n"))
        if (image != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        // Status 1 means only that the app was started, not that anything was posted;
        // ActivityNotFoundException, raised when no activity in that package takes the Intent,
        // gives status 0.
        try {
            activity.startActivity(intent)
            callback.onResult(1, hashMapOf("socialType" to type.name))
        } catch (e: ActivityNotFoundException) {
            callback.onResult(0, hashMapOf("socialType" to type.name, "msg" to "${type.packageName} is not installed"))
        }
    }

    @JvmStatic
    fun shareAward(activity: Activity, type: SocialType, awardId: String?, image: Uri?, serverId: String?, roleId: String?,
                   roleName: String?, callback: SDKCallback) {
        // The same params go to both the content and the reward endpoint.
        val params = Bundle().apply {
            putString("gameId", ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"))
            putString("loginAccount", UserInformation.getInstance().loginAccount)
            putString("awardId", awardId)
            putString("serverId", serverId)
            putString("roleId", roleId)
            putString("roleName", roleName)
            putString("socialType", type.name)
        }
        // Kakao and Twitter have their own content and reward endpoints; every other SocialType
        // uses the generic pair.
        val (contentPath, rewardPath) = when (type) {
            SocialType.KAKAO_TYPE -> ApiEndpoints.KAKAO_CONTENT_PATH to ApiEndpoints.KAKAO_REWARD_PATH
            SocialType.TWITTER_TYPE -> ApiEndpoints.TWITTER_CONTENT_PATH to ApiEndpoints.TWITTER_REWARD_PATH
            else -> ApiEndpoints.SHARE_CONTENT_PATH to ApiEndpoints.SHARE_REWARD_PATH
        }
        // optString turns a missing title or shareUrl into "", which share then drops from the
        // text.
        request(activity, contentPath, params, callback) { content ->
            share(activity, type, content.optString("title"), content.optString("shareUrl"), image, object : SDKCallback() {
                override fun onResult(statusCode: Int, dataMap: Map<String, String>?) {
                    // A failed share passes its own status and data on and never claims the
                    // reward.
                    if (statusCode != 1) {
                        callback.onResult(statusCode, dataMap)
                        return
                    }
                    // The reward is requested as soon as the share app has started; each key of
                    // its data is copied as a string next to socialType, e.g. {"a":1} gives
                    // {"socialType":"KAKAO_TYPE","a":"1"}, and a socialType key in the data
                    // overwrites the local one.
                    request(activity, rewardPath, params, callback) { reward ->
                        val result = hashMapOf("socialType" to type.name)
                        reward.keys().forEach { result[it] = reward.optString(it) }
                        callback.onResult(1, result)
                    }
                }
            })
        }
    }

    /**
     * Shares the notification's link to Facebook for the role.
     */
    @JvmStatic
    fun facebookShare(activity: Activity, roleId: String?, roleName: String?, roleLevel: String?, serverId: String?, contentUrl: String?) {
        // No title and no image are passed, so the shared text is just contentUrl; the role fields
        // appear only in the log.
        share(activity, SocialType.FACEBOOK_TYPE, null, contentUrl, null, object : SDKCallback() {
            override fun onResult(statusCode: Int, dataMap: Map<String, String>?) {
                LogHelper.i(TAG, "facebookShare role=$roleId ($roleName, level $roleLevel) server=$serverId status=$statusCode")
            }
        })
    }

    /**
     * Posts to the SDK API; a reply with result 1 hands its data on, anything else fails the
     * callback. Both run on the main thread.
     */
    private fun request(activity: Activity, path: String, params: Bundle, callback: SDKCallback, onData: (JSONObject) -> Unit) {
        val url = ResourceHostProvider.getInstance().buildUrl(1, path)
        NetRequestManager.getInstance().request(activity.applicationContext, url, RequestEntity.obtain(params), false,
            object : JsonCallback<JSONObject>() {
                override fun callbackSuccess(result: JSONObject?) {
                    activity.runOnUiThread {
                        // A result of 1 with no "data" object still calls onData with an empty
                        // JSONObject, so the award share runs with an empty title and link.
                        if (result?.optInt("result") == 1) {
                            onData(result.optJSONObject("data") ?: JSONObject())
                        } else {
                            callback.onResult(0, hashMapOf("msg" to (result?.optString("msg") ?: "")))
                        }
                    }
                }

                // Request errors also report status 0 on the main thread, with "" when errorMsg is
                // null.
                override fun callbackError(errorMsg: String?) {
                    activity.runOnUiThread { callback.onResult(0, hashMapOf("msg" to (errorMsg ?: ""))) }
                }
            })
    }
}
