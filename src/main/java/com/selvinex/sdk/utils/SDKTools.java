package com.selvinex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public class SDKTools {

    /**
     * The manifest's application meta-data value under key, as text; null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            YqLog.e("getMetaData " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Whether the device is set to the China region: the system configuration, which the SDK
     * language set on the app's resources does not change.
     */
    public static boolean isCn(Context context) {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return Locale.CHINA.getCountry().equals(locale.getCountry());
    }

    /**
     * Creates className through its constructor that takes an Activity; null when the class is
     * missing or cannot be created.
     */
    public static Object newInstance(String className, Activity activity) {
        try {
            return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            YqLog.e("newInstance " + className + ": " + e);
            return null;
        }
    }
}
