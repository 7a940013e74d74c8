package com.lanrato.riversdk.common.utils;

import android.app.Activity;

import java.util.UUID;

/**
 * {@link ActivityUtils}
 * Activity state checks and the time and seed values that requests carry.
 */
public class ActivityUtils {

    /**
     * True only for a non-null activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    /**
     * The current time in seconds, as sent in "timeStamp".
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * A fresh random seed for each request's AES key.
     */
    public static String getKeySeed() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
