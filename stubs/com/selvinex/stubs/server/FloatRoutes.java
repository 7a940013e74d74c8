// Server stand-in routes for the float view: the menu a user gets after entering a server, click reports, read marks.
package com.selvinex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each user's menu has two entries; an entry's red point stays "1" until the user's client reports it read
 * (the read config ids are kept in the user record under "floatRead").
 */
public final class FloatRoutes {

    private FloatRoutes() {
    }

    static void register(GameServer s) {
        s.route("/floatView/reportClick", call -> {
            if (isEmpty(call.params.get("functionName")) || isEmpty(call.params.get("functionType"))) {
                return GameServer.fail("functionName and functionType are required");
            }
            return GameServer.ok(new JSONObject());
        });
        s.route("/floatView/setUnreadState", call -> {
            JSONObject user = s.state().users.get(call.params.get("userId"));
            String configId = call.params.get("configId");
            if (user == null || isEmpty(configId)) {
                return GameServer.fail("unknown user or empty configId");
            }
            synchronized (user) {
                JSONObject read = user.optJSONObject("floatRead");
                user.put("floatRead", (read == null ? new JSONObject() : read).put(configId, true));
            }
            return GameServer.ok(new JSONObject());
        });
    }

    /** The reply envelope of the float menu for this user, its "data" being the menu JSON as a string. */
    public static JSONObject functionInfoFor(String userId) {
        JSONObject user = GameServer.start().state().users.get(userId);
        JSONObject read = user == null ? null : user.optJSONObject("floatRead");
        String base = "http://127.0.0.1:" + GameServer.PORT + "/";
        try {
            JSONArray items = new JSONArray()
                    .put(item(read, "101", "User Center", "user_center", "webview", base + "web/userCenter.html"))
                    .put(item(read, "102", "Community", "community", "browser", base + "web/community.html"));
            JSONObject info = new JSONObject().put("sdk_state", "1").put("sdk_url", base + "web/helper.html")
                    .put("function_lists", items);
            return new JSONObject().put("result", 1).put("msg", "").put("code", 0).put("data", info.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject item(JSONObject read, String configId, String name, String type, String open, String link)
            throws JSONException {
        boolean isRead = read != null && read.optBoolean(configId);
        return new JSONObject().put("FUNCTION_CONFIG_ID", configId).put("FUNCTION_NAME", name)
                .put("FUNCTION_TYPE", type).put("FUNCTION_OPEN", open).put("FORWARD_LINK", link)
                .put("HAS_RED_POINT", isRead ? "0" : "1");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
