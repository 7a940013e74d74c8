package com.selvinex.sdk;

import android.content.Intent;

import com.selvinex.sdk.impl.ActivityCallbackAdapter;

/**
 * The game-side SDK core: it holds the listener that results go back to the game through, and the
 * manager that passes the host Activity's lifecycle on to the registered callback.
 */
public class YqSDK {
    private static YqSDK instance;
    private final ActivityCallbackMgr activityCallbackMgr = new ActivityCallbackMgr();
    private ResultListener resultListener;

    public static synchronized YqSDK getInstance() {
        if (instance == null) {
            instance = new YqSDK();
        }
        return instance;
    }

    public ActivityCallbackMgr getActivityCallbackMgr() {
        return activityCallbackMgr;
    }

    public ResultListener getMyResultListener() {
        return resultListener;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Receives every result meant for the game: its code and the result JSON.
     */
    public interface ResultListener {
        void onResult(int code, String data);
    }

    /**
     * Holds one callback; a later setActivityCallback replaces it. Events before any callback is
     * set are dropped.
     */
    public static class ActivityCallbackMgr {
        private ActivityCallbackAdapter callback;

        public void setActivityCallback(ActivityCallbackAdapter callback) {
            this.callback = callback;
        }

        public void onStart() {
            if (callback != null) callback.onStart();
        }

        public void onRestart() {
            if (callback != null) callback.onRestart();
        }

        public void onResume() {
            if (callback != null) callback.onResume();
        }

        public void onPause() {
            if (callback != null) callback.onPause();
        }

        public void onStop() {
            if (callback != null) callback.onStop();
        }

        public void onDestroy() {
            if (callback != null) callback.onDestroy();
        }

        public void onNewIntent(Intent intent) {
            if (callback != null) callback.onNewIntent(intent);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (callback != null) callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
