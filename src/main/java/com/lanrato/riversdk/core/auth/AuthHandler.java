/*
 * Is the contract each platform's sign-in implements: set up with its PlatformInfo, run a sign-in
 * of a given kind with extras, take activity results, and release what it holds. Results come back
 * as string maps through ResultCallback2.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.util.Map;

/**
 * One platform's sign-in, registered in ComponentManager; authType is one of AuthAction's AUTH_ values.
 */
public interface AuthHandler {
    void init(Context context, PlatformInfo info, ResultCallback2<Map<String, String>> callback);

    void auth(Activity activity, PlatformInfo info, int authType, Bundle extras, ResultCallback2<Map<String, String>> callback);

    /**
     * Receives activity results for sign-ins that run through another activity.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void dispose(Context context);
}
