package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * {@link SDKCallback}
 * The result callback of every RiverSDKApi call: statusCode 1 is success, dataMap carries the
 * string result fields.
 */
public abstract class SDKCallback implements ResultCallback {
    @Override
    public abstract void onResult(int statusCode, Map<String, String> dataMap);
}
