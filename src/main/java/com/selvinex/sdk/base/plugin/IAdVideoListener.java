package com.selvinex.sdk.base.plugin;

/**
 * The contract of the optional rewarded-video ad module, which is loaded by class name.
 */
public interface IAdVideoListener {
    void initAd();

    void validateIntegration();

    void showAd();

    void initV2Ad(String data);

    void showV2Ad(String data);

    boolean isVideoAvailable();

    void setAdUserId(String userId);

    void setDynamicUserId(String userId);

    void loadVideo();
}
