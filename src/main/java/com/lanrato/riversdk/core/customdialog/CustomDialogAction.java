package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * How the host opens a custom dialog's link: in the browser or in the SDK web view. mustLogin
 * wraps the url in the login link, needParams appends the public params.
 */
public interface CustomDialogAction {

    void openBrowser(Activity activity, String url, boolean mustLogin, boolean needParams);

    /**
     * extras may be null; it carries the WebviewOptions under "WEBVIEW_OPTIONS".
     */
    void openWebview(Activity activity, String url, boolean mustLogin, boolean needParams, Bundle extras);
}
