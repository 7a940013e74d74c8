/*
 * Turns a RequestBuilder into a NetRequestManager.request call. It chooses GET or POST from the
 * type and, when asked, wraps the callback so that it runs on the main thread.
 */
package com.lanrato.riversdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.JsonCallback;

import org.json.JSONObject;

/**
 * Runs RequestBuilder requests through NetRequestManager.
 */
public class RequestManager {

    public static RequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    public void addRequest(RequestBuilder builder) {
        JsonCallback<JSONObject> callback = builder.getCallback();
        // Any mode other than MODE_MAIN_THREAD keeps the original callback, which then runs on
        // OkHttp's network thread.
        if (builder.getMode() == RequestBuilder.MODE_MAIN_THREAD) {
            callback = onMainThread(callback);
        }
        // Only TYPE_POST (3) selects POST; any other type, including the unset default of 0, sends
        // a GET.
        NetRequestManager.getInstance().request(builder.getContext(), builder.getUrl(), builder.getEntity(),
                builder.getType() != RequestBuilder.TYPE_POST, callback);
    }

    private static JsonCallback<JSONObject> onMainThread(final JsonCallback<JSONObject> callback) {
        // Each wrap creates its own Handler on the main looper. Results are posted, so they arrive
        // after the main thread's current work rather than inline.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(final String errorMsg) {
                handler.post(() -> callback.callbackError(errorMsg));
            }

            @Override
            public void callbackSuccess(final JSONObject result) {
                handler.post(() -> callback.callbackSuccess(result));
            }
        };
    }
}
