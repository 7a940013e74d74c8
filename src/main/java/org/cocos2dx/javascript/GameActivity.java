/*
 * Forwards hardware key events to the Cocos2d-x GL view. On creation it initialises the SDK
 * through YqSdkMgr, and from the init callback it starts the game and Bugly crash reporting.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.bugly.crashreport.CrashReport;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.act.BaseActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends BaseActivity {
    private static final String TAG = GameActivity.class.getCanonicalName();

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        // Returns the GL view's handled flag, so the system handles any key the view does not
        // consume.
        return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp: " + keyCode);
        return Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A Throwable thrown while doInit runs is printed instead of aborting onCreate.
            YqSdkMgr.doInit(this, (code, msg) -> {
                //为了追踪错误log
                YqLog.d("GameActivity -> doInit：" + msg);
                // Only code 1 starts the game, but the Bugly setup below runs on every callback
                // whatever the code.
                if (1 == code) {
                    YqSdkMgr.startGame();
                }

                //初始化bugly
                String oppoBuglyKey = SDKTools.getMetaData(this.getApplicationContext(), "YqSDK.Bugly.Key");
                if (!TextUtils.isEmpty(oppoBuglyKey)) {
                    // Bugly starts here only when isCn is true; GameIApplication.onCreate covers
                    // the false case with the same key.
                    if(SDKTools.isCn(this.getApplicationContext())){
                        YqLog.d("GameIApplication:initCrashReport:bugly: " + oppoBuglyKey);
                        CrashReport.initCrashReport(this.getApplicationContext(), oppoBuglyKey, false);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
