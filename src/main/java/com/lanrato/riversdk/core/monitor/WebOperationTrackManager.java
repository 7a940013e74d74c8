/*
 * Buffers operation strings from web pages in a JSON array, saved as text in private preferences.
 * reportExistedOperations later replays them as RiverDataMonitor events. Both methods are
 * synchronized on the one eagerly created instance, so an add cannot interleave with another
 * read-modify-write or with a drain. Without an application context, both return without doing
 * anything.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link WebOperationTrackManager}
 * Keeps the operations web pages report until the next start reports them.
 */
public class WebOperationTrackManager {

    private static final String SP_NAME = "RIVERSDK_WEB_OPERATION";
    private static final String KEY_OPERATIONS = "OPERATIONS";
    public static final String EVENT_WEB_OPERATION = "web_operation";

    private static final WebOperationTrackManager INSTANCE = new WebOperationTrackManager();

    public static WebOperationTrackManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = RiverSDKApplicationProxy.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private JSONArray load(SharedPreferences sp) {
        try {
            // Unreadable stored text yields an empty array, so a corrupted value is discarded by
            // the next write.
            return new JSONArray(sp.getString(KEY_OPERATIONS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Stores one operation (its JSON text).
     */
    public synchronized void addOperation(String operationJson) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        JSONArray operations = load(sp);
        // Each operation is stored as a plain string element and not parsed, so text that is not
        // valid JSON is kept as it is.
        operations.put(operationJson);
        sp.edit().putString(KEY_OPERATIONS, operations.toString()).apply();
    }

    /**
     * Reports every stored operation as a "web_operation" event, then forgets them.
     */
    public synchronized void reportExistedOperations() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        JSONArray operations = load(sp);
        // The stored list is removed before any event is sent, so each operation is reported at
        // most once by this method.
        sp.edit().remove(KEY_OPERATIONS).apply();
        for (int i = 0; i < operations.length(); i++) {
            Map<String, Object> properties = new HashMap<>();
            // optString returns each element as text; a stored array ["a","b"] gives two events,
            // with operation "a" and then "b".
            properties.put("operation", operations.optString(i));
            RiverDataMonitor.getInstance().trackEvent(EVENT_WEB_OPERATION, "report", properties);
        }
    }
}
