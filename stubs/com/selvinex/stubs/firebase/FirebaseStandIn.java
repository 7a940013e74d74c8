// Stand-in for Firebase Cloud Messaging and Firebase Analytics consent (no Firebase project or Play services here).
package com.selvinex.stubs.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one registration token per install (like FirebaseMessaging.getToken), delivers it
 * asynchronously on the main thread, and keeps the analytics consent settings it is given.
 */
public final class FirebaseStandIn {

    public interface TokenListener {
        void onToken(String token);
    }

    private static final String SP_NAME = "firebase_standin";
    private static final String KEY_TOKEN = "token";
    private static final Map<String, Boolean> consent = new HashMap<>();

    private FirebaseStandIn() {
    }

    public static void getToken(Context context, TokenListener listener) {
        String token = currentToken(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(() -> listener.onToken(token));
    }

    public static synchronized void setConsent(Map<String, Boolean> settings) {
        consent.putAll(settings);
    }

    private static synchronized String currentToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime());
            sp.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

}
