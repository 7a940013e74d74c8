/*
 * Looks up customisable SDK components through ServiceRouter by fixed route paths. If a route
 * gives no service, or a service of the wrong type, a new built-in default implementation is
 * returned in its place.
 */
package com.lanrato.riversdk.global.utils

import com.lanrato.riversdk.router.ServiceRouter
import com.lanrato.riversdk.global.resources.BrandAdapter
import com.lanrato.riversdk.global.resources.DefaultBrandAdapter
import com.lanrato.riversdk.global.resources.DefaultLanguageAdapter
import com.lanrato.riversdk.global.resources.DefaultPrivacyDialogProvider
import com.lanrato.riversdk.global.resources.DefaultUIAdapter
import com.lanrato.riversdk.global.resources.LanguageAdapter
import com.lanrato.riversdk.global.resources.PrivacyDialogProvider
import com.lanrato.riversdk.global.resources.UIAdapter

object RouterUtils {

    const val BRAND_PATH = "/blanco/brand"
    const val PRIVACY_DIALOG_PATH = "/blanco/privacyDialog"
    const val LANGUAGE_PATH = "/blanco/language"
    const val UI_PATH = "/blanco/ui"

    fun getBrandAdapter(): BrandAdapter {
        // The as? cast yields null for both a missing service and a mismatched type. The elvis
        // then creates a fresh DefaultBrandAdapter on each such call, and the other getters follow
        // the same pattern.
        return ServiceRouter.getInstance().route(BRAND_PATH).service as? BrandAdapter
            ?: DefaultBrandAdapter()
    }

    fun getUIAdapter(): UIAdapter {
        return ServiceRouter.getInstance().route(UI_PATH).service as? UIAdapter
            ?: DefaultUIAdapter()
    }

    /**
     * 获取隐私协议框定制的Provider
     */
    fun getPrivacyDialogProvider(): PrivacyDialogProvider {
        return ServiceRouter.getInstance().route(PRIVACY_DIALOG_PATH).service
                as? PrivacyDialogProvider
            ?: DefaultPrivacyDialogProvider()
    }


    /**
     * LanguageUtils.initSDKLocale uses this adapter to convert a numeric SDK language index into a
     * locale id.
     */
    fun getLanguageAdapter(): LanguageAdapter {
        return ServiceRouter.getInstance().route(LANGUAGE_PATH).service as? LanguageAdapter
            ?: DefaultLanguageAdapter()
    }
}
