package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The SDK's numeric locale ids (1..14, the game's setLanguage values) and how a locale is applied
 * to the app.
 */
public class LocaleHelper {

    /**
     * Index i holds locale id i + 1. An id outside 1..14 gives id 1, English.
     */
    private static final String[] LOCALE_DEFINITIONS = {
            "en-US", "zh-CN", "zh-TW", "ja-JP", "ko-KR", "th-TH", "vi-VN",
            "id-ID", "fr-FR", "de-DE", "es-ES", "pt-BR", "ru-RU", "tr-TR"
    };

    public static Locale toLocale(int localeId) {
        int index = localeId >= 1 && localeId <= LOCALE_DEFINITIONS.length ? localeId - 1 : 0;
        return Locale.forLanguageTag(LOCALE_DEFINITIONS[index]);
    }

    /**
     * Makes the locale the default and updates the app's resources, so strings looked up
     * afterwards come in that language.
     */
    public static void applyLocale(Context appContext, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = appContext.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
