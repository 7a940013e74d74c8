/*
 * Sends float view events to the server without waiting for the outcome. Each request starts from
 * roleParams, which holds the game, account, user, server and role ids, then adds its own fields.
 * It then goes through request, which builds the URL and only logs the reply.
 */
package com.lanrato.riversdk.global.floatview.utils

import android.app.Activity
import android.content.Context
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

/**
 * 浮窗相关的网络请求：点击统计与小红点已读上报
 */
object FloatViewNetRequestUtils {

    private const val TAG = "FloatViewNetRequestUtils"
    /**
     * Relative paths that request joins to a host through ResourceHostProvider.buildUrl.
     */
    const val REPORT_CLICK_PATH = "floatView/reportClick"
    const val UNREAD_STATE_PATH = "floatView/setUnreadState"

    /**
     * 上报浮窗的显示或菜单点击
     */
    fun reportClick(context: Context?, ext: String, functionName: String, functionType: String) {
        // ext, functionName and functionType are sent exactly as the caller gives them.
        val params = roleParams()
        params.putString("ext", ext)
        params.putString("functionName", functionName)
        params.putString("functionType", functionType)
        request(context, REPORT_CLICK_PATH, params)
    }

    /**
     * 告知服务器该菜单项的小红点已读
     */
    fun setUnreadState(activity: Activity?, configId: String) {
        val params = roleParams()
        params.putString("configId", configId)
        request(activity, UNREAD_STATE_PATH, params)
    }

    private fun roleParams(): Bundle {
        val user = UserInformation.getInstance()
        // A capacity of 8 fits the five role fields plus the three that reportClick adds;
        // setUnreadState adds one field, for six in all.
        val params = Bundle(8)
        // gameId is the config's PRODUCTID. The other ids are read from UserInformation at call
        // time, so they follow whichever role is current then.
        params.putString("gameId", ConfigManager.getInstance().config.getStringData("PRODUCTID"))
        params.putString("loginAccount", user.loginAccount)
        params.putString("userId", user.userId)
        params.putString("serverId", user.serverId)
        params.putString("roleId", user.roleId)
        return params
    }

    private fun request(context: Context?, path: String, params: Bundle) {
        val url = ResourceHostProvider.getInstance().buildUrl(7, path)
        // With a null context the SDK's application context is used instead, so callers may pass
        // null.
        val appContext = context?.applicationContext ?: RiverSDKApplicationProxy.getContext()
        NetRequestManager.getInstance().request(appContext, url, RequestEntity.obtain(params), false,
                object : JsonCallback<JSONObject>() {
                    override fun callbackError(errorMsg: String?) {
                        LogHelper.w(TAG, "$path error: $errorMsg")
                    }

                    override fun callbackSuccess(result: JSONObject?) {
                        LogHelper.d(TAG, "$path result: $result")
                    }
                })
    }
}
