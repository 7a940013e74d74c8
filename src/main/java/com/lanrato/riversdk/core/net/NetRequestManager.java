package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.encrypt.interceptors.DecryptInterceptor;
import com.lanrato.riversdk.core.net.encrypt.interceptors.EncryptInterceptor;
import com.lanrato.riversdk.core.net.encrypt.interceptors.EncryptInterceptorV3;
import com.lanrato.riversdk.core.net.encrypt.services.DefaultNetDecryptService;
import com.lanrato.riversdk.core.net.encrypt.services.DefaultNetEncryptService;
import com.lanrato.riversdk.core.net.encrypt.services.NativeNetDecryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NativeNetEncryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NetEncryptServiceV3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the SDK's requests over its one OkHttp client and hands the JSON reply to the callback on
 * the network thread.
 * <p>
 * The client carries the request encryption. Each service checks its own URL list and the
 * security level, so at most one of them encrypts a request:
 * V2 for the URLs of NetEncryptConfig; V3 for the URLs of NetEncryptManagerV3, in Java at security
 * level "1" (the response is decrypted with the request's key) and through SDKNativeMgr at level
 * "2" (the response is decrypted with the key kept under the request's sign).
 */
public class NetRequestManager {
    private static final String TAG = "NetRequestManager";

    private volatile OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new EncryptInterceptor(new DefaultNetEncryptService()))
            .addInterceptor(new DecryptInterceptor(new DefaultNetDecryptService()))
            .addInterceptor(new EncryptInterceptorV3(new NetEncryptServiceV3()))
            .addInterceptor(new EncryptInterceptor(new NativeNetEncryptServiceV3()))
            .addInterceptor(new DecryptInterceptor(new NativeNetDecryptServiceV3()))
            .build();

    public static NetRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NetRequestManager INSTANCE = new NetRequestManager();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Adds a network interceptor to the client. The client is rebuilt from itself, so it keeps
     * its dispatcher, connection pool and interceptors.
     */
    public synchronized void addNetworkInterceptor(Interceptor interceptor) {
        client = client.newBuilder().addNetworkInterceptor(interceptor).build();
    }

    /**
     * @param isGet true: GET with the entity's params as query; false: POST with them as a form
     */
    public void request(Context context, String url, RequestEntity entity, boolean isGet,
                        final JsonCallback<JSONObject> callback) {
        Request request;
        try {
            request = buildRequest(url, entity == null ? null : entity.getParams(), isGet);
        } catch (RuntimeException e) {
            callback.callbackError("bad url " + url + ": " + e.getMessage());
            return;
        }
        LogHelper.d(TAG, "request " + request.method() + " " + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.callbackError(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject reply;
                String body = "";
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                    reply = response.isSuccessful() ? new JSONObject(body) : null;
                } catch (IOException | JSONException e) {
                    reply = null;
                }
                if (reply == null) {
                    callback.callbackError("HTTP " + response.code() + ": " + body);
                } else {
                    callback.callbackSuccess(reply);
                }
            }
        });
    }

    private static Request buildRequest(String url, Bundle params, boolean isGet) {
        if (isGet) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (String key : params.keySet()) {
                    urlBuilder.addQueryParameter(key, valueOf(params, key));
                }
            }
            return new Request.Builder().url(urlBuilder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                form.add(key, valueOf(params, key));
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private static String valueOf(Bundle params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
