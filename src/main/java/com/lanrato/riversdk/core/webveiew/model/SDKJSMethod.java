package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * {@link SDKJSMethod}
 * The JS bridge object a web page reaches under its injected name. A page calls
 * {@code invoke(methodName, jsonParams)}; the public method of that name taking one String runs on
 * the main thread. The SDK answers the page through invokeJSMethod.
 */
public class SDKJSMethod {
    private static final String LOG_TAG = "SDKJSMethod";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Activity activity;
    protected SDKWebView webView;
    protected ExtraData extraData;
    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<>(null);

    /**
     * Binds the bridge to its page: the hosting activity, the web view and the launch extras.
     */
    public void attach(Activity activity, SDKWebView webView, Bundle extras) {
        this.activity = activity;
        this.webView = webView;
        this.mWebViewWF = new WeakReference<>(webView);
        this.extraData = new ExtraData(extras == null ? new Bundle() : extras);
    }

    @JavascriptInterface
    public void invoke(String methodName, final String jsonParams) {
        final Method method;
        try {
            method = getClass().getMethod(methodName, String.class);
        } catch (NoSuchMethodException | RuntimeException e) {
            LogHelper.w(LOG_TAG, "no JS method " + methodName);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(SDKJSMethod.this, jsonParams);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LogHelper.w(LOG_TAG, "JS method " + method.getName() + " failed: " + e);
                }
            }
        });
    }

    /**
     * Calls the page's function jsMethodName with params as its one string argument.
     */
    public void invokeJSMethod(String jsMethodName, String params) {
        final SDKWebView view = mWebViewWF.get();
        if (view == null || jsMethodName == null || jsMethodName.isEmpty()) {
            return;
        }
        final String script = jsMethodName + "(" + (params == null ? "" : JSONObject.quote(params)) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The extras the page was opened with.
     */
    public static class ExtraData {
        private final Bundle data;

        ExtraData(Bundle data) {
            this.data = data;
        }

        public Serializable getSerializableData(String key) {
            return data.getSerializable(key);
        }
    }
}
