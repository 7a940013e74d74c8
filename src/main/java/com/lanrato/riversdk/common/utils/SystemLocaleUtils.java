package com.lanrato.riversdk.common.utils;

import java.util.Locale;

/**
 * {@link SystemLocaleUtils}
 * The device locale's language ("zh") and country ("CN", may be "").
 */
public class SystemLocaleUtils {

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }
}
