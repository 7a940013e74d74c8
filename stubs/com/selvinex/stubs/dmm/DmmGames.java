// Stand-in for the DMM GAMES platform sign-in (no DMM launcher or DMM account service here).
package com.selvinex.stubs.dmm;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the player in as one DMM games id per install and issues the platform's signature over
 * that id; the game server checks a pair with verify.
 */
public final class DmmGames {

    private static final String PREFS = "dmm_games_standin";
    private static final byte[] ISSUER_KEY = "dmm-games-standin-issuer".getBytes(StandardCharsets.UTF_8);

    private DmmGames() {
    }

    /**
     * @return the DMM games id and its signature
     */
    public static String[] signIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("gamesId", null);
        if (id == null) {
            id = String.valueOf(100000000 + new SecureRandom().nextInt(900000000));
            sp.edit().putString("gamesId", id).apply();
        }
        return new String[]{id, signature(id)};
    }

    public static boolean verify(String gamesId, String signature) {
        return gamesId != null && signature(gamesId).equals(signature);
    }

    private static String signature(String gamesId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ISSUER_KEY, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(gamesId.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
