/*
 * Lazily creates one shared helper that posts work to the main thread after a delay.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * {@link ThreadHelper}
 * Runs work on the main thread.
 */
public class ThreadHelper {

    private static volatile ThreadHelper instance;
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads creating two.
        if (instance == null) {
            synchronized (ThreadHelper.class) {
                if (instance == null) {
                    instance = new ThreadHelper();
                }
            }
        }
        return instance;
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }
}
