/*
 * Holds the settings the server delivers at startup as plain fields that start null until
 * SDKCloudSettingsMgr.saveSettings fills them. ConfigManager keeps the single instance that
 * getSettings returns. Its readers, getSecurityConfig and SdkConfig.getSdkUseParamsEncrypt, treat
 * an empty value as absent and fall back to the settings file. Every flag is kept as the reply's
 * text rather than parsed, so callers compare strings.
 */
package com.lanrato.riversdk.core.cloudsettings;

import java.util.List;
import java.util.Map;

/**
 * {@link RiverSDKSettings}
 * The settings the server delivers at startup; empty values fall back to local defaults.
 */
public class RiverSDKSettings {
    /**
     * Null until a reply carries a thirdLoginList array; a later reply without one sets it back to
     * null.
     */
    private List<String> thirdLoginList;
    /**
     * After a save, each string field is "" rather than null when the reply lacks its key, since
     * saveSettings reads them with optString.
     */
    private String showPreLoginView;
    private String showWelcomeDialog;
    /**
     * ConfigManager.getSecurityConfig reads this before the settings file's SecurityLevel;
     * saveSettings fills it from the reply key "sdkSecurityLevel".
     */
    private String koreaAgeLevel;
    private String userCenterTag;
    private String collectPPAction;
    private String securityLevel;
    private String sdkUseParamsEncrypt;
    /**
     * Button name to value, copied from the reply's buttonList object with every value read as
     * text; null when the reply has none.
     */
    private Map<String, String> buttonList;

    public List<String> getThirdLoginList() {
        return thirdLoginList;
    }

    public void setThirdLoginList(List<String> thirdLoginList) {
        this.thirdLoginList = thirdLoginList;
    }

    public String getShowPreLoginView() {
        return showPreLoginView;
    }

    public void setShowPreLoginView(String showPreLoginView) {
        this.showPreLoginView = showPreLoginView;
    }

    public String getShowWelcomeDialog() {
        return showWelcomeDialog;
    }

    public void setShowWelcomeDialog(String showWelcomeDialog) {
        this.showWelcomeDialog = showWelcomeDialog;
    }

    public String getKoreaAgeLevel() {
        return koreaAgeLevel;
    }

    public void setKoreaAgeLevel(String koreaAgeLevel) {
        this.koreaAgeLevel = koreaAgeLevel;
    }

    public String getUserCenterTag() {
        return userCenterTag;
    }

    public void setUserCenterTag(String userCenterTag) {
        this.userCenterTag = userCenterTag;
    }

    public String getCollectPPAction() {
        return collectPPAction;
    }

    public void setCollectPPAction(String collectPPAction) {
        this.collectPPAction = collectPPAction;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getSdkUseParamsEncrypt() {
        return sdkUseParamsEncrypt;
    }

    public void setSdkUseParamsEncrypt(String sdkUseParamsEncrypt) {
        this.sdkUseParamsEncrypt = sdkUseParamsEncrypt;
    }

    public Map<String, String> getButtonList() {
        return buttonList;
    }

    public void setButtonList(Map<String, String> buttonList) {
        this.buttonList = buttonList;
    }
}
