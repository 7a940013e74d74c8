package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;

/**
 * {@link SDKWebView}
 * The SDK's WebView: scripts and DOM storage on, pages served from the cache interceptor of its
 * key when it holds them, and a native navigation container that pages can hide.
 */
public class SDKWebView extends WebView {

    private View navigationContainer;

    public SDKWebView(Context context) {
        this(context, null);
    }

    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new Client());
    }

    /**
     * The key of the WebViewCacheInterceptor that serves this view; none by default.
     */
    protected String getCacheKey() {
        return null;
    }

    public void setNavigationContainer(View navigationContainer) {
        this.navigationContainer = navigationContainer;
    }

    public void hideNavigationContainer() {
        if (navigationContainer != null) {
            navigationContainer.setVisibility(View.GONE);
        }
    }

    public static class Client extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebViewCacheInterceptor interceptor = view instanceof SDKWebView
                    ? WebViewCacheManager.getInstance().getInterceptor(((SDKWebView) view).getCacheKey()) : null;
            WebResourceResponse cached = interceptor == null ? null : interceptor.interceptRequest(url);
            return cached != null ? cached : super.shouldInterceptRequest(view, url);
        }
    }
}
