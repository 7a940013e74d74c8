package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import org.json.JSONObject;

/**
 * One request for RequestManager.
 */
public class RequestBuilder {
    /**
     * POST with the entity's params as a form; any other type is a GET.
     */
    public static final int TYPE_POST = 3;
    /**
     * The callback runs on the main thread; in any other mode on the network thread.
     */
    public static final int MODE_MAIN_THREAD = 4;

    private Context context;
    private String url;
    private int type;
    private int mode;
    private RequestEntity entity;
    private JsonCallback<JSONObject> callback;

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public RequestEntity getEntity() {
        return entity;
    }

    public void setEntity(RequestEntity entity) {
        this.entity = entity;
    }

    public JsonCallback<JSONObject> getCallback() {
        return callback;
    }

    public void setCallback(JsonCallback<JSONObject> callback) {
        this.callback = callback;
    }
}
