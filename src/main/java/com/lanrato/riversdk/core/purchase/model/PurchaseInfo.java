package com.lanrato.riversdk.core.purchase.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The order the game asks to pay, copied from its purchase bundle. It travels to the payment
 * selection page under "purchase_info".
 */
public class PurchaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 2 pays through the payment selection page, any other value through Google Play. */
    private final int purchaseType;
    private final String roleId;
    private final String serverId;
    private final String productId;
    private final String cpOrderId;
    private final String tagMoney;

    public PurchaseInfo(Bundle extData) {
        purchaseType = extData.getInt("purchaseType");
        roleId = extData.getString("roleId");
        serverId = extData.getString("serverId");
        productId = extData.getString("productId");
        cpOrderId = extData.getString("cpOrderId");
        tagMoney = extData.getString("tagMoney");
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getTagMoney() {
        return tagMoney;
    }
}
