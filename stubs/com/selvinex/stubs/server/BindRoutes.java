// Server stand-in routes for third-party bindings: native binds, the web bind pages and unbinds.
package com.selvinex.stubs.server;

import com.lanrato.riversdk.common.encrypt.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player binds one account per platform; an account bound to another player is refused with
 * ERROR_CODE 301. The platform account id is read from the sign-in token ("id.random") or from the
 * id field the platform sends. Replies carry the player record with its binds.
 */
public final class BindRoutes {
    /**
     * Twitter tokens Twitter no longer accepts: their binds fail with ERROR_CODE 89.
     */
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
        webBind(s, "fb", "FACEBOOK_TYPE");
        webBind(s, "tw", "TWITTER_TYPE");
        String[][] unbinds = {{"fb", "FACEBOOK_TYPE"}, {"tw", "TWITTER_TYPE"}, {"google", "GOOGLE_TYPE"}, {"line", "LINE_TYPE"},
                {"naver", "NAVER_TYPE"}, {"huawei", "HUAWEI_TYPE"}, {"vk", "VK_TYPE"}};
        for (String[] unbind : unbinds) {
            s.route("/unbind/" + unbind[0], call -> {
                JSONObject user = player(s.state(), call);
                if (user == null) {
                    return GameServer.fail("sign error or login expired");
                }
                synchronized (s.state().thirdAccounts) {
                    Object thirdId = user.getJSONObject("binds").remove(unbind[1]);
                    if (thirdId == null) {
                        return GameServer.fail("not bound");
                    }
                    s.state().thirdAccounts.remove(unbind[1] + ":" + thirdId);
                    return GameServer.ok(new JSONObject(user.toString()));
                }
            });
        }
    }

    private static void bind(GameServer s, String name, String userType, String idField, String... platformFields) {
        s.route("/bind/" + name, call -> {
            JSONObject user = player(s.state(), call, platformFields);
            if (user == null) {
                return GameServer.fail("sign error or login expired");
            }
            String value = String.valueOf(call.params.get(idField));
            if ("TWITTER_TYPE".equals(userType) && revokedTwitterTokens.contains(value)) {
                return failure("User tokens rejected, invalid or expired.", "89");
            }
            return bindTo(s.state(), user, userType, value.split("\\.")[0]);
        });
    }

    /**
     * The bind page: the player signs in to the platform on the page, the page binds that account
     * and returns the reply to the app through its agentId:// link.
     */
    private static void webBind(GameServer s, String name, String userType) {
        s.route("/web/bind/" + name + ".html", call -> {
            JSONObject user = player(s.state(), call);
            if (user == null) {
                return GameServer.fail("sign error or login expired");
            }
            return bindTo(s.state(), user, userType, "web" + SignUtils.sign(userType + user.getString("userId")).substring(0, 12));
        });
    }

    /**
     * The player of a call signed over its platform fields, then uid, loginToken, gameCode and
     * timeStamp; null when the sign or the session is wrong.
     */
    private static JSONObject player(ServerState state, GameServer.Call call, String... platformFields) {
        String[] fields = Arrays.copyOf(platformFields, platformFields.length + 4);
        System.arraycopy(new String[]{"uid", "loginToken", "gameCode", "timeStamp"}, 0, fields, platformFields.length, 4);
        String uid = call.params.get("uid");
        if (!GameServer.checkSign(call, fields) || uid == null || !uid.equals(state.tokens.get(call.params.get("loginToken")))) {
            return null;
        }
        return state.users.get(uid);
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
            binds.put(userType, thirdId);
            state.thirdAccounts.put(userType + ":" + thirdId, userId);
            return GameServer.ok(new JSONObject(user.toString()));
        }
    }

    private static JSONObject failure(String msg, String errorCode) throws JSONException {
        return GameServer.fail(msg).put("data", new JSONObject().put("ERROR_CODE", errorCode));
    }
}
