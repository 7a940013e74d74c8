/*
 * A process-wide factory for SDK WebViews: the class defaults to SDKWebView and can be swapped for
 * a subclass built through its one-argument Context constructor.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Creates the SDK's WebViews, of the class the SDK edition registers.
 */
public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();
    private Class<? extends SDKWebView> webViewClass = SDKWebView.class;

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public void setWebViewClass(Class<? extends SDKWebView> webViewClass) {
        this.webViewClass = webViewClass;
    }

    public SDKWebView createWebView(Context context) {
        try {
            // A subclass with no public (Context) constructor, or one that throws, is logged and
            // replaced by a plain SDKWebView, so the caller always gets a view.
            return webViewClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            LogHelper.w("WebViewManager", "can not create " + webViewClass.getName() + ": " + e);
            return new SDKWebView(context);
        }
    }
}
