package com.lanrato.riversdk.core.net.encrypt.services;

/**
 * @Description 网络返回数据解密服务
 */
public interface NetDecryptService {

    /**
     * @param encryptKey the sign the request was tagged with, or "" when it has none
     * @return the plain body, or the body unchanged when it needs no decryption
     */
    String decrypt(String url, String host, String path, String httpMethod, String encryptKey, String body);
}
