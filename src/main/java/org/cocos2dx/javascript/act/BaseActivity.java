/*
 * Base Activity that makes a new Cocos2dxGLSurfaceView its content and relays lifecycle,
 * new-intent and activity-result callbacks to the activity callback manager of the YqSDK
 * singleton. Each override calls super first and the manager second, so the manager sees each
 * event after the framework has handled it. Nothing is stored between calls; every relay looks up
 * the singleton again.
 */
package org.cocos2dx.javascript.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvinex.sdk.YqSDK;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's base Activity: it shows the engine view and passes its lifecycle to YqSDK's activity
 * callback manager.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh surface view is built on every onCreate, so a recreated activity gets its own
        // view rather than reusing an old one.
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        YqSDK.getInstance().getActivityCallbackMgr().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YqSDK.getInstance().getActivityCallbackMgr().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YqSDK.getInstance().getActivityCallbackMgr().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YqSDK.getInstance().getActivityCallbackMgr().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YqSDK.getInstance().getActivityCallbackMgr().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YqSDK.getInstance().getActivityCallbackMgr().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent goes on as received; ApiJobsTest shows one carrying a sendId extra leading
        // the SDK to report a notification click.
        YqSDK.getInstance().getActivityCallbackMgr().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YqSDK.getInstance().getActivityCallbackMgr().onActivityResult(requestCode, resultCode, data);
    }
}
