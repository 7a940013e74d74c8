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
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String productId;
    private final String cpOrderId;
    private final String cpProductId;
    private final String tagCurrency;
    private final String tagMoney;
    private final String productDesc;
    private final String remark;

    public PurchaseInfo(Bundle extData) {
        purchaseType = extData.getInt("purchaseType");
        roleId = extData.getString("roleId");
        roleName = extData.getString("roleName");
        roleLevel = extData.getString("roleLevel");
        serverId = extData.getString("serverId");
        productId = extData.getString("productId");
        cpOrderId = extData.getString("cpOrderId");
        cpProductId = extData.getString("cpProductId");
        tagCurrency = extData.getString("tagCurrency");
        tagMoney = extData.getString("tagMoney");
        productDesc = extData.getString("productDesc");
        remark = extData.getString("remark");
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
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

    public String getCpProductId() {
        return cpProductId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRemark() {
        return remark;
    }
}
