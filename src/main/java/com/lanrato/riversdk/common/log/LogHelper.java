/*
 * Forwards debug, info, warning and error messages to android.util.Log under the caller's tag; one
 * warning overload logs a Throwable instead of text.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * {@link LogHelper}
 * The RiverSDK logger, a thin wrapper over android.util.Log.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null"; the other text methods do
        // the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
