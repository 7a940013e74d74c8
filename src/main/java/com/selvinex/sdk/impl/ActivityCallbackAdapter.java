package com.selvinex.sdk.impl;

import android.content.Intent;

/**
 * The activity-lifecycle callback that YqSDK's activity callback manager calls; every event does
 * nothing until a subclass overrides it.
 */
public class ActivityCallbackAdapter {
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
