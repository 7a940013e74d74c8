package com.lanrato.riversdk.global.resources

/**
 * Lets a game remap the SDK language index to the SDK's locale id (registered at "/blanco/language").
 */
interface LanguageAdapter {
    fun convertSDKLocale(sdkLanguageIndex: Int): Int
}
