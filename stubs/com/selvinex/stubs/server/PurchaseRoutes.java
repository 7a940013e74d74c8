// Server stand-in route for Google Play purchases: it checks the purchase token with the billing
// stand-in (as the game server asks Google) and delivers each order once.
package com.selvinex.stubs.server;

import com.selvinex.stubs.billing.PlayBilling;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PurchaseRoutes {

    /** orderId -> the delivered order */
    public static final Map<String, JSONObject> DELIVERED = Collections.synchronizedMap(new LinkedHashMap<>());

    private PurchaseRoutes() {
    }

    static void register(GameServer s) {
        s.route("/google_play/callback", call -> {
            PlayBilling.Purchase purchase = PlayBilling.findPurchase(call.params.get("purchaseToken"));
            if (purchase == null || !purchase.orderId.equals(call.params.get("orderId"))
                    || !purchase.productId.equals(call.params.get("productId"))) {
                return GameServer.fail("purchase not verified");
            }
            JSONObject order = new JSONObject().put("orderId", purchase.orderId).put("productId", purchase.productId)
                    .put("cpOrderId", purchase.developerPayload).put("userId", call.params.get("userId"))
                    .put("roleId", call.params.get("roleId")).put("serverId", call.params.get("serverId"));
            DELIVERED.putIfAbsent(purchase.orderId, order);
            return GameServer.ok(new JSONObject().put("orderId", purchase.orderId).put("cpOrderId", purchase.developerPayload));
        });
    }
}
