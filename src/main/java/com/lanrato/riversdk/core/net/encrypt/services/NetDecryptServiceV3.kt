/*
 * Decrypts response bodies that were AES-encrypted with a per-request key. decrypt passes the body
 * through unchanged when it is empty or NetEncryptManagerV3.needEncrypt rejects the url and
 * method. Otherwise decryptBody looks up the AES key stored under keySign, base64-decodes the
 * body, decrypts it with the shared IV and returns UTF-8 text. A missing sign, a missing key or
 * any failure yields the original body, so callers always get a usable string.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils

open class NetDecryptServiceV3 : NetDecryptService {

    companion object {
        const val TAG = "NetDecryptServiceV3"
    }

    override fun decrypt(
        url: String,
        host: String?,
        path: String?,
        httpMethod: String?,
        keySign: String?,
        body: String?
    ): String? {
        if (TextUtils.isEmpty(body) || !NetEncryptManagerV3.needEncrypt(url, httpMethod)) {
            return body
        }
        // Anything that escapes decryptBody still falls back to the raw body rather than failing
        // the response.
        return try {
            decryptBody(url, body, keySign)
        } catch (e: Exception) {
            e.printStackTrace()
            body
        }
    }

    /**
     * Open for subclasses; the key comes only from the store that
     * NetEncryptServiceV3.generateEncryptSign fills, never from the body itself.
     */
    open fun decryptBody(url: String, body: String?, keySign: String?): String? {
        if(StringUtils.isEmpty(keySign)){
            return body
        }
        // 按签名查找加密请求时保存的AES密钥
        val aesKey = NetEncryptManagerV3.getAesKey(keySign)
        try {
            if(StringUtils.isEmpty(body)){
                return body
            }
            // No key stored under this sign, for example when the request was sent unencrypted, so
            // there is nothing to decrypt with.
            if(StringUtils.isEmpty(aesKey)){
                return body
            }
            LogHelper.i(TAG, "decryptBody encryptParams:$body,keySign:$keySign")
            val encryptParams = body?.toByteArray(charset("UTF-8"))
            val decryptParams = NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(encryptParams), aesKey, NetEncryptManagerV3.IV)
            return String(decryptParams, charset("UTF-8"))
        } catch (ex : Exception){
            // The failure is reported with the "aes" label before falling through to return the
            // undecrypted body.
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, aesKey, ex.message?:"")
            LogHelper.e(TAG, "decryptBody error:${ex.message}")
        }
        return body
    }
}
