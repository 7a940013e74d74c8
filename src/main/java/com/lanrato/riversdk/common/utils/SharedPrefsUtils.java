/*
 * Reads and writes values in a named private SharedPreferences file, always opened through the
 * application context; a null context makes reads return the default and writes do nothing.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * {@link SharedPrefsUtils}
 * Reads and writes values in a named SharedPreferences file.
 */
public class SharedPrefsUtils {

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String prefsName, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context, prefsName).getInt(key, defValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        if (context == null) {
            return;
        }
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs(context, prefsName).edit().putInt(key, value).apply();
    }

    /**
     * Writes each entry of the bundle under its own key.
     */
    public static void putBundle(Context context, String prefsName, Bundle data) {
        if (context == null || data == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context, prefsName).edit();
        // Integer values keep their type; every other non-null value, Long or Boolean included, is
        // stored as its toString() text and must be read back as a string; null values are
        // skipped.
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        // All entries go out in one apply(), so they are stored together.
        editor.apply();
    }
}
