package com.lanrato.riversdk.global.model

/**
 * The app languages the SDK supports, each with its tag (the FAQ asset folders use it).
 */
enum class SDKLanguage(val language: String) {
    EN_US("en-US"), ZH_CN("zh-CN"), ZH_TW("zh-TW"), JA_JP("ja-JP"), KO_KR("ko-KR"), TH_TH("th-TH"), VI_VN("vi-VN"),
    ID_ID("id-ID"), FR_FR("fr-FR"), DE_DE("de-DE"), ES_ES("es-ES"), PT_BR("pt-BR"), RU_RU("ru-RU"), TR_TR("tr-TR");

    companion object {
        /**
         * The entry for this language and country pair, null when the pair is not supported.
         */
        @JvmStatic
        fun fromLanguage(language: String, country: String): SDKLanguage? =
            values().firstOrNull { it.language.equals("$language-$country", true) }
    }
}
