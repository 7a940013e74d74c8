package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask;
import com.selvinex.stubs.safetynet.SafetyNet;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * {@link DeviceEnviromentDetector}
 * Requests a SafetyNet attestation of this device and reports its verdict to the server.
 */
public class DeviceEnviromentDetector {

    private static final String TAG = "DeviceEnviromentDetector";

    public static void requestSafetyNetAttestationResult(Activity activity, String apiKey) {
        final Context context = activity != null ? activity.getApplicationContext() : RiverSDKApplicationProxy.getContext();
        final byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        SafetyNet.attest(context.getPackageName(), nonce, apiKey, new SafetyNet.Callback() {
            @Override
            public void onSuccess(JSONObject attestation) {
                HashMap<String, Object> properties = new HashMap<>(2);
                // An attestation for another request (nonce not echoed back) is not trusted.
                if (!Base64.encodeToString(nonce, Base64.NO_WRAP).equals(attestation.optString("nonce"))) {
                    properties.put("safetyNetError", "nonce mismatch");
                } else {
                    properties.put("basicIntegrity", attestation.optBoolean("basicIntegrity") ? "1" : "0");
                    properties.put("ctsProfileMatch", attestation.optBoolean("ctsProfileMatch") ? "1" : "0");
                }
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
