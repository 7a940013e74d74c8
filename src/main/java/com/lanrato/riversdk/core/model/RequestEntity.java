package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link RequestEntity}
 * The parameters of one request (or of a web page URL, under "url").
 */
public class RequestEntity {

    private final Bundle params;

    private RequestEntity(Bundle params) {
        this.params = params == null ? new Bundle() : params;
    }

    public static RequestEntity obtain(Bundle params) {
        return new RequestEntity(params);
    }

    public Bundle getParams() {
        return params;
    }

    /**
     * The non-null parameters as strings.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
        }
        return map;
    }
}
