// Stand-in for the rewarded-video ad service the game loads by class name: no ad network; a video
// is available once the service is set up and loaded, and showing it uses it up.
package com.selvinex.mylibrary;

import android.app.Activity;

import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.base.plugin.IAdVideoListenerLife;
import com.selvinex.sdk.utils.YqLog;

public class AdVideoMgr implements IAdVideoListener, IAdVideoListenerLife {
    public boolean initialized;
    public boolean loaded;
    public boolean paused;
    public boolean integrationValidated;
    /**
     * The V2 setup data and the data of the last V2 video shown.
     */
    public String v2Config;
    public String lastShownData;
    public int shownCount;
    public String adUserId;
    public String dynamicUserId;

    /**
     * Built by the game with its Activity, which a real service shows its videos over.
     */
    public AdVideoMgr(Activity activity) {
    }

    @Override
    public void initAd() {
        initialized = true;
    }

    @Override
    public void validateIntegration() {
        integrationValidated = initialized;
        YqLog.d("AdVideoMgr integration " + (integrationValidated ? "valid" : "not set up"));
    }

    @Override
    public void showAd() {
        showV2Ad(null);
    }

    @Override
    public void initV2Ad(String data) {
        v2Config = data;
        initialized = true;
    }

    @Override
    public void showV2Ad(String data) {
        if (!isVideoAvailable()) {
            YqLog.e("AdVideoMgr: no video to show");
            return;
        }
        loaded = false;
        lastShownData = data;
        shownCount++;
    }

    @Override
    public boolean isVideoAvailable() {
        return initialized && loaded && !paused;
    }

    @Override
    public void setAdUserId(String userId) {
        adUserId = userId;
    }

    @Override
    public void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    @Override
    public void loadVideo() {
        loaded = initialized;
    }

    @Override
    public void onPause(Activity activity) {
        paused = true;
    }

    @Override
    public void onResume(Activity activity) {
        paused = false;
    }
}
