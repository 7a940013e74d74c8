/*
 * Builds the parameters that the overseas web pages are opened with. getPublicParams reads the
 * game ids from the SDK config and adds the language, SDK version and device id. loginParams adds
 * the user's uid, login token, a timestamp and a sign, and purchaseParams adds the order fields on
 * top of those. Each public builder picks a page address and wraps the Bundle in a RequestEntity,
 * except putParams2URL, which turns it into a URL string through GlobalWebViewUtil.
 */
package com.lanrato.riversdk.global.webview.utils

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/**
 * 海外版网页参数：公共参数、登录参数与各网页的参数（"url"为页面地址）
 */
object GlobalWebParamsWrapper {

    fun getPublicParams(): Bundle {
        val config = ConfigManager.getInstance()
        val params = Bundle()
        // Each pair maps an outgoing key to its settings name; for example, "gameId" takes the
        // value stored under PRODUCTID.
        for ((key, name) in listOf("gameId" to "PRODUCTID", "gameCode" to "GAMECODE", "ptCode" to "PTCODE")) {
            params.putString(key, config.getSdkConfig().getStringData(name))
        }
        params.putString("language", UserInformation.getInstance().appLanguage)
        params.putString("sdkVersion", config.getSdkVersionName())
        params.putString("deviceId", config.getUniqueId())
        return params
    }

    /** 公共参数加上用户、登录令牌与签名 */
    private fun loginParams(url: String?): Bundle = getPublicParams().apply {
        val user = UserInformation.getInstance()
        val timeStamp = ActivityUtils.getTimestamp()
        val config = ConfigManager.getInstance().getSdkConfig()
        putString("uid", user.userId)
        putString("loginToken", user.loginToken)
        putString("timeStamp", timeStamp)
        // The sign covers uid, login token, GAMECODE, timestamp and SECRETKEY, joined in that
        // order with no separator, so reordering or dropping a part changes the sign.
        putString("sign", SignUtils.sign(user.userId + user.loginToken + config.getStringData("GAMECODE") + timeStamp + config.getStringData("SECRETKEY")))
        putString("url", url)
    }

    private fun login(url: String?) = RequestEntity.obtain(loginParams(url))

    fun putPublicParams2URL(url: String): String = putParams2URL(url, getPublicParams())

    fun putParams2URL(url: String, params: Bundle?): String {
        // The caller's Bundle is copied, so adding "url" does not change it; a null params gives a
        // Bundle holding only "url".
        val all = Bundle(params ?: Bundle())
        all.putString("url", url)
        return GlobalWebViewUtil.parseMap2URLString(RequestEntity.obtain(all))
    }

    /** 直接登录页面，登录后转到forwardUrl */
    fun getDirLoginParamsMap(url: String): RequestEntity =
        RequestEntity.obtain(loginParams(GlobalURLConstant.web("web/dirLogin.html")).apply { putString("forwardUrl", url) })

    fun getUserCenterMap(url: String?) = login(url)

    /**
     * Without login, the FAQ page gets only the public params and its address, with no uid, token
     * or sign.
     */
    fun getFAQMapWithoutLogin(): RequestEntity =
        RequestEntity.obtain(getPublicParams().apply { putString("url", GlobalURLConstant.getFAQUrl()) })

    fun getFAQMap() = login(GlobalURLConstant.getFAQUrl())

    fun getRechargeParams(context: Context?, bundle: Bundle?) = purchaseParams(GlobalURLConstant.web("web/recharge.html"), bundle)

    fun getSelectRechargeParams(context: Context?, bundle: Bundle?) = purchaseParams(GlobalURLConstant.web("web/selectRecharge.html"), bundle)

    /** 推送消息的页面，地址为bundle的"url" */
    fun getNotificationFunctionMap(context: Context?, bundle: Bundle?) = login(bundle?.getString("url"))

    /** 浮窗菜单的页面，地址为bundle的"url" */
    fun getFloatViewMenuMap(context: Context?, bundle: Bundle?) = login(bundle?.getString("url"))

    fun getWriterUserInfoMap(context: Context?) = login(GlobalURLConstant.web("web/writeUserInfo.html"))

    /** 登录参数加上"purchase_info"的订单信息 */
    private fun purchaseParams(url: String, bundle: Bundle?) = RequestEntity.obtain(loginParams(url).apply {
        (bundle?.getSerializable("purchase_info") as? PurchaseInfo)?.let {
            // This runs only when bundle holds a PurchaseInfo under "purchase_info"; otherwise the
            // page receives just the login params.
            putString("productId", it.productId)
            putString("cpOrderId", it.cpOrderId)
            putString("serverId", it.serverId)
            putString("roleId", it.roleId)
            putString("tagMoney", it.tagMoney)
        }
    })
}
