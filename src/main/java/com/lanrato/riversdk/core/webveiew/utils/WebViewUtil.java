package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.util.Map;

/**
 * {@link WebViewUtil}
 * Web helpers shared by the SDK editions: page URLs from params, and the external browser.
 */
public class WebViewUtil {
    public static final String TAG = "WebViewUtil";

    /**
     * The kinds of SDK web page.
     */
    public enum WebType {
        FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, NOTIFICATION_FUNCTION, FLOATVIEW_MENU, WRITE_USER_INFO
    }

    /**
     * The entity's "url" followed by its other params as an encoded query.
     */
    public String parseMap2URLString(RequestEntity entity) {
        Map<String, String> params = entity.toMap();
        String url = params.remove("url");
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        char separator = builder.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator).append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * Opens the url in the default browser with an implicit intent.
     */
    public void openBrowser(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no browser for " + url);
        }
    }
}
