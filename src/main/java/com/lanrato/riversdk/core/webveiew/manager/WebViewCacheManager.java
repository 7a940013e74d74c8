package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link WebViewCacheManager}
 * The web cache interceptors by key, and the stored cache entry.
 */
public class WebViewCacheManager {
    private static final String SP_NAME = "RIVERSDK_WEBVIEW_CACHE";
    private static final String KEY_CACHE_ENTRY = "CACHE_ENTRY";
    private static final WebViewCacheManager INSTANCE = new WebViewCacheManager();

    private final Map<String, WebViewCacheInterceptor> interceptors = new ConcurrentHashMap<>();

    public static WebViewCacheManager getInstance() {
        return INSTANCE;
    }

    void register(String key, WebViewCacheInterceptor interceptor) {
        interceptors.put(key, interceptor);
    }

    public WebViewCacheInterceptor getInterceptor(String key) {
        return key == null ? null : interceptors.get(key);
    }

    public void saveCacheEntry(Context context, CacheEntryData entry) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CACHE_ENTRY, GsonProvider.getGson().toJson(entry)).apply();
    }
}
