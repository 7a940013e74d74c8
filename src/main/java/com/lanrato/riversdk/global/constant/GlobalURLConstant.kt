/*
 * Maps each global SDK endpoint and web page to a URL by passing a relative path and a host key to
 * ResourceHostProvider. Server endpoints go through api() with API_HOST, and HTML pages go through
 * web() with WEB_HOST; web() is internal so that other classes in the module can build pages the
 * same way. The values are getters and plain functions rather than stored strings, so a host
 * change shows up in the next URL read.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.host.ResourceHostProvider

/**
 * The global SDK's endpoints and web pages, built on the configured hosts at each read.
 */
object GlobalURLConstant {

    /**
     * Keys passed to ResourceHostProvider.buildUrl to pick the host kind; which host each key maps
     * to is decided there.
     */
    private const val API_HOST = 1
    private const val WEB_HOST = 2

    private fun api(path: String) = ResourceHostProvider.getInstance().buildUrl(API_HOST, path)

    internal fun web(path: String) = ResourceHostProvider.getInstance().buildUrl(WEB_HOST, path)

    @JvmStatic val bindFBUrl get() = api("bind/fb")
    @JvmStatic val bindGPUrl get() = api("bind/google")
    @JvmStatic val bindPGSUrl get() = api("bind/pgs")
    @JvmStatic val bindTWUrl get() = api("bind/tw")
    @JvmStatic val bindLineUrl get() = api("bind/line")
    @JvmStatic val bindNaverUrl get() = api("bind/naver")
    @JvmStatic val bindHWUrl get() = api("bind/huawei")
    @JvmStatic val bindVKUrl get() = api("bind/vk")
    @JvmStatic val unBindFBUrl get() = api("unbind/fb")
    @JvmStatic val unBindTWUrl get() = api("unbind/tw")
    @JvmStatic val unBindGPUrl get() = api("unbind/google")
    @JvmStatic val unBindLineUrl get() = api("unbind/line")
    @JvmStatic val unBindNaverUrl get() = api("unbind/naver")
    @JvmStatic val unBindHWUrl get() = api("unbind/huawei")
    @JvmStatic val unBindVKUrl get() = api("unbind/vk")
    @JvmStatic val reportServerUrl get() = api("role/reportServer")
    @JvmStatic val reportCreateCharacterUrl get() = api("role/createCharacter")
    @JvmStatic val webViewPullUrl get() = api("webview/pull")
    @JvmStatic val webTWBindUrl get() = web("web/bind/tw.html")
    @JvmStatic val webFBBindUrl get() = web("web/bind/fb.html")

    /**
     * These are functions rather than properties, but each call builds the URL the same way.
     */
    @JvmStatic fun getSdkStartupUrl(): String = api("sdk/startup")
    @JvmStatic fun getGuestLoginUrl(): String = api("login/guest")
    @JvmStatic fun getNormalLoginUrl(): String = api("login/normal")
    @JvmStatic fun getCacheLoginUrl(): String = api("login/cache")
    @JvmStatic fun getDMMLoginUrl(): String = api("login/dmm")

    @JvmStatic fun getUserCenterUrl(): String = web("web/userCenter.html")
    @JvmStatic fun getFindPwdUrl(): String = web("web/findPwd.html")
    @JvmStatic fun getPrivacyUrl(): String = web("web/privacy.html")
    @JvmStatic fun getServicesUrl(): String = web("web/services.html")
    @JvmStatic fun getDMAServicesUrl(): String = web("web/dma.html")
    @JvmStatic fun getInstallServiceUrl(): String = web("web/install.html")
    @JvmStatic fun getVGMPrivacyUrl(): String? = web("web/vgm/privacy.html")
    @JvmStatic fun getVGMServicesUrl(): String? = web("web/vgm/services.html")
    @JvmStatic fun getFAQUrl(): String = web("web/faq.html")
}
