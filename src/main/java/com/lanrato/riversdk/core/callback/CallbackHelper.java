/*
 * Delivers a result code to a ResultCallback with a fresh extras map, and does nothing when the
 * callback is null.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.ParamKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link CallbackHelper}
 * a callback helper class
 */
public class CallbackHelper {

    public static void notifyResult(int userCode, String message, ResultCallback callback) {
        if (null != callback) {
            Map<String, String> extras = new HashMap<>();
            // An empty message leaves the map empty rather than adding a blank entry.
            if (StringUtils.isNotEmpty(message)) {
                extras.put(ParamKeys.MSG_KEY, message);
            }
            callback.onResult(userCode, extras);
        }
    }
}
