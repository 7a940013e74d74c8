package com.lanrato.riversdk.common.utils;

/**
 * {@link StringUtils}
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True only for a non-empty run of ASCII digits, so toInt() may follow.
     */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Dumps an object as JSON for logging.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            return GsonProvider.getGson().toJson(obj);
        } catch (Exception e) {
            return obj.toString();
        }
    }

    public static String toSafeString(Object o) {
        return String.valueOf(o);
    }
}
