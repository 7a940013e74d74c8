package com.selvinex.sdk.model;

/**
 * The game's purchase request, parsed from its JSON; field names are the JSON keys.
 */
public class PayExtraData {
    /**
     * 2 for the second purchase type; anything else is sent as 1.
     */
    public int purchaseType;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String productId;
    public String cpOrderId;
    public String cpProductId;
    public int gameCoin;
    /**
     * Kept as the game wrote it, so an amount such as 0.99 or 6 is sent unchanged.
     */
    public String realPayMoney;
    public String productName;
    public String ext;
}
