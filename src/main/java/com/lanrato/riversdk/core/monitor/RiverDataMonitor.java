/*
 * Central event sink for the SDK. Each track method builds a map of a key plus a copy of its
 * properties. It runs that map through the filter list in order, starting with
 * InvalidValueDataFilter for the SDK's own event types, and then logs the result as JSON. Helper
 * methods shape properties for game events, UI shows, login status, user-center actions and
 * network encryption failures. The singleton's filter list and UI ignore set are copy-on-write
 * collections, so they can be iterated while other threads add to them.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.analytics.EventDataFilter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.filters.InvalidValueDataFilter;
import com.lanrato.riversdk.core.net.NetRequestManager;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Interceptor;

/**
 * {@link RiverDataMonitor}
 * The SDK's analytics: each event's data, {"key": key, "properties": {...}}, passes through the
 * registered filters and is then logged.
 */
public class RiverDataMonitor {

    private static final String TAG = "RiverDataMonitor";

    public static final String EVENT_LOGIN_STATUS = "sdk_login_status";
    public static final String EVENT_UI_SHOW = "sdk_ui_show";
    public static final String EVENT_USER_CENTER = "sdk_user_center";
    public static final String EVENT_NET_ENCRYPT_FAILED = "sdk_net_encrypt_failed";
    public static final String EVENT_NET_DECRYPT_FAILED = "sdk_net_decrypt_failed";
    /**
     * This name is not in SDK_EVENT_TYPES, the set handed to InvalidValueDataFilter, so game
     * events are filtered as non-SDK events.
     */
    public static final String EVENT_GAME = "sdk_game_event";

    /**
     * The SDK's own events, whose string values get special characters replaced.
     */
    private static final Set<String> SDK_EVENT_TYPES = new HashSet<>(Arrays.asList(EVENT_LOGIN_STATUS,
            EVENT_UI_SHOW, EVENT_USER_CENTER, EVENT_NET_ENCRYPT_FAILED, EVENT_NET_DECRYPT_FAILED));

    private static volatile RiverDataMonitor instance;

    /**
     * Filters run in insertion order on the same data map, so a later filter sees whatever earlier
     * ones changed.
     */
    private final List<EventDataFilter> filters = new CopyOnWriteArrayList<>();
    /**
     * Holds fully qualified class names, the form that trackUIShow compares against.
     */
    private final Set<String> ignoreUIShowList = new CopyOnWriteArraySet<>();

    private RiverDataMonitor() {
        filters.add(new InvalidValueDataFilter(SDK_EVENT_TYPES));
    }

    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    public void trackEvent(String eventName, String key) {
        // Passes an immutable empty map; trackEvent copies it, so the filters still receive a
        // mutable properties map.
        trackEvent(eventName, key, Collections.<String, Object>emptyMap());
    }

    public void trackEvent(String eventName, String key, Map<String, Object> properties) {
        Map<String, Object> data = new HashMap<>();
        data.put("key", key);
        // The copy lets filters edit properties without touching the caller's map, and a null
        // argument becomes an empty map.
        data.put("properties", properties == null ? new HashMap<String, Object>() : new HashMap<>(properties));
        for (EventDataFilter filter : filters) {
            filter.filter(eventName, data);
        }
        // The event name goes only into the log line, not into the data. For example,
        // trackUserCenter("open") logs sdk_user_center followed by JSON with key "open" and empty
        // properties.
        LogHelper.i(TAG, eventName + " " + new JSONObject(data));
    }

    /**
     * An event the game (or a web page) reports, with its one value.
     */
    public void trackGameEvent(String eventName, String eventKey, String eventValue) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("name", eventName);
        properties.put("value", eventValue);
        // eventKey becomes the data key, and the game's own event name moves into properties under
        // "name", because the logged event name is always sdk_game_event.
        trackEvent(EVENT_GAME, eventKey, properties);
    }

    public void trackLoginStatus(String event, Map<String, Object> properties) {
        trackEvent(EVENT_LOGIN_STATUS, event, properties);
    }

    /**
     * Records that an SDK view was shown, by class name, unless that name is ignored.
     */
    public void trackUIShow(Object ui) {
        if (ui == null) {
            return;
        }
        // Uses the runtime class, so a subclass of an ignored view is still tracked unless its own
        // name is also listed.
        String name = ui.getClass().getName();
        if (ignoreUIShowList.contains(name)) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("ui", name);
        // The class name serves both as the event key and as the "ui" property.
        trackEvent(EVENT_UI_SHOW, name, properties);
    }

    public void addIgnoreUIShowList(Collection<String> names) {
        // Names only accumulate; nothing in this class removes them.
        ignoreUIShowList.addAll(names);
    }

    public void trackUserCenter(String action) {
        trackEvent(EVENT_USER_CENTER, action);
    }

    public void trackNetEncryptFailed(String algo, String url, String content, String key, String errorMsg) {
        trackEvent(EVENT_NET_ENCRYPT_FAILED, algo, netProperties(url, content, key, errorMsg));
    }

    public void trackNetDecryptFailed(String algo, String url, String content, String key, String errorMsg) {
        trackEvent(EVENT_NET_DECRYPT_FAILED, algo, netProperties(url, content, key, errorMsg));
    }

    /**
     * url and errorMsg become "" whenever StringUtils.isEmpty reports them empty, while content
     * and key are stored exactly as passed, null included.
     */
    private static Map<String, Object> netProperties(String url, String content, String key, String errorMsg) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("url", StringUtils.isEmpty(url) ? "" : url);
        properties.put("content", content);
        properties.put("encryptKey", key);
        properties.put("msg", StringUtils.isEmpty(errorMsg) ? "" : errorMsg);
        return properties;
    }

    /**
     * Adds a network interceptor to the SDK's HTTP client.
     */
    public void addTrackNetworkInterceptor(Interceptor interceptor) {
        // The interceptor goes onto NetRequestManager's shared client, so it sees every SDK
        // request made after this call, not only monitored ones.
        NetRequestManager.getInstance().addNetworkInterceptor(interceptor);
    }
}
