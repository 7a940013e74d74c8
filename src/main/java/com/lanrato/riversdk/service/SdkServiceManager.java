/*
 * On init, scans the app's manifest meta-data and, for each key carrying the prefix, creates an
 * instance of the class named by its value through the no-argument constructor and registers it
 * with ServiceRouter. The manager is a lazily built singleton through its holder class. An unknown
 * package or absent meta-data ends init without registering anything. A class that cannot be
 * created skips only that entry. Calling init again registers fresh instances that replace the
 * earlier ones under the same paths.
 */
package com.lanrato.riversdk.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.router.ServiceRouter;

/**
 * {@link SdkServiceManager}
 * Registers the game's customisation services with ServiceRouter: each manifest meta-data
 * "RiverSDK.Service.&lt;path&gt;" names the class registered under &lt;path&gt;, e.g. /blanco/brand.
 */
public class SdkServiceManager {

    private static final String TAG = "SdkServiceManager";
    private static final String SERVICE_PREFIX = "RiverSDK.Service.";

    private SdkServiceManager() {
    }

    public static SdkServiceManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SdkServiceManager INSTANCE = new SdkServiceManager();
    }

    public void init(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w(TAG, e);
            return;
        }
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            if (!key.startsWith(SERVICE_PREFIX)) {
                continue;
            }
            String path = key.substring(SERVICE_PREFIX.length());
            try {
                // A value that is not a string makes getString return null and Class.forName
                // throw, which the catch below logs and skips.
                Object service = Class.forName(metaData.getString(key)).newInstance();
                ServiceRouter.getInstance().register(path, service);
            } catch (Exception e) {
                LogHelper.w(TAG, "service " + path + " can't be created: " + e);
            }
        }
    }
}
