/*
 * Host Application that hands each lifecycle callback it overrides to a GameIApplication, always
 * after the framework's own handling through super.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selvinex.sdk.base.IApplication;

/**
 * The host Application: it hands its lifecycle to GameIApplication.
 */
public class GameApplication extends Application {
    /**
     * Created during field initialisation, so it already exists when attachBaseContext, the
     * earliest of these callbacks, reaches it.
     */
    private final IApplication gameApplication = new GameIApplication();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        gameApplication.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gameApplication.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        gameApplication.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gameApplication.onConfigurationChanged(newConfig);
    }
}
