/*
 * Holds the current user's session in one process-wide instance. The login, role and language
 * fields live only in memory, and resetUserInfo clears the login and role fields. The locale id
 * and the DMA values are read from and written to a private SharedPreferences file on every call.
 * Those persisted accessors need RiverSDKApplicationProxy to supply a context; without one, reads
 * return their defaults and writes are dropped.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * {@link UserInformation}
 * The session of the logged-in user: account, user id, token, third platform, the role the game
 * reported, and the app language. The locale id and the DMA fields persist across launches.
 */
public class UserInformation {

    /**
     * Name of the preferences file that the locale and DMA accessors share; renaming it or the
     * keys below leaves values saved by earlier launches unread.
     */
    private static final String SP_NAME = "RIVERSDK_USER_INFORMATION";
    private static final String KEY_APP_LOCALE = "APP_LOCALE";
    private static final String KEY_DMA_TYPE = "DMA_TYPE";
    private static final String KEY_DMA_STATUS = "DMA_STATUS";

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile UserInformation instance;

    /**
     * Session fields start as empty strings rather than null, though the setters store whatever
     * they are given, null included.
     */
    private String loginAccount = "";
    private String userId = "";
    private String loginToken = "";
    private String thirdPlatform = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    /**
     * Kept only in memory, so each launch starts at "en-US" until setAppLanguage runs.
     */
    private String appLanguage = "en-US";

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Looks the file up on each call instead of caching it, and returns null while the application
     * context is not yet available.
     */
    private static SharedPreferences prefs() {
        Context context = RiverSDKApplicationProxy.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clears the account and role of the session; language, locale and DMA values stay.
     */
    public synchronized void resetUserInfo() {
        loginAccount = "";
        userId = "";
        loginToken = "";
        thirdPlatform = "";
        serverId = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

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

    /**
     * The app language tag, such as "en-US".
     */
    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    /**
     * The stored SDK locale id; 0 means none is stored.
     */
    public int getAppLocale() {
        SharedPreferences sp = prefs();
        // Returns 0 both when nothing is stored and when there is no context, so a caller cannot
        // tell the two cases apart.
        return sp == null ? 0 : sp.getInt(KEY_APP_LOCALE, 0);
    }

    public void setAppLocale(int appLocale) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply() writes to disk asynchronously, but the in-memory preferences change at once,
            // so a getAppLocale call right after this sees the new id.
            sp.edit().putInt(KEY_APP_LOCALE, appLocale).apply();
        }
    }

    /**
     * The DMA consent dialog type: "1" banner, "2" UMP.
     */
    public void setDMAType(String dmaType) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // As with SharedPreferences in general, putString with a null value removes the key.
            sp.edit().putString(KEY_DMA_TYPE, dmaType).apply();
        }
    }

    /**
     * The DMA consent value the user gave; "" before any.
     */
    public String getDMAStatus() {
        SharedPreferences sp = prefs();
        // Falls back to an empty string when no context is available, the same result as when
        // nothing has been stored.
        return sp == null ? "" : sp.getString(KEY_DMA_STATUS, "");
    }

    public void setDMAStatus(String dmaStatus) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_DMA_STATUS, dmaStatus).apply();
        }
    }
}
