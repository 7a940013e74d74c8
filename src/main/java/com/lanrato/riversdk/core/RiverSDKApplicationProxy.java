/*
 * Keeps a static hold on the application and a weak reference to the current activity. init
 * registers lifecycle callbacks on the application; these mark an activity current when it is
 * created or resumed and drop it when that same activity is destroyed. Callers can also set the
 * current activity directly.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * {@link RiverSDKApplicationProxy}
 * Holds the application and tracks the foreground activity through lifecycle callbacks.
 * getContext() is null until init runs.
 */
public class RiverSDKApplicationProxy {

    private static Application application;
    /**
     * Weak, so a tracked activity can still be collected once it is gone; it starts empty, so
     * getCurrentActivity() is null until one is set.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so destroying a background
            // activity keeps the foreground one.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    };

    /**
     * Takes the application from the context, once; an Activity becomes the current activity.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        // Callbacks are registered once per application: a repeated init with the same app adds
        // nothing, and a different app first has them removed from the old one.
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(CALLBACKS);
            }
            application = app;
            app.registerActivityLifecycleCallbacks(CALLBACKS);
        }
        if (context instanceof Activity) {
            setCurrentActivity((Activity) context);
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        // Passing null clears the current activity.
        currentActivity = new WeakReference<>(activity);
    }
}
