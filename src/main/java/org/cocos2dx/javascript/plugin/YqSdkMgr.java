package org.cocos2dx.javascript.plugin;

import android.app.Activity;

import com.selvinex.dq.SDK37Tools;
import com.selvinex.sdk.YqSDK;

/**
 * The game's entry to the SDK: init, and the game start that follows a successful init.
 */
public class YqSdkMgr {
    static boolean initFinished;
    /**
     * Set once init has reported code 1 and the game runs.
     */
    public static boolean gameStarted;

    /**
     * Every result the SDK sends the game, init's code 1 or 2 first, goes to listener.
     */
    public static void doInit(Activity activity, YqSDK.ResultListener listener) {
        YqSDK.getInstance().setResultListener(listener);
        SDK37Tools.getInstance().initSDK(activity);
    }

    public static void startGame() {
        gameStarted = true;
    }

    public static void setInitFinished(boolean finished) {
        initFinished = finished;
    }
}
