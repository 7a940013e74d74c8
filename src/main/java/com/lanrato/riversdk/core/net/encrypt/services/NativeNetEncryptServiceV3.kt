/*
 * Native-backed V3 encryption service used by EncryptInterceptorV3. It decides eligibility from
 * NetEncryptManagerV3 plus the security level, gets the per-request key from SDKNativeMgr, tags
 * requests with a header, and hands data and key encryption to native calls. encryptV3 only logs
 * and defers to the superclass. decryptV3 uses the key passed in directly instead of the key
 * cache. Configuration and context are read on each call.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.security.SDKNativeMgr

/**
 * @Description 网络数据加密服务-V3
 */
class NativeNetEncryptServiceV3 : NetEncryptServiceV3() {
    companion object {
        /**
         * 用户自定义header中，标记是否用native实现
         * value: 1 -- native实现
         */
        const val NATIVE_ENCRYPT_HEADER_KEY = "X-Encrypt-Native"

        const val TAG = "NativeNetEncryptServiceV3"
    }

    override fun needEncrypt(url: String, httpMethod: String): Boolean {
        //URL需要加密且安全等级为2时才加密
        val context: Context? = RiverSDKApplicationProxy.getContext()
        val securityLevel: String? =
                ConfigManager.getInstance().getSecurityConfig(context).securityLevel
        // Both must hold: the URL passes the manager's POST and allow/deny check, and the security
        // level is exactly the string "2"; a null level disables encryption.
        return NetEncryptManagerV3.needEncrypt(url, httpMethod) && "2" == securityLevel
    }

    override fun extraHeaders(
            url: String,
            httpMethod: String,
            encryptAesKey: String
    ): MutableMap<String, String>? {
        val extraHeaders = super.extraHeaders(url, httpMethod, encryptAesKey)
        // Relies on the superclass returning a mutable map, since a null result throws here; the
        // header value "1" marks the native path.
        extraHeaders!![NATIVE_ENCRYPT_HEADER_KEY] = "1"
        return extraHeaders
    }

    override fun generateEncryptKey(url: String, httpMethod: String): String? {
        //生成统一密钥, 放在SDKNativeMgr中做
        return SDKNativeMgr.genNetEncryptV3AESKey(url)
    }

    override fun encryptV3(
            url: String,
            host: String,
            path: String,
            httpMethod: String,
            encryptKey: String,
            params: Map<String, String>
    ): EncryptedResult {
        // Logs the parameter names at debug level, never their plain values.
        LogHelper.d(
                TAG,
                "encryptV3 url=$url host=$host path=$path httpMethod=$httpMethod params=${params.keys}"
        )
        return super.encryptV3(url, host, path, httpMethod, encryptKey, params)
    }

    override fun decryptV3(
            url: String,
            host: String,
            path: String,
            httpMethod: String,
            encryptKey: String,
            body: String
    ): String? {
        LogHelper.d(
                TAG,
                "decryptV3 url=$url host=$host path=$path httpMethod=$httpMethod body=$body"
        )
        //这里做本地的解密工作
        if (StringUtils.isEmpty(encryptKey)) {
            //密钥签名为空，不解密
            return body
        }

        if ("failed".equals(body, ignoreCase = true)) {
            return body
        }

        LogHelper.i(TAG, "decryptV3 encryptParams:" + body)
        // encryptKey is the key from generateEncryptKey, used directly for native decryption.
        return SDKNativeMgr.netDecryptV3Data(url, body, encryptKey)
    }

    override fun encryptAesKey(url: String, encryptContent: String): String {
        //AES秘钥加密
        val context: Context? =
            RiverSDKApplicationProxy.getContext()
        // Without an application context the key cannot be encrypted and an empty string is
        // returned, as it is for a null native result.
        if (context != null) {
            val encryptedContent =
                SDKNativeMgr.encryptNetV3AESKey(context, encryptContent)
            return encryptedContent
                ?: ""
        }
        return ""
    }

    override fun encryptData(url: String, paramsEncode: String, encryptKey: String): String {
        //数据加密
        return SDKNativeMgr.netEncryptV3Data(url, paramsEncode, encryptKey)
    }
}
