package com.lanrato.riversdk.core.net.encrypt.services;

import com.lanrato.riversdk.core.net.encrypt.EncryptedResult;

import java.util.Map;

/**
 * @Description 网络请求参数加密服务
 * <p>
 * EncryptInterceptor uses encrypt (with or without a key) and generateEncryptSign;
 * EncryptInterceptorV3 uses needEncrypt, generateEncryptKey, encryptV3 and decryptV3.
 */
public interface EncryptService {

    boolean needEncrypt(String url, String httpMethod);

    /**
     * Extra request headers for an encrypted request, or null for none.
     */
    Map<String, String> extraHeaders(String url, String httpMethod, String encryptAesKey);

    /**
     * The key of one request; null means the key-less encrypt path.
     */
    String generateEncryptKey(String url, String httpMethod);

    /**
     * The sign under which the key is kept for decrypting the response.
     */
    String generateEncryptSign(String url, String httpMethod, String encryptKey);

    EncryptedResult encryptV3(String url, String host, String path, String httpMethod, String encryptKey, Map<String, String> params);

    String decryptV3(String url, String host, String path, String httpMethod, String encryptKey, String body);

    /**
     * @return "key_params" -> the form fields to send, "key_headers" -> the extra headers
     */
    Map<String, Map<String, String>> encrypt(String url, String host, String path, String httpMethod, String encryptKey, Map<String, String> requestParams);

    Map<String, String> encrypt(String url, String host, String path, String httpMethod, Map<String, String> requestParams);
}
