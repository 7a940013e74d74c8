// Stand-in for the install-attribution SDK (no attribution service here): it keeps this device's
// attribution id and reports the install's channel data (organic, installer, first launch).
package com.selvinex.stubs.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Attribution {
    public interface ConversionListener {
        void onConversionData(Map<String, String> data);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("attribution_standin", Context.MODE_PRIVATE);
    }

    public static synchronized String getUid(Context context) {
        SharedPreferences sp = prefs(context);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /** Delivers the channel data on the main thread, as the attribution service does. */
    public static void start(Context context, final ConversionListener listener) {
        SharedPreferences sp = prefs(context);
        boolean firstLaunch = !sp.getBoolean("launched", false);
        sp.edit().putBoolean("launched", true).apply();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        final Map<String, String> data = new HashMap<>();
        data.put("af_status", installer == null ? "Organic" : "Non-organic");
        data.put("media_source", installer == null ? "organic" : installer);
        data.put("is_first_launch", String.valueOf(firstLaunch));
        data.put("af_id", getUid(context));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionData(data));
    }
}
