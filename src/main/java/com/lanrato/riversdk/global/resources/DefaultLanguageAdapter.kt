package com.lanrato.riversdk.global.resources

/**
 * The SDK language index is already the locale id.
 */
class DefaultLanguageAdapter : LanguageAdapter {
    override fun convertSDKLocale(sdkLanguageIndex: Int): Int = sdkLanguageIndex
}
