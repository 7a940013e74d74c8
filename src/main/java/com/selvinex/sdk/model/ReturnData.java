/*
 * Builds each SDK result as one JSON message and hands it to the listener that YqSDK holds. The
 * success and failure overloads supply the default messages "success" and "failed" and convert the
 * data string through toData. setMessageResult passes ret and a JSONObject as given. json2object
 * is a separate Gson helper that parses the game's JSON into model classes.
 */
package com.selvinex.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.utils.YqLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers results to the game: each one becomes the JSON {"code", "ret" (1 success, 0 failure),
 * "msg", "data"} and goes with its code to YqSDK's result listener.
 */
public class ReturnData {
    private static final Gson GSON = new Gson();

    public static void setResultSuccess(int code) {
        setResultSuccess(code, "success");
    }

    public static void setResultSuccess(int code, String msg) {
        setResultSuccess(code, msg, null);
    }

    public static void setResultSuccess(int code, String msg, String data) {
        sendResult(code, 1, msg, toData(data));
    }

    public static void setResultFailed(int code, String data) {
        setResultFailed(code, "failed", data);
    }

    public static void setResultFailed(int code, String msg, String data) {
        sendResult(code, 0, msg, toData(data));
    }

    public static void setMessageResult(int code, int ret, String msg, JSONObject data) {
        sendResult(code, ret, msg, data);
    }

    /**
     * Null for null or unparsable JSON.
     */
    public static <T> T json2object(String json, Class<T> clazz) {
        try {
            // Gson reports malformed input as a JsonParseException subtype, and it returns null
            // for a null json.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            YqLog.e("json2object " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Data that is not a JSON object is kept as text.
     */
    private static Object toData(String data) {
        // Null or empty data becomes an empty JSON object, so these results carry "data": {}
        // rather than leaving the key out.
        if (TextUtils.isEmpty(data)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            // For example, data "abc" fails to parse and is sent as the string "abc" under "data".
            return data;
        }
    }

    private static void sendResult(int code, int ret, String msg, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("ret", ret);
            result.put("msg", msg);
            // For setMessageResult with null data, put removes the key, so that result has no
            // "data" field.
            result.put("data", data);
        } catch (JSONException e) {
            YqLog.e("result " + code + ": " + e.getMessage());
        }
        // The listener is read at send time, so results sent before setResultListener are logged
        // and lost.
        YqSDK.ResultListener listener = YqSDK.getInstance().getMyResultListener();
        if (listener == null) {
            YqLog.e("no result listener, result dropped: " + result);
            return;
        }
        listener.onResult(code, result.toString());
    }
}
