/*
 * Dispatches authentication requests to a per-platform AuthHandler taken from the inherited
 * componentHandlers map, keyed by the action's platform. Each entry point first asks the AUTH
 * component whether that platform passes its check. If it does, the entry point passes the handler
 * the matching PlatformInfo entry and, where needed, the action's callback. One shared instance is
 * created lazily and reused. Only startAuthWithExtras reports a failed check to the caller; the
 * other entry points just return.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.action.AuthAction;
import com.lanrato.riversdk.manager.ComponentManager;

public class RiverAuthHandler extends ComponentManager {

    private static final String TAG = "RiverAuthHandler";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile RiverAuthHandler instance;

    private RiverAuthHandler() {
    }

    public static RiverAuthHandler getInstance() {
        if (instance == null) {
            synchronized (RiverAuthHandler.class) {
                // Rechecked under the lock so two threads that both passed the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new RiverAuthHandler();
                }
            }

        }
        return instance;
    }


    public void init(Context context, AuthAction action) {
        LogHelper.d(TAG, "init");
        // A null action or a platform that fails the check returns without any callback.
        if (action != null && getComponent(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) componentHandlers.get(action.getPlatform());
            handler.init(context, PlatformInfo.platformInfoMap.get(action.getPlatform()), action.getCallback());
        }
    }

    public void startAuth(Activity activity, int authType, AuthAction action) {
        // Passes an empty Bundle so handlers always receive non-null extras.
        startAuthWithExtras(activity, authType, new Bundle(), action);
    }

    public void startAuthWithExtras(Activity activity, int authType, Bundle extras, AuthAction action) {
        LogHelper.d(TAG, "auth type=" + authType);

        // A null action or an invalid activity ends the call silently, before the component check
        // runs.
        if (action != null && ActivityUtils.isActivityValid(activity)) {
            /**
             * 检查组件是否可用，不可用时在此处理onFailure回调
             */
            if (getComponent(ComponentType.AUTH).checked(action.getPlatform())) {
                AuthHandler handler = (AuthHandler) componentHandlers.get(action.getPlatform());
                handler.auth(activity, PlatformInfo.platformInfoMap.get(action.getPlatform()), authType, extras, action.getCallback());
            } else {
                if (action.getCallback() != null) {
                    // Code 0 with a fixed message is the only failure this class reports itself.
                    action.getCallback().onFailure(0, "params error!!");
                }
            }
        }
    }


    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction action) {
        LogHelper.d(TAG, "onActivityResult");
        if (action != null && getComponent(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) componentHandlers.get(action.getPlatform());
            // Unlike the other entry points, no PlatformInfo or callback is passed here; the raw
            // activity result goes straight to the handler.
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose(Context context, AuthAction action) {
        LogHelper.d(TAG, "dispose");
        if (action != null && getComponent(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) componentHandlers.get(action.getPlatform());
            handler.dispose(context);
        }
    }


}
