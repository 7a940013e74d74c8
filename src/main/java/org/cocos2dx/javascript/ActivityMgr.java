package org.cocos2dx.javascript;

import android.app.Application;

/**
 * Holds the game's Application for the game's plug-ins.
 */
public class ActivityMgr {
    private static Application application;

    public static void setApplication(Application application) {
        ActivityMgr.application = application;
    }
}
