/*
 * Holds SDK-level helpers. On first use, the object registers hint texts for three error codes in
 * the shared ErrorMessages map. getLocalFAQAssetPath builds the path of the bundled FAQ page from
 * the stored GAMECODE and the current app language.
 */
package com.lanrato.riversdk.global.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AssetUtils
import com.lanrato.riversdk.core.constant.ErrorMessages
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.UserInformation

/**
 * description:
 * 包含SDK自有的方法
 */
object GlobalSDKUtils {

    private const val TAG = "GlobalSDKUtils"

    /**
     * This runs once, when the object is first accessed, so the hints exist only after some member
     * of GlobalSDKUtils has been used.
     */
    init {
        updateSDKGuideInfos()
    }

    private fun updateSDKGuideInfos() {
        ErrorMessages.messages[-900111] =
            "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配"
        ErrorMessages.messages[-900101] =
            "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事"
        ErrorMessages.messages[-900200] =
            "请检查手机是否装有谷歌框架"
    }


    /**
     * 检查assets中有没有拼好的“faq/{游戏CODE}/{App语言}/index.html”
     * 如果有：返回"faq/{游戏CODE}/{App语言}/index.html"
     * 如果没有：返回"faq/{游戏CODE}/en-US/index.html"
     */
    fun getLocalFAQAssetPath(context: Context): String {
        val gamecode = ConfigManager.getInstance().getStorage().getStringData("GAMECODE")
        val appLanguage = UserInformation.getInstance().appLanguage
        val assetPath = StringBuilder().apply {
            append("faq").append("/").append(gamecode).append("/").append(appLanguage)
                .append("/index.html")
        }

        // If the language-specific page is missing, the builder is reset and rebuilt with the
        // defaultLanguage folder. For example, game code G1 with language fr-FR and no
        // faq/G1/fr-FR/index.html gives faq/G1/en-US/index.html.
        if (!AssetUtils.assetExists(context, assetPath.toString())) {
            assetPath.setLength(0) // 清空StringBuilder的内容
            assetPath.apply {
                append("faq").append("/").append(gamecode).append("/")
                    .append(LanguageUtils.defaultLanguage).append("/index.html")
            }
        }
        LogHelper.i(TAG, "assetPath=$assetPath")
        return assetPath.toString()
    }



}
