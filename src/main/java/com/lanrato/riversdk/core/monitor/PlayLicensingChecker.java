/*
 * Keeps one instance bound to the application context. On checkAccess it asks LicenseServer about
 * this package, passing a freshly drawn random long. Only the dontAllow callback is handled: it
 * logs the reason and sends it through GlobalEnvReportTask.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask;
import com.selvinex.stubs.licensing.LicenseServer;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * {@link PlayLicensingChecker}
 * Asks the Play licensing service whether this install is licensed. A refusal is reported to the
 * server through the environment report; nothing here grants access.
 */
public class PlayLicensingChecker {

    private static final String TAG = "PlayLicensingChecker";
    private static volatile PlayLicensingChecker instance;
    private final Context context;

    private PlayLicensingChecker(Context context) {
        // Keeps only the application context, so the Activity passed to the first getInstance call
        // is not retained; later calls ignore their context argument entirely.
        this.context = context.getApplicationContext();
    }

    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    public void checkAccess() {
        // Every call draws its own random long from a new SecureRandom, so no value is carried
        // over from an earlier check.
        LicenseServer.checkAccess(context.getPackageName(), new SecureRandom().nextLong(), new LicenseServer.Callback() {
            @Override
            public void dontAllow(int reason) {
                LogHelper.w(TAG, "license check refused, reason=" + reason);
                HashMap<String, Object> properties = new HashMap<>(2);
                properties.put("licenseCheck", "dontAllow");
                // The reason goes in as an Integer, unlike the string values stored beside it.
                properties.put("licenseReason", reason);
                new GlobalEnvReportTask().onlyReportTask(context, properties);
            }
        });
    }
}
