/*
 * Decrypts JSON responses whose URL and method are registered for encryption. The body must be a
 * JSON object with a "params" string. That string is Base64-decoded, AES-decrypted with the
 * 16-character key from NetEncryptConfig and returned as UTF-8 text. Any failure falls back to the
 * body as received.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptConfig;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetDecryptService implements NetDecryptService {
    private static final String TAG = "DefNetDecryptService";

    protected String decryptBody(String body) throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject(body);
        String encryptParams = jsonObject.optString("params");
        // A JSON body without a "params" value is returned unchanged, so plain responses from an
        // encrypting endpoint still work.
        if (TextUtils.isEmpty(encryptParams)) {
            return body;
        }

        LogHelper.i(TAG, "decryptBody encryptParams:" + encryptParams);
        byte[] unbase64Bytes = NetEncryptUtils.base64Decode(encryptParams.getBytes("UTF-8"));
        LogHelper.i(TAG, "decryptBody unbase64Str:" + new String(unbase64Bytes, "UTF-8"));
        byte[] decryptAesByte = NetEncryptUtils.decryptAES(unbase64Bytes, NetEncryptConfig.getSecretKey());

        LogHelper.d(TAG, "decrypt decryptStr:" + new String(decryptAesByte, "UTF-8"));

        return new String(decryptAesByte, "UTF-8");
    }

    @Override
    public String decrypt(String url, String host, String path, String httpMethod, String encryptKey, String bodyString) {
        if (TextUtils.isEmpty(bodyString) || !NetEncryptConfig.needEncrypt(url, httpMethod)) {
            return bodyString;
        }

        // A non-JSON body throws JSONException here, and like Base64 or AES errors it ends in the
        // raw body being returned.
        try {
            return decryptBody(bodyString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyString;
    }
}
