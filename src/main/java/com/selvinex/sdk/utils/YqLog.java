package com.selvinex.sdk.utils;

import android.util.Log;

/**
 * The game SDK's logger; the one-argument forms log under the tag "YqSDK".
 */
public class YqLog {
    private static final String TAG = "YqSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
