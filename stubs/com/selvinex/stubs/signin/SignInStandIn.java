// Stand-in for the third-party sign-in SDKs (Facebook, Twitter, Google, Play Games, LINE, Naver, Huawei, VK).
package com.selvinex.stubs.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrato.riversdk.action.AuthAction;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs the device's player in to the platform at once. The player id is made on the first
 * sign-in and kept; the access token is kept as the stored authorisation until it is deleted,
 * and has the form "playerId.random".
 */
public final class SignInStandIn implements AuthHandler {
    private static final String STORE = "stub_sign_in";
    private final SecureRandom random = new SecureRandom();

    @Override
    public void init(Context context, PlatformInfo info, ResultCallback2<Map<String, String>> callback) {
    }

    @Override
    public void auth(Activity activity, PlatformInfo info, int authType, Bundle extras,
                     ResultCallback2<Map<String, String>> callback) {
        String platform = info.getPlatform().name();
        SharedPreferences sp = activity.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        Map<String, String> account = new HashMap<>();
        if (authType == AuthAction.AUTH_DELETE) {
            sp.edit().remove(platform + ".token").remove(platform + ".secret").apply();
            if (callback != null) {
                callback.onSuccess(1, account);
            }
            return;
        }
        String userId = sp.getString(platform + ".id", null);
        if (userId == null) {
            userId = platform.substring(0, 2).toLowerCase() + Math.abs(random.nextLong() % 1000000000000L);
        }
        String token = sp.getString(platform + ".token", null);
        if (token == null) {
            token = userId + "." + Long.toHexString(random.nextLong());
        }
        String secret = sp.getString(platform + ".secret", Long.toHexString(random.nextLong()));
        sp.edit().putString(platform + ".id", userId).putString(platform + ".token", token)
                .putString(platform + ".secret", secret).apply();
        account.put("userId", userId);
        account.put("userName", "Player " + userId);
        account.put("token", token);
        account.put("secret", secret);
        callback.onSuccess(1, account);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void dispose(Context context) {
    }
}
