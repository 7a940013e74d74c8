/*
 * Stores the Application in attachBaseContext, sets YqSdkMgr's init-finished flag and gives the
 * Application to ActivityMgr. onCreate then starts Bugly crash reporting when isCn is false.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.selvinex.sdk.base.IApplication;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.plugin.YqSdkMgr;

public class GameIApplication implements IApplication {
    private Application application;

    @Override
    public void onCreate() {
        //初始化bugly
        YqLog.d("GameIApplication -> onCreate -> initCrashReport.");
        // Depends on attachBaseContext having stored application first. With an empty or absent
        // key, no crash reporting starts.
        String oppoBuglyKey = SDKTools.getMetaData(application, "YqSDK.Bugly.Key");
        if (!TextUtils.isEmpty(oppoBuglyKey)) {
            if (!SDKTools.isCn(application.getApplicationContext())) {
                YqLog.d("GameIApplication:initCrashReport:bugly: " + oppoBuglyKey);
                CrashReport.initCrashReport(application.getApplicationContext(), oppoBuglyKey, false);
            }
        }
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        this.application = application;
        // Init counts as finished from the start only when isCn is false.
        YqSdkMgr.setInitFinished(!SDKTools.isCn(context));
        ActivityMgr.setApplication(application);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }
}
