/*
 * Base class for a page's JavaScript bridge, and attach must run before it is used. Calls go both
 * ways. invoke looks up a public one-String method by name on the runtime class and posts it to
 * the main thread. invokeJSMethod posts a script call into the page.
 */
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
 * A page's JS bridge: invoke(methodName, jsonParams) runs that one-String method on the main thread.
 */
public class SDKJSMethod {
    /**
     * Bound to the main looper, because JavaScript interface calls arrive on a background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Activity activity;
    protected SDKWebView webView;
    protected ExtraData extraData;
    /**
     * Starts empty, so invokeJSMethod does nothing before attach.
     */
    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<>(null);

    public void attach(Activity activity, SDKWebView webView, Bundle extras) {
        this.activity = activity;
        this.webView = webView;
        this.mWebViewWF = new WeakReference<>(webView);
        // A null extras becomes an empty Bundle, so ExtraData never wraps null.
        this.extraData = new ExtraData(extras == null ? new Bundle() : extras);
    }

    @JavascriptInterface
    public void invoke(String methodName, final String jsonParams) {
        try {
            // getMethod finds only public methods, inherited ones included, so the target must be
            // public and take exactly one String. The lookup happens on the calling thread, and
            // only the call itself is posted.
            final Method method = getClass().getMethod(methodName, String.class);
            mainHandler.post(() -> {
                try {
                    method.invoke(this, jsonParams);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LogHelper.w("SDKJSMethod", "JS method " + methodName + " failed: " + e);
                }
            });
        } catch (NoSuchMethodException | RuntimeException e) {
            LogHelper.w("SDKJSMethod", "no JS method " + methodName);
        }
    }

    /** Calls the page's function with params as its one string argument. */
    public void invokeJSMethod(String jsMethodName, String params) {
        SDKWebView view = mWebViewWF.get();
        if (view != null && jsMethodName != null) {
            // JSONObject.quote turns params into a JS string literal: params a"b gives fn("a\"b").
            // A null params calls the function with no argument.
            String script = jsMethodName + "(" + (params == null ? "" : JSONObject.quote(params)) + ")";
            mainHandler.post(() -> view.evaluateJavascript(script, null));
        }
    }

    /** The extras the page was opened with. */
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
