/*
 * Rewrites outgoing form-encoded requests with encrypted parameters. The form fields are copied
 * into a map, and the BaseEncryptService is asked for a per-request key. With no key, the
 * map-to-map encrypt produces the new fields. With a key, the other encrypt returns a map of
 * parts: "key_params" for the new fields and "key_headers" for extra headers. Those headers are
 * added, and a signature is stored as the request's String tag, which DecryptInterceptor later
 * reads as its key. Requests whose body is not a FormBody, or has no fields, pass through
 * unchanged.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors;

import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {
    private static final String TAG = "EncryptInterceptor";
    private final BaseEncryptService baseEncryptService;

    public EncryptInterceptor(BaseEncryptService baseEncryptService) {
        this.baseEncryptService = baseEncryptService;
    }


    private Map<String, String> getRequestHeaders(Map<String, Map<String, String>> encryptedParts) {
        // May return null; callers check for it before use.
        return encryptedParts.get("key_headers");
    }

    /**
     * Falls back to an empty map so a missing "key_params" part yields an empty form instead of
     * null.
     */
    private Map<String, String> getRequestParams(Map<String, Map<String, String>> encryptedParts) {
        Map<String, String> encryptParams = encryptedParts.get("key_params");
        return encryptParams != null ? encryptParams : new HashMap<>();
    }

    protected void addExtraHeads(Request.Builder requestBuilder, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Set<String> headerKeys = headers.keySet();
            for (String headerKey : headerKeys) {
                String headValue = headers.get(headerKey);
                // addHeader appends, so a name already on the request ends up with two values
                // rather than being replaced.
                requestBuilder.addHeader(headerKey, headValue);
            }
        }
    }

    protected FormBody createNewFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySets = params.keySet();
        for (String key : keySets) {
            String value = params.get(key);
            // FormBody cannot take null values, so a missing value is sent as an empty string.
            if (value == null) {
                value = "";
            }
            builder.add(key, value);
        }
        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl httpUrl = originalRequest.url();
        String httpMethod = originalRequest.method();
        String url = httpUrl.toString();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();
        // Only FormBody bodies give fields; a GET, JSON or multipart request produces an empty map
        // and goes out as it came in.
        Map<String, String> requestParams = getRequestParams(originalRequest.body());
        if (requestParams.isEmpty()) {
            return chain.proceed(originalRequest);
        }

        Request.Builder originalRequestBuilder = originalRequest.newBuilder();
        String tag = null;
        Map<String, String> newParams = null;

        String encryptKey = baseEncryptService.generateEncryptKey(url, httpMethod);
        Map<String, Map<String, String>> encryptedParts;
        // Null key selects the plain path, which adds no headers and no tag.
        if (encryptKey == null) {
            newParams = baseEncryptService.encrypt(url, host, path, httpMethod, requestParams);
        } else {
            encryptedParts =
                    baseEncryptService.encrypt(
                            url, host, path, httpMethod, encryptKey, requestParams);
            newParams = getRequestParams(encryptedParts);
            Map<String, String> headers = getRequestHeaders(encryptedParts);
            if (headers != null) {
                addExtraHeads(originalRequestBuilder, headers);
            }
            // The tag is set only when at least one header came back. With no headers the response
            // side receives no key.
            if (headers != null && !headers.isEmpty()) {
                tag = baseEncryptService.generateEncryptSign(url, httpMethod, encryptKey);
                originalRequestBuilder.tag(String.class, tag);
            }
        }

        FormBody formBody = createNewFormBody(newParams);
        // post() replaces the body and sets the method to POST, so the new form always goes out as
        // POST.
        Request newRequest = originalRequestBuilder.post(formBody).build();
        return chain.proceed(newRequest);
    }

    /**
     * Duplicate field names collapse to the last value, since later puts overwrite earlier ones.
     */
    protected Map<String, String> getRequestParams(RequestBody body) {
        if (!(body instanceof FormBody)) {
            return new HashMap<>(0);
        }
        FormBody formBody = (FormBody) body;
        Map<String, String> params = new HashMap<>(formBody.size());
        int size = formBody.size();
        for (int i = 0; i < size; i++) {
            params.put(formBody.name(i), formBody.value(i));
        }

        return params;
    }

}
