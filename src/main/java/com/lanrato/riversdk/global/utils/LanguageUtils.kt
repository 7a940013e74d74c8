/*
 * Sets the app language string and the system locale for the SDK. initSDKLocale tries locale
 * sources in order: first a cached locale id, then a numeric language index from the SDK
 * configuration converted through the routed language adapter, and finally the device language.
 * Each path ends in configAppLanguage, which stores either the matching SDKLanguage language or
 * en-US in UserInformation.
 */
package com.lanrato.riversdk.global.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.SystemLocaleUtils
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.util.LocaleHelper
import com.lanrato.riversdk.global.model.SDKLanguage

object LanguageUtils {
    const val defaultLanguage = "en-US"
    private const val TAG = "LanguageUtils"

    /**
     * description:设置App多语言
     * 根据language，country从多语言配置来设置App的语言，
     * 如果配置不在多语言配置里，使用默认的多语言配置
     */
    fun configAppLanguage(language: String, country: String) {
        LogHelper.d(TAG, "configAppLanguage language=$language country=$country")
        // A null result means the language and country pair is not a supported language, so the
        // default en-US is stored instead.
        val resultLocale = SDKLanguage.fromLanguage(language, country)
        resultLocale?.run {
            UserInformation.getInstance().setAppLanguage(resultLocale.language)
        } ?: UserInformation.getInstance().setAppLanguage(LanguageUtils.defaultLanguage)
    }

    /**
     * Joins the system language and country with a hyphen; for example, zh and CN give zh-CN.
     */
    fun getSystemLan(): String {
        return SystemLocaleUtils.getSystemLanguage() + "-" + SystemLocaleUtils.getSystemCountry()
    }

    /**
     * description:设置SDK的多语言配置
     */
    fun initSDKLocale(context: Context) {
        val mUserInfo = UserInformation.getInstance()
        // 1.先从缓存中读取多语言配置信息
        val localeId = mUserInfo.appLocale
        // A value of zero means no locale id has been cached yet, so the configuration is
        // consulted.
        if (localeId != 0) {
            val locale = LocaleHelper.toLocale(localeId)
            // 更新系统的语言
            LocaleHelper.applyLocale(context.applicationContext, locale)
            // App的语言
            val language = locale.language
            val country = locale.country
            configAppLanguage(language, country)
            return
        }

        // 如果本地语言信息不存在，使用SDK配置中的
        val userInfo = ConfigManager.getInstance().getUserInformation(context)
        val sdkLanguage = userInfo.appLanguage
        // Only a numeric value is treated as a language index. Any other value falls through to
        // the device locale.
        if (StringUtils.isNumeric(sdkLanguage)) {
            val languageIndex = sdkLanguage.toInt()
            val languageIndexNew =
                RouterUtils.getLanguageAdapter().convertSDKLocale(languageIndex)
            val locale = LocaleHelper.toLocale(languageIndexNew)
            // 更新app的LocaleDefinitions
            mUserInfo.setAppLocale(languageIndexNew)
            // 更新系统的语言
            LocaleHelper.applyLocale(context.applicationContext, locale)
            // App的语言
            val language = locale.language
            val country = locale.country
            configAppLanguage(language, country)
        } else {
            // 如果SDK配置中的语言不是数字，就使用手机的语言
            val language = SystemLocaleUtils.getSystemLanguage()
            val country = SystemLocaleUtils.getSystemCountry()
            configAppLanguage(language, country)
        }
    }
}
