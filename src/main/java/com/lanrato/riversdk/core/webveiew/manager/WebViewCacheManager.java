/*
 * A process-wide registry of page cache interceptors by key, which also stores the latest cache
 * entry as JSON in shared preferences.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page cache interceptors by key, and the stored cache entry.
 */
public class WebViewCacheManager {
    private static final WebViewCacheManager INSTANCE = new WebViewCacheManager();
    private final Map<String, WebViewCacheInterceptor> interceptors = new ConcurrentHashMap<>();

    public static WebViewCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private, so registration goes through WebViewCacheInterceptor.init. A second
     * interceptor with the same key replaces the first.
     */
    void register(String key, WebViewCacheInterceptor interceptor) {
        interceptors.put(key, interceptor);
    }

    public WebViewCacheInterceptor getInterceptor(String key) {
        // The null check is needed because ConcurrentHashMap rejects null keys.
        return key == null ? null : interceptors.get(key);
    }

    public void saveCacheEntry(Context context, CacheEntryData entry) {
        // apply writes asynchronously, and each save overwrites the previous entry.
        context.getSharedPreferences("RIVERSDK_WEBVIEW_CACHE", Context.MODE_PRIVATE).edit()
                .putString("CACHE_ENTRY", GsonProvider.getGson().toJson(entry)).apply();
    }
}
