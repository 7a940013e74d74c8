/*
 * Checks whether the app may post notifications and opens the system page where the user can
 * change that.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * {@link NotificationUtils}
 * 通知权限相关工具
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        // Reports the app-level setting as NotificationManagerCompat sees it.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的系统通知设置页
     */
    public static void openNotificationSettings(Activity activity) {
        // The action exists from API 26. EXTRA_APP_PACKAGE chooses whose settings page opens.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
