// Server stand-in routes for SDK init: the startup settings and the device environment reports.
package com.selvinex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The startup settings are one JSON object that a test may change before init asks for it.
 */
public final class SettingsRoutes {

    /** What "/sdk/startup" answers: login buttons, privacy rule, age dialog, security and the button list. */
    public static final JSONObject SETTINGS = new JSONObject();

    static {
        try {
            SETTINGS.put("thirdLoginList", new JSONArray().put("ANYNOMOUS_TYPE").put("GOOGLE_TYPE").put("FACEBOOK_TYPE").put("TWITTER_TYPE").put("LINE_TYPE"))
                    .put("showPreLoginView", "0")
                    .put("showWelcomeDialog", "1")
                    .put("koreaAgeLevel", "15")
                    .put("userCenterTag", "dq")
                    .put("collectPPAction", "0")
                    .put("privacyRule", 0)
                    .put("showAgeDialog", 1)
                    .put("sdkSecurityLevel", "1")
                    .put("sdkUseParamsEncrypt", "1")
                    .put("buttonList", new JSONObject().put("userCenter", "1").put("faq", "1").put("share", "1").put("community", "0"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private SettingsRoutes() {
    }

    static void register(GameServer s) {
        s.route("/sdk/startup", call -> {
            if (isEmpty(call.params.get("gameId")) || isEmpty(call.params.get("gameCode"))) {
                return GameServer.fail("gameId and gameCode are required");
            }
            synchronized (SETTINGS) {
                return GameServer.ok(new JSONObject(SETTINGS.toString()));
            }
        });
        s.route("/shield/envReport", call -> {
            if (isEmpty(call.params.get("gameId")) || isEmpty(call.params.get("reportType"))) {
                return GameServer.fail("gameId and reportType are required");
            }
            return GameServer.ok(new JSONObject());
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
