package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * {@link ResultCallback}
 * A result code plus a map of string result fields.
 */
public interface ResultCallback {
    void onResult(int code, Map<String, String> extras);
}
