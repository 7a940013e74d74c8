// Server stand-in routes for third-party bindings: native binds, the web bind pages and unbinds.
package com.selvinex.stubs.server;

import com.lanrato.riversdk.common.encrypt.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** One account per platform and player; another player's account fails with ERROR_CODE 301. */
public final class BindRoutes {
    /** Twitter tokens Twitter no longer accepts: their binds fail with ERROR_CODE 89. */
    public static final Set<String> revokedTwitterTokens = ConcurrentHashMap.newKeySet();

    private BindRoutes() {
    }

    static void register(GameServer s) {
        bind(s, "fb", "FACEBOOK_TYPE", "accessToken", "appId", "businessToken", "accessToken");
        bind(s, "google", "GOOGLE_TYPE", "idToken", "code", "idToken");
        bind(s, "pgs", "GOOGLE_GAME_TYPE", "pgsId", "pgsId");
        bind(s, "tw", "TWITTER_TYPE", "authToken", "authToken", "authSecret");
        bind(s, "line", "LINE_TYPE", "accessToken", "accessToken");
        bind(s, "naver", "NAVER_TYPE", "accessToken", "accessToken");
        bind(s, "huawei", "HUAWEI_TYPE", "playerId", "appId", "ts", "playerId", "playerLevel", "playerSign");
        bind(s, "vk", "VK_TYPE", "vkUid", "vkUid");
        for (String[] web : new String[][]{{"fb", "FACEBOOK_TYPE"}, {"tw", "TWITTER_TYPE"}}) {
            // The page signs the player in to the platform, binds that account and returns the reply to the app.
            s.route("/web/bind/" + web[0] + ".html", call -> {
                JSONObject user = player(s.state(), call);
                return user == null ? GameServer.fail("sign error or login expired")
                        : bindTo(s.state(), user, web[1], "web" + SignUtils.sign(web[1] + user.getString("userId")).substring(0, 12));
            });
        }
    }

    /** Registers /bind/name and, but for Play Games, /unbind/name. */
    private static void bind(GameServer s, String name, String userType, String idField, String... platformFields) {
        if (!name.equals("pgs")) {
            s.route("/unbind/" + name, call -> {
                JSONObject user = player(s.state(), call);
                synchronized (s.state().thirdAccounts) {
                    Object thirdId = user == null ? null : user.getJSONObject("binds").remove(userType);
                    if (thirdId == null) {
                        return GameServer.fail("not bound, sign error or login expired");
                    }
                    s.state().thirdAccounts.remove(userType + ":" + thirdId);
                    return GameServer.ok(new JSONObject(user.toString()));
                }
            });
        }
        s.route("/bind/" + name, call -> {
            JSONObject user = player(s.state(), call, platformFields);
            String value = String.valueOf(call.params.get(idField));
            if (user == null) {
                return GameServer.fail("sign error or login expired");
            }
            return revokedTwitterTokens.contains(value) ? failure("User tokens rejected, invalid or expired.", "89")
                    : bindTo(s.state(), user, userType, value.split("\\.")[0]);
        });
    }

    /** The player of a call signed over its platform fields, uid, loginToken, gameCode and timeStamp; else null. */
    private static JSONObject player(ServerState state, GameServer.Call call, String... platformFields) {
        String[] fields = Arrays.copyOf(platformFields, platformFields.length + 4);
        System.arraycopy(new String[]{"uid", "loginToken", "gameCode", "timeStamp"}, 0, fields, platformFields.length, 4);
        String uid = call.params.get("uid");
        boolean valid = GameServer.checkSign(call, fields) && uid != null && uid.equals(state.tokens.get(call.params.get("loginToken")));
        return valid ? state.users.get(uid) : null;
    }

    private static JSONObject bindTo(ServerState state, JSONObject user, String userType, String thirdId) throws JSONException {
        synchronized (state.thirdAccounts) {
            String userId = user.getString("userId");
            String owner = state.thirdAccounts.get(userType + ":" + thirdId);
            if (owner != null && !owner.equals(userId)) {
                return failure("This account is bound to another player.", "301");
            }
            JSONObject binds = user.getJSONObject("binds");
            state.thirdAccounts.remove(userType + ":" + binds.optString(userType));
            state.thirdAccounts.put(userType + ":" + thirdId, userId);
            binds.put(userType, thirdId);
            return GameServer.ok(new JSONObject(user.toString()));
        }
    }

    private static JSONObject failure(String msg, String errorCode) throws JSONException {
        return GameServer.fail(msg).put("data", new JSONObject().put("ERROR_CODE", errorCode));
    }
}
