// Server stand-in routes for roles: enter-server and create-character reports, the custom dialog
// config and its show report, and the award share (content and reward) of a role.
package com.selvinex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Roles are kept in ServerState.roles (userId -> the last role reported). The dialog config is one
 * JSON object that a test may change before a role asks for it.
 */
public final class RoleRoutes {

    /** What "/sdkDialog/getInfo" answers to a reported role. */
    public static final JSONObject DIALOG_CONFIG = new JSONObject();

    static {
        try {
            DIALOG_CONFIG.put("showDelay", 1500)
                    .put("dialogParams", new JSONObject().put("title", "Notice").put("content", "Welcome back!")
                            .put("btnText", "Details").put("link", "http://127.0.0.1:" + GameServer.PORT + "/web/notice.html")
                            .put("openInBrowser", "0"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private RoleRoutes() {
    }

    static void register(GameServer s) {
        s.route("/role/reportServer", call -> {
            String userId = call.params.get("uid");
            if (!GameServer.checkSign(call, "loginName", "uid", "gameCode", "timeStamp") || !s.state().users.containsKey(userId)) {
                return GameServer.fail("bad sign or unknown user");
            }
            JSONObject role = new JSONObject();
            for (String key : new String[]{"roleId", "roleName", "roleLevel", "vipLevel", "diamonds", "castleLevel"}) {
                role.put(key, call.params.get(key));
            }
            s.state().roles.put(userId, role.put("serverId", call.params.get("gameServerId")));
            return GameServer.ok(new JSONObject().put("function_info", FloatRoutes.functionInfoFor(userId)));
        });
        s.route("/role/createCharacter", call -> {
            String userId = call.params.get("uid");
            if (!GameServer.checkSign(call, "loginName", "uid", "gameCode", "timeStamp") || !s.state().users.containsKey(userId)) {
                return GameServer.fail("bad sign or unknown user");
            }
            s.state().roles.put(userId, new JSONObject().put("serverId", call.params.get("gameServerId"))
                    .put("roleId", call.params.get("roleId")).put("roleName", call.params.get("roleName")));
            return GameServer.ok(new JSONObject());
        });
        s.route("/sdkDialog/getInfo", call -> {
            JSONObject role = roleOf(s, call);
            return role == null ? GameServer.fail("no such role") : GameServer.ok(DIALOG_CONFIG);
        });
        s.route("/sdkDialog/showCallback", call -> {
            JSONObject role = roleOf(s, call);
            if (role == null) {
                return GameServer.fail("no such role");
            }
            synchronized (role) {
                role.put("dialogShown", role.optInt("dialogShown") + 1);
            }
            return GameServer.ok(new JSONObject());
        });
        for (String path : new String[]{"/ingame/get_share_content", "/ingame/get_kakao_content", "/ingame/get_twitter_content"}) {
            s.route(path, call -> {
                String awardId = call.params.get("awardId");
                if (roleOf(s, call) == null || awardId == null || awardId.isEmpty()) {
                    return GameServer.fail("no such role or award");
                }
                return GameServer.ok(new JSONObject().put("title", "Join " + call.params.get("roleName") + " and win award " + awardId)
                        .put("shareUrl", "http://127.0.0.1:" + GameServer.PORT + "/share/" + awardId + "?serverId=" + call.params.get("serverId")));
            });
        }
        for (String path : new String[]{"/ingame/get_share_reward", "/ingame/get_kakao_reward", "/ingame/get_twitter_reward"}) {
            s.route(path, call -> {
                JSONObject role = roleOf(s, call);
                String awardId = call.params.get("awardId");
                if (role == null) {
                    return GameServer.fail("no such role");
                }
                synchronized (role) {
                    JSONArray awards = role.optJSONArray("awards");
                    for (int i = 0; awards != null && i < awards.length(); i++) {
                        if (awards.getString(i).equals(awardId)) {
                            return GameServer.fail("award already received");
                        }
                    }
                    role.put("awards", (awards == null ? new JSONArray() : awards).put(awardId));
                }
                return GameServer.ok(new JSONObject().put("awardId", awardId).put("roleId", call.params.get("roleId")));
            });
        }
    }

    /** The reported role of the call's loginAccount when its roleId and serverId match, else null. */
    private static JSONObject roleOf(GameServer s, GameServer.Call call) {
        synchronized (s.state().users) {
            for (JSONObject user : s.state().users.values()) {
                if (user.optString("loginAccount").equals(call.params.get("loginAccount"))) {
                    JSONObject role = s.state().roles.get(user.optString("userId"));
                    boolean same = role != null && role.optString("roleId").equals(call.params.get("roleId"))
                            && role.optString("serverId").equals(call.params.get("serverId"));
                    return same ? role : null;
                }
            }
        }
        return null;
    }
}
