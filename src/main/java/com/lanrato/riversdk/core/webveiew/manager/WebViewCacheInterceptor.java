package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link WebViewCacheInterceptor}
 * A WebView page cache: the subclass fetches the list of pages; once interception is open, the
 * pages of the html list are preloaded and served to the SDK's WebViews from memory.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";

    protected final Context mContext;
    private final Config config;
    private volatile boolean intercept;
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();

    public WebViewCacheInterceptor(Config config) {
        this.config = config;
        this.mContext = config.context;
    }

    /**
     * Registers under the config's key, then asks for the pages to cache.
     */
    public void init() {
        WebViewCacheManager.getInstance().register(config.key, this);
        getStaticResourceList(new ResultCallback2<CacheEntryData>() {
            @Override
            public void onSuccess(int statusCode, CacheEntryData data) {
                LogHelper.i(TAG, "cache entry of " + config.key + ": " + data.getHtmls() + " preload=" + data.getPreload());
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "cache entry failed: " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "cache entry error: " + errorMsg);
            }
        });
    }

    public abstract void getStaticResourceList(ResultCallback2<CacheEntryData> callback);

    public void openIntercept() {
        intercept = true;
    }

    /**
     * Preloads each page over the SDK's client.
     */
    public void setHtmlList(List<String> htmls) {
        for (final String url : htmls) {
            Request request;
            try {
                request = new Request.Builder().url(url).build();
            } catch (IllegalArgumentException e) {
                LogHelper.w(TAG, "bad html url " + url);
                continue;
            }
            NetRequestManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.w(TAG, "preload " + url + " failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null) {
                            pages.put(withoutQuery(url), body.bytes());
                        }
                    }
                }
            });
        }
    }

    /**
     * The preloaded page of the url (its query aside), or null.
     */
    public WebResourceResponse interceptRequest(String url) {
        byte[] page = intercept && url != null ? pages.get(withoutQuery(url)) : null;
        return page == null ? null : new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(page));
    }

    private static String withoutQuery(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    public static class Config {
        final Context context;
        final String key;

        public Config(Context context, String key) {
            this.context = context;
            this.key = key;
        }
    }
}
