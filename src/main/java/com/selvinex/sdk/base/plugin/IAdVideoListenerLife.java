package com.selvinex.sdk.base.plugin;

import android.app.Activity;

/**
 * Lifecycle hooks an ad module may implement besides {@link IAdVideoListener}.
 */
public interface IAdVideoListenerLife {
    void onPause(Activity activity);

    void onResume(Activity activity);
}
