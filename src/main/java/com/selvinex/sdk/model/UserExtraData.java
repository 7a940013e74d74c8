package com.selvinex.sdk.model;

/**
 * The game's role or event report, parsed from its JSON; field names are the JSON keys.
 */
public class UserExtraData {
    /**
     * 4: entering the game; 9: a game event.
     */
    private int dataType;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String diamonds;
    /**
     * "account_creation" marks character creation.
     */
    private String eventKey;
    private String eventName;
    private String eventValue;

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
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

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
