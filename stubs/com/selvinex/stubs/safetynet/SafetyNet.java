// Stand-in for Google SafetyNet attestation: judges this device from its build properties.
package com.selvinex.stubs.safetynet;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public final class SafetyNet {

    public interface Callback {
        void onSuccess(JSONObject attestation);

        void onFailure(String error);
    }

    private SafetyNet() {
    }

    /**
     * Answers with the attestation verdict: basicIntegrity (no su binary, release keys) and
     * ctsProfileMatch (also not an emulator). An empty API key is refused, as the real service does.
     */
    public static void attest(String apiKey, Callback callback) {
        if (TextUtils.isEmpty(apiKey)) {
            callback.onFailure("API key is empty");
            return;
        }
        boolean basic = !hasSuBinary() && (Build.TAGS == null || !Build.TAGS.contains("test-keys"));
        boolean emulator = String.valueOf(Build.FINGERPRINT).contains("generic")
                || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
        try {
            JSONObject result = new JSONObject();
            result.put("basicIntegrity", basic);
            result.put("ctsProfileMatch", basic && !emulator);
            callback.onSuccess(result);
        } catch (JSONException e) {
            callback.onFailure(e.toString());
        }
    }

    private static boolean hasSuBinary() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
