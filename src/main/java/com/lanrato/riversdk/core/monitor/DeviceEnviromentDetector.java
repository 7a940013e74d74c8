/*
 * Starts an asynchronous SafetyNet attestation. The callback turns the outcome into a small
 * property map and hands it to GlobalEnvReportTask.onlyReportTask: two "1"/"0" flags on success,
 * or the error text on failure.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask;
import com.selvinex.stubs.safetynet.SafetyNet;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * {@link DeviceEnviromentDetector}
 * Requests a SafetyNet attestation of this device and reports its verdict to the server.
 */
public class DeviceEnviromentDetector {

    private static final String TAG = "DeviceEnviromentDetector";

    public static void requestSafetyNetAttestationResult(Activity activity, String apiKey) {
        // The context is resolved before the call, so the callbacks never hold the Activity. With
        // a null activity it falls back to the SDK's application context, which can itself be
        // null.
        final Context context = activity != null ? activity.getApplicationContext() : RiverSDKApplicationProxy.getContext();
        SafetyNet.attest(apiKey, new SafetyNet.Callback() {
            @Override
            public void onSuccess(JSONObject attestation) {
                HashMap<String, Object> properties = new HashMap<>(2);
                // optBoolean yields false for a missing field, so an attestation without
                // basicIntegrity reports "0" instead of failing.
                properties.put("basicIntegrity", attestation.optBoolean("basicIntegrity") ? "1" : "0");
                properties.put("ctsProfileMatch", attestation.optBoolean("ctsProfileMatch") ? "1" : "0");
                new GlobalEnvReportTask().onlyReportTask(context, properties);
            }

            @Override
            public void onFailure(String error) {
                LogHelper.w(TAG, "SafetyNet attestation failed: " + error);
                HashMap<String, Object> properties = new HashMap<>(1);
                properties.put("safetyNetError", error);
                new GlobalEnvReportTask().onlyReportTask(context, properties);
            }
        });
    }
}
