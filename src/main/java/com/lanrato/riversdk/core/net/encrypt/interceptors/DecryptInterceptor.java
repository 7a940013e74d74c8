/*
 * Replaces each response body with its decrypted form. The request goes down the chain first. The
 * whole body is then read as a string and handed to NetDecryptService along with the request's URL
 * parts, method and optional String tag. The result is wrapped in a new text/plain body. The tag
 * is only present if an earlier interceptor, such as EncryptInterceptor, set it on the request
 * this interceptor receives.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.encrypt.services.NetDecryptService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @Description 返回结果解密
 */
public class DecryptInterceptor implements Interceptor {
    private static final String TAG = "DecryptInterceptor";
    private final NetDecryptService decryptService;

    public DecryptInterceptor(NetDecryptService decryptService) {
        this.decryptService = decryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // May be null; a null or empty value is sent to the service as "".
        String encryptKey = originalRequest.tag(String.class);
        Response originalResponse = chain.proceed(originalRequest);
        HttpUrl httpUrl = originalRequest.url();
        String httpMethod = originalRequest.method();
        String url = httpUrl.toString();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();
        // string() consumes the body, so every response, an empty one too, has to be rebuilt with
        // a fresh body.
        String bodyOutString = originalResponse.body().string();
        if (TextUtils.isEmpty(bodyOutString)) {
            // Empty bodies keep the original content type. Non-empty ones below are always
            // relabelled text/plain, whatever the server sent.
            return originalResponse.newBuilder()
                    .body(ResponseBody.create(originalResponse.body().contentType(), bodyOutString)).build();
        }
        // Both branches call the same method and differ only in normalising a missing key to "".
        String bodyString =
                StringUtils.isEmpty(encryptKey)
                        ? decryptService.decrypt(url, host, path, httpMethod, "", bodyOutString)
                        : decryptService.decrypt(
                                url, host, path, httpMethod, encryptKey, bodyOutString);
        MediaType contentType = MediaType.get("text/plain");
        ResponseBody body = ResponseBody.create(contentType, bodyString);
        return originalResponse.newBuilder().body(body).build();
    }
}
