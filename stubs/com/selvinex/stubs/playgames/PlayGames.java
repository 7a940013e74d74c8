// Stand-in for Google Play Games Services sign-in: one local player per app install.
package com.selvinex.stubs.playgames;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class PlayGames {

    private static final String STORE = "stub_play_games";

    public interface Callback {
        void onSignedIn(String playerId);

        void onFailed(String error);
    }

    private PlayGames() {
    }

    /**
     * Signs in with the given app id. The player id is made on the first sign-in and kept, so the
     * same install always gets the same player.
     */
    public static void signIn(Context context, String appId, Callback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onFailed("Play Games app id is not configured");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String playerId = sp.getString("playerId", null);
        if (playerId == null) {
            playerId = "g" + Math.abs(new Random().nextLong() % 100000000000L);
            sp.edit().putString("playerId", playerId).apply();
        }
        callback.onSignedIn(playerId);
    }
}
