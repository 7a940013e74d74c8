/*
 * Default EncryptService in which every hook opts out: no URL needs encryption, and no key, sign,
 * headers, encrypted result or decrypted text is produced. Subclasses override only the steps they
 * implement.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.core.net.encrypt.EncryptedResult

/**
 * @Description 网络传输数据加密与解密服务基类
 */
abstract class BaseEncryptService : EncryptService {
    /**
     * With false, EncryptInterceptorV3 sends the request untouched, so it never reaches the
     * null-returning encryptV3 below.
     */
    override fun needEncrypt(url: String, httpMethod: String): Boolean {
        return false
    }

    override fun extraHeaders(
        url: String,
        httpMethod: String,
        encryptAesKey: String
    ): MutableMap<String, String>? {
        //提供扩展的请求头
        return null
    }

    override fun generateEncryptKey(url: String, httpMethod: String): String? {
        return null
    }

    override fun generateEncryptSign(
        url: String,
        httpMethod: String,
        encryptKey: String
    ): String? {
        return null
    }

    override fun encryptV3(
            url: String,
            host: String,
            path: String,
            httpMethod: String,
            encryptKey: String,
            params: Map<String, String>
    ): EncryptedResult? {
        return null
    }

    override fun decryptV3(
            url: String,
            host: String,
            path: String,
            httpMethod: String,
            encryptKey: String,
            body: String
    ): String? {
        return null
    }

}
