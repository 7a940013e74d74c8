package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * {@link SDKCallbackInstance}
 * The callbacks the game registered, one per type; getCallback gives null when none is registered.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        LOGIN,
        SWITCH_ACCOUNT
    }

    private static final SDKCallbackInstance instance = new SDKCallbackInstance();

    private final Map<SDKCallbackType, SDKCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    public synchronized void setCallback(SDKCallbackType type, SDKCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized SDKCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }
}
