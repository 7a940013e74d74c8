// Server stand-in routes for push notifications: a user's Firebase token upload and notification-click reports.
package com.selvinex.stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The token arrives Base64-encoded and is kept, decoded, in the user record under "firebaseToken"
 * (with "isPushSettingOpened"); a click report needs the message's sendId.
 */
public final class PushRoutes {

    private PushRoutes() {
    }

    static void register(GameServer s) {
        s.route("/push/uploadToken", call -> {
            JSONObject user = s.state().users.get(call.params.get("userId"));
            String token = call.params.get("firebaseToken");
            if (user == null || token == null || token.trim().isEmpty()) {
                return GameServer.fail("unknown user or empty firebaseToken");
            }
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode(token.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return GameServer.fail("firebaseToken is not Base64");
            }
            synchronized (user) {
                user.put("firebaseToken", decoded);
                user.put("isPushSettingOpened", call.params.get("isPushSettingOpened"));
            }
            return GameServer.ok(new JSONObject());
        });
        s.route("/push/reportClick", call -> {
            String sendId = call.params.get("sendId");
            return sendId == null || sendId.isEmpty() ? GameServer.fail("sendId is required") : GameServer.ok(new JSONObject());
        });
    }
}
