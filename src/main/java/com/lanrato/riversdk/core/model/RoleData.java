/*
 * Plain mutable holder for the seven string fields of a game role. It has no logic beyond getters,
 * setters and a debug string, and every field stays null until its setter runs.
 */
package com.lanrato.riversdk.core.model;

/**
 * {@link RoleData}
 * The game role the game reports after entering a server or creating a character.
 */
public class RoleData {
    /**
     * Levels and the diamond count are kept as strings, so nothing here parses them or checks
     * their range; a value such as "12" is stored exactly as given, and null or empty values pass
     * through unchanged.
     */
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String diamonds;
    private String castleLevel;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    @Override
    public String toString() {
        // Each value is quoted even when null, so an unset field prints as serverId='null' rather
        // than being left out.
        return "RoleData{serverId='" + serverId + "', roleId='" + roleId + "', roleName='" + roleName
                + "', roleLevel='" + roleLevel + "', vipLevel='" + vipLevel + "', diamonds='" + diamonds
                + "', castleLevel='" + castleLevel + "'}";
    }
}
