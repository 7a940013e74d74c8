// Server stand-in routes for login: guest accounts by device, session (cache) login, third-party and DMM accounts.
package com.selvinex.stubs.server;

import com.selvinex.stubs.dmm.DmmGames;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each login answers the account record (userId, token, loginAccount, userType, binds) with
 * openLoginCache "1", so the client may log in with the session next time.
 */
public final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(GameServer s) {
        ServerState state = s.state();
        s.route("/login/guest", call -> {
            if (!GameServer.checkSign(call, "device", "gameCode", "timeStamp")) {
                return GameServer.fail("sign error");
            }
            String device = call.params.get("device");
            synchronized (state.guests) {
                String userId = state.guests.get(device);
                if (userId == null) {
                    userId = state.newUser("ANYNOMOUS_TYPE").getString("userId");
                    state.guests.put(device, userId);
                }
                return loggedIn(state, userId);
            }
        });
        s.route("/login/cache", call -> {
            if (!GameServer.checkSign(call, "uid", "loginToken", "gameCode", "timeStamp")) {
                return GameServer.fail("sign error");
            }
            String userId = call.params.get("uid");
            if (userId == null || !userId.equals(state.tokens.get(call.params.get("loginToken")))) {
                return GameServer.fail("login expired, please log in again");
            }
            return loggedIn(state, userId);
        });
        s.route("/login/normal", call -> {
            if (!GameServer.checkSign(call, "thirdUserId", "accessToken", "gameCode", "timeStamp")) {
                return GameServer.fail("sign error");
            }
            String thirdUserId = call.params.get("thirdUserId");
            String accessToken = call.params.get("accessToken");
            // The sign-in stand-in issues "<platform user id>.<random>" access tokens.
            if (thirdUserId == null || thirdUserId.isEmpty() || accessToken == null || !accessToken.startsWith(thirdUserId + ".")) {
                return GameServer.fail("platform token rejected");
            }
            return thirdAccount(state, call.params.get("userType"), thirdUserId);
        });
        s.route("/login/dmm", call -> {
            if (!GameServer.checkSign(call, "dmmGamesIdSignature", "dmmUserId", "gameCode", "timeStamp")) {
                return GameServer.fail("sign error");
            }
            String gamesId = call.params.get("dmmUserId");
            if (!DmmGames.verify(gamesId, call.params.get("dmmGamesIdSignature"))) {
                return GameServer.fail("DMM signature rejected");
            }
            return thirdAccount(state, "DMM_TYPE", gamesId);
        });
    }

    /**
     * The account bound to this platform id, created on its first login.
     */
    private static JSONObject thirdAccount(ServerState state, String userType, String thirdUserId) throws JSONException {
        synchronized (state.thirdAccounts) {
            String key = userType + ":" + thirdUserId;
            String userId = state.thirdAccounts.get(key);
            if (userId == null) {
                JSONObject user = state.newUser(userType);
                user.getJSONObject("binds").put(userType, thirdUserId);
                userId = user.getString("userId");
                state.thirdAccounts.put(key, userId);
            }
            return loggedIn(state, userId);
        }
    }

    private static JSONObject loggedIn(ServerState state, String userId) throws JSONException {
        JSONObject user = new JSONObject(state.users.get(userId).toString());
        return GameServer.ok(user.put("openLoginCache", "1"));
    }
}
