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
import com.lanrato.riversdk.host.ResourceHostProvider

/**
 * 海外版网页参数：公共参数、登录参数，以及每种网页的地址与参数（"url"为页面地址）
 */
object GlobalWebParamsWrapper {
    private const val WEB_HOST = 2

    /**
     * 公共参数：游戏、语言与设备
     */
    fun getPublicParams(): Bundle {
        val configManager = ConfigManager.getInstance()
        val config = configManager.getSdkConfig()
        val params = Bundle()
        params.putString("gameId", config.getStringData("PRODUCTID"))
        params.putString("gameCode", config.getStringData("GAMECODE"))
        params.putString("ptCode", config.getStringData("PTCODE"))
        params.putString("language", UserInformation.getInstance().appLanguage)
        params.putString("sdkVersion", configManager.getSdkVersionName())
        params.putString("deviceId", configManager.getUniqueId())
        return params
    }

    /**
     * 登录参数：公共参数加上用户、登录令牌与签名
     */
    private fun getLoginParams(url: String?): Bundle {
        val params = getPublicParams()
        val user = UserInformation.getInstance()
        val timeStamp = ActivityUtils.getTimestamp()
        val config = ConfigManager.getInstance().getSdkConfig()
        params.putString("uid", user.userId)
        params.putString("loginToken", user.loginToken)
        params.putString("timeStamp", timeStamp)
        params.putString("sign", SignUtils.sign(user.userId + user.loginToken + config.getStringData("GAMECODE")
                + timeStamp + config.getStringData("SECRETKEY")))
        params.putString("url", url)
        return params
    }

    private fun page(path: String) = ResourceHostProvider.getInstance().buildUrl(WEB_HOST, path)

    fun putPublicParams2URL(url: String): String = putParams2URL(url, getPublicParams())

    fun putParams2URL(url: String, params: Bundle?): String {
        val all = if (params == null) Bundle() else Bundle(params)
        all.putString("url", url)
        return GlobalWebViewUtil.parseMap2URLString(RequestEntity.obtain(all))
    }

    /**
     * 直接登录页面，登录后跳转到forwardUrl
     */
    fun getDirLoginParamsMap(url: String): RequestEntity {
        val params = getLoginParams(page("web/dirLogin.html"))
        params.putString("forwardUrl", url)
        return RequestEntity.obtain(params)
    }

    fun getUserCenterMap(url: String?): RequestEntity = RequestEntity.obtain(getLoginParams(url))

    fun getFAQMapWithoutLogin(): RequestEntity {
        val params = getPublicParams()
        params.putString("url", GlobalURLConstant.getFAQUrl())
        return RequestEntity.obtain(params)
    }

    fun getFAQMap(): RequestEntity = RequestEntity.obtain(getLoginParams(GlobalURLConstant.getFAQUrl()))

    fun getRechargeParams(context: Context?, bundle: Bundle?): RequestEntity =
        purchaseParams(page("web/recharge.html"), bundle)

    fun getSelectRechargeParams(context: Context?, bundle: Bundle?): RequestEntity =
        purchaseParams(page("web/selectRecharge.html"), bundle)

    /**
     * 推送消息的页面，地址在bundle的"url"中
     */
    fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): RequestEntity =
        RequestEntity.obtain(getLoginParams(bundle?.getString("url")))

    /**
     * 浮窗菜单的页面，地址在bundle的"url"中
     */
    fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): RequestEntity =
        RequestEntity.obtain(getLoginParams(bundle?.getString("url")))

    fun getWriterUserInfoMap(context: Context?): RequestEntity =
        RequestEntity.obtain(getLoginParams(page("web/writeUserInfo.html")))

    /**
     * 充值页面：登录参数加上"purchase_info"的订单信息
     */
    private fun purchaseParams(url: String, bundle: Bundle?): RequestEntity {
        val params = getLoginParams(url)
        (bundle?.getSerializable("purchase_info") as? PurchaseInfo)?.let {
            params.putString("productId", it.productId)
            params.putString("cpOrderId", it.cpOrderId)
            params.putString("serverId", it.serverId)
            params.putString("roleId", it.roleId)
            params.putString("tagMoney", it.tagMoney)
            params.putString("tagCurrency", it.tagCurrency)
        }
        return RequestEntity.obtain(params)
    }
}
