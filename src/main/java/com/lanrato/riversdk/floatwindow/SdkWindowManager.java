/*
 * Opens the system settings screen where this app may be allowed to draw over other apps, using
 * the package of the context passed to the constructor.
 */
package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * {@link SdkWindowManager}
 * 悬浮窗窗口管理：申请"显示在其他应用上层"权限
 */
public class SdkWindowManager {

    private final Context mContext;

    public SdkWindowManager(Context context) {
        mContext = context;
    }

    /**
     * 打开本应用的悬浮窗权限设置页
     */
    public void requestPermission(Activity activity) {
        // The package URI opens this app's own entry, not the full list of apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mContext.getPackageName()));
        activity.startActivity(intent);
    }
}
