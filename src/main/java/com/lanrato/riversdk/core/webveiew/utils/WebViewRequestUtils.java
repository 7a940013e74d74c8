package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetRequestManager;

import org.json.JSONObject;

/**
 * {@link WebViewRequestUtils}
 * Requests of the web module: the reply's "data" on result 1, the server's message otherwise.
 */
public class WebViewRequestUtils {

    public static void requestJson(Context context, String url, final ResultCallback2<JSONObject> callback) {
        ConfigManager.SdkConfig config = ConfigManager.getInstance().getSdkConfig(context);
        Bundle params = new Bundle();
        params.putString("gameId", config.getStringData("PRODUCTID"));
        params.putString("gameCode", config.getStringData("GAMECODE"));
        NetRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject reply) {
                int result = reply.optInt("result");
                JSONObject data = reply.optJSONObject("data");
                if (result == 1) {
                    callback.onSuccess(1, data == null ? new JSONObject() : data);
                } else {
                    callback.onFailure(result, reply.optString("msg"));
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(0, errorMsg);
            }
        });
    }
}
