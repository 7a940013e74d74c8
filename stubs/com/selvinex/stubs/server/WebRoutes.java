// Server stand-in routes for the SDK's web pages: the html list to preload and each page's data.
package com.selvinex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** The preload list (one relative page, one absolute); a page answers its name and the signed-in player. */
public final class WebRoutes {
    /** 1 turns the client's preloading on; anything else turns it off. */
    public static volatile int preload = 1;

    private WebRoutes() {
    }

    static void register(GameServer s) {
        s.route("/webview/pull", call -> GameServer.ok(new JSONObject().put("preload", preload).put("htmls",
                new JSONArray().put("/web/userCenter.html").put("http://127.0.0.1:" + GameServer.PORT + "/web/faq.html"))));
        for (String page : new String[]{"userCenter", "faq", "findPwd", "privacy", "services", "dma", "install",
                "vgm/privacy", "vgm/services", "recharge", "selectRecharge", "writeUserInfo", "dirLogin", "community",
                "helper"}) {
            s.route("/web/" + page + ".html", call -> {
                JSONObject data = new JSONObject().put("page", page);
                String uid = call.params.get("uid");
                if (uid != null && uid.equals(s.state().tokens.get(call.params.get("loginToken")))) {
                    data.put("user", new JSONObject(s.state().users.get(uid).toString()));
                }
                return GameServer.ok(data);
            });
        }
    }
}
