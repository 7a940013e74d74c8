package com.selvinex.sdk.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * An Application-lifecycle plug-in; the host Application calls attachBaseContext first, then
 * onCreate.
 */
public interface IApplication {
    void onCreate();

    void onTerminate();

    void attachBaseContext(Application application, Context context);

    void onConfigurationChanged(Configuration configuration);
}
