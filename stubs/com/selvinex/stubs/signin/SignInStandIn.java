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

/** Signs the device's player in at once; the token "playerId.random" is the stored authorisation until AUTH_DELETE. */
public final class SignInStandIn implements AuthHandler {
    private final SecureRandom random = new SecureRandom();

    @Override
    public void init(Context context, PlatformInfo info, ResultCallback2<Map<String, String>> callback) {
    }

    @Override
    public void auth(Activity activity, PlatformInfo info, int authType, Bundle extras, ResultCallback2<Map<String, String>> callback) {
        String p = info.getPlatform().name();
        SharedPreferences sp = activity.getSharedPreferences("stub_sign_in", Context.MODE_PRIVATE);
        Map<String, String> account = new HashMap<>();
        if (authType == AuthAction.AUTH_DELETE) {
            sp.edit().remove(p + ".token").apply();
        } else {
            // The id and token are made on the device and reused from preferences, and the
            // callback always reports success, whereas the real platform SDKs get tokens from the
            // provider's servers and can report failure or cancellation.
            String userId = sp.getString(p + ".id", p.substring(0, 2).toLowerCase() + Math.abs(random.nextLong() % 1000000000000L));
            String token = sp.getString(p + ".token", userId + "." + Long.toHexString(random.nextLong()));
            sp.edit().putString(p + ".id", userId).putString(p + ".token", token).apply();
            account.put("userId", userId);
            account.put("userName", "Player " + userId);
            account.put("token", token);
            account.put("secret", Integer.toHexString(token.hashCode()));
        }
        if (callback != null) {
            callback.onSuccess(1, account);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void dispose(Context context) {
    }
}
