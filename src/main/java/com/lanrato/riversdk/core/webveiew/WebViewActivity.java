package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

/**
 * {@link WebViewActivity}
 * The SDK's web page container. The intent names the content view, the JS bridge and its injected
 * name, the activity presenter and the URL; "WEBVIEW_OPTIONS" may carry WebviewOptions.
 * A link to another scheme (a page's return link) is the result of a page opened for a result,
 * and is opened outside otherwise.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private static ShowViewCallback pendingShowViewCallback;

    private ShowViewCallback showViewCallback;
    private SDKWebView webView;
    private ActivityPresenter presenter;
    private boolean backToFinish;

    /**
     * Told of the next page shown, and of its dismissal.
     */
    public static void setShowViewCallback(ShowViewCallback callback) {
        pendingShowViewCallback = callback;
    }

    /**
     * The part of the activity an SDK edition supplies.
     */
    public interface ActivityPresenter {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        webView = WebViewManager.getInstance().createWebView(this);
        webView.setWebViewClient(new SDKWebView.Client() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK, new Intent().setData(uri));
                    finish();
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        LogHelper.w(TAG, "nothing opens " + url);
                    }
                }
                return true;
            }
        });
        View content = create(intent.getStringExtra("CONTENT_VIEW_PATH"),
                new Class<?>[]{Context.class, SDKWebView.class}, this, webView);
        setContentView(content != null ? content : webView);
        WebviewOptions options = intent.getParcelableExtra("WEBVIEW_OPTIONS");
        if (options != null) {
            backToFinish = options.isBackToFinish();
            if (options.isHideToolbar()) {
                webView.hideNavigationContainer();
            }
            if (options.isTransparent()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
                if (content != null) {
                    content.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        SDKJSMethod jsMethod = create(intent.getStringExtra("JS_METHOD_CLASS_PATH"), new Class<?>[0]);
        if (jsMethod != null) {
            jsMethod.attach(this, webView, intent.getExtras());
            webView.addJavascriptInterface(jsMethod, intent.getStringExtra("INJECT_OBJECT_NAME"));
        }
        presenter = create(intent.getStringExtra("ACTIVITY_PRESENTER_CLASS_PATH"), new Class<?>[0]);
        webView.loadUrl(intent.getStringExtra("URL"));
        showViewCallback = pendingShowViewCallback;
        pendingShowViewCallback = null;
        if (showViewCallback != null) {
            showViewCallback.onViewShow();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T create(String className, Class<?>[] parameterTypes, Object... args) {
        if (className == null) {
            return null;
        }
        try {
            return (T) Class.forName(className).getConstructor(parameterTypes).newInstance(args);
        } catch (ReflectiveOperationException e) {
            LogHelper.w(TAG, "can not create " + className + ": " + e);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        if (!backToFinish && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (showViewCallback != null) {
            showViewCallback.onViewDismiss();
        }
        webView.destroy();
        super.onDestroy();
    }
}
