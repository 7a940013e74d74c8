/*
 * Turns plain request parameters into an encrypted payload plus headers, and decrypts responses
 * with a given key. The expected order is: generateEncryptKey makes an AES key from the key seed,
 * then generateEncryptSign signs it and registers it in NetEncryptManagerV3 so the response can be
 * decrypted later by sign. encrypt and encryptV3 then URL-encode the params, AES-encrypt and
 * base64 them into "encData" on a fresh base-params map, and RSA-encrypt the AES key into the
 * X-Encrypt-Key header. If any step yields an empty string, the original params are returned
 * unencrypted and no headers are added.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.EncryptedResult
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.attribution.AttributionHelper
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

open class NetEncryptServiceV3 : BaseEncryptService() {
    companion object {
        const val TAG = "NetEncryptServiceV3"

        /**
         * 加解密请求头Key
         */
        const val ENCRYPT_HEAD_KEY = "X-Encrypt-Key"

        /**
         * 加解密请求头版本号
         */
        const val ENCRYPT_HEAD_VERSION = "X-Encrypt-Version"
    }

    /**
     * Unlike NetDecryptServiceV3, the AES key is passed in directly instead of being looked up by
     * sign. An empty key or any failure returns the body unchanged.
     */
    override fun decryptV3(url: String, host: String, path: String, httpMethod: String, encryptKey: String, body: String): String? {
        LogHelper.d(TAG, "decryptV3 url=$url host=$host path=$path httpMethod=$httpMethod body=$body")
        try {
            if(StringUtils.isEmpty(encryptKey)){
                return body
            }
            LogHelper.i(TAG, "decryptV3 encryptParams:$body")
            val encryptParams = body.toByteArray(charset("UTF-8"))
            val decryptParams = NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(encryptParams), encryptKey, NetEncryptManagerV3.IV)
            return String(decryptParams, charset("UTF-8"))
        } catch (ex : Exception){
            RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, encryptKey, ex.message?:"")
            LogHelper.e(TAG, "decryptV3 error:${ex.message}")
        }
        return body
    }

    /**
     * The map form puts params under "key_params" and, only on success, headers under
     * "key_headers". It falls back on empty params, on needEncrypt being false, or on an empty
     * result from either the AES or the RSA step.
     */
    override fun encrypt(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): Map<String, Map<String, String>> {
        val map = HashMap<String, Map<String, String>>()
        if (params.isEmpty() || !needEncrypt(url, httpMethod)) {
            map["key_params"] = params
            return map
        }
        val encryptParams = HashMap(params)

        // The request is rebuilt from base params plus encData, so the caller's own fields travel
        // only inside the ciphertext.
        val newParams = newBaseParams
        val realEncryptParams = encryptData(url, getParamsEncode(encryptParams), encryptKey)
        if (TextUtils.isEmpty(realEncryptParams)) {
            map["key_params"] = params
            return map
        }
        val realEncryptAesKey = encryptAesKey(url, encryptKey)
        if (realEncryptAesKey.isEmpty()) {
            map["key_params"] = params
            return map
        }
        newParams["encData"] = realEncryptParams
        map["key_params"] = newParams
        // This class's extraHeaders never returns null, so the !! holds unless a subclass
        // overrides it.
        map["key_headers"] = extraHeaders(
            url,
            httpMethod,
            realEncryptAesKey
        )!!
        return map
    }

    /**
     * There is no needEncrypt check here; it relies on the key being empty, which
     * generateEncryptKey returns when encryption is not required.
     */
    override fun encryptV3(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): EncryptedResult {
        LogHelper.d(TAG, "encryptV3 url=$url host=$host path=$path httpMethod=$httpMethod params=${params.keys}")
        // 未加密时原样返回请求参数
        val result = EncryptedResult(false, params)
        if (params.isEmpty()) {
            return result
        }
        if (StringUtils.isEmpty(encryptKey)) {
            return result
        }
        val encryptParams = HashMap(params)
        val newParams = newBaseParams
        val realEncryptParams = encryptData(url, getParamsEncode(encryptParams), encryptKey)
        if (TextUtils.isEmpty(realEncryptParams)) {
            return result
        }
        val realEncryptAesKey = encryptAesKey(url, encryptKey)
        if (realEncryptAesKey.isEmpty()) {
            return result
        }
        val headers = extraHeaders(url, httpMethod, realEncryptAesKey)
        newParams["encData"] = realEncryptParams
        return EncryptedResult(true, newParams, headers)
    }

    /**
     * Marks the request as version "3.0" and carries the RSA-encrypted AES key so the server can
     * recover it.
     */
    override fun extraHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
        val headers: MutableMap<String, String> = HashMap(4)
        headers[ENCRYPT_HEAD_VERSION] = "3.0" // 增加标识，标识当前版本加密的服务端接口
        headers[ENCRYPT_HEAD_KEY] = encryptAesKey
        return headers
    }

    /**
     * 获取新的Base参数
     */
    protected val newBaseParams: MutableMap<String, String>
        get() {
            // A new map is built on every read, so callers can add encData without affecting other
            // requests.
            val newParams: MutableMap<String, String> = HashMap()
            //运营参数补充
            newParams["gameId"] = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID")
            newParams["ptCode"] = ConfigManager.getInstance().getSdkConfig().getStringData("PTCODE")
            //  传递归因字段
            newParams["apps"] = AttributionHelper.getInstance().getApps()
            //  设备平台
            newParams["devicePlate"] = "android"
            //  包名
            newParams["packageName"] = ConfigManager.getInstance().getPackageName()
            newParams["sdkVersion"] = ConfigManager.getInstance().getSdkVersionCode()
            newParams["sdkVersionName"] = ConfigManager.getInstance().getSdkVersionName()
            newParams["gpid"] = ConfigManager.getInstance().getGpid()
            newParams["androidid"] = ConfigManager.getInstance().getDeviceID()
            newParams["ueAndroidId"] = ConfigManager.getInstance().getUeDeviceID()
            return newParams
        }

    /**
     * Builds "k=v&k=v" with UTF-8 URL-encoded values, e.g. {a:"x y", b:"1"} gives "a=x+y&b=1".
     * Pair order follows the map's iteration order. Both callers reject empty params first, so
     * there is always a trailing '&' to remove.
     */
    protected fun getParamsEncode(params: Map<String, String>) : String{
        val iterator = params.keys.iterator()
        val sb = StringBuilder()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = params[key]
            sb.append(key).append("=")
            // A null value still emits "key=" so the key is not lost.
            if (value != null) {
                try {
                    sb.append(URLEncoder.encode(value, "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    sb.append(value)
                }
            } else {
                sb.append("")
            }
            sb.append("&")
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    override fun needEncrypt(url: String, httpMethod: String): Boolean {
        val context = RiverSDKApplicationProxy.getContext()
        val securityConfig = ConfigManager.getInstance().getSecurityConfig(context)
        // Both the manager's url/method rule and a security level of exactly "1" are required.
        return NetEncryptManagerV3.needEncrypt(url, httpMethod) && "1" == securityConfig.securityLevel
    }

    /**
     * Returns "" when encryption is not needed. Otherwise it returns SignUtils.sign(url + key seed
     * + key) and stores the key under that sign for response decryption.
     */
    override fun generateEncryptSign(url: String, httpMethod: String, encryptKey: String): String {
        if (!needEncrypt(url, httpMethod)) {
            return ""
        }
        val signContent = url + ActivityUtils.getKeySeed() + encryptKey
        val encryptTokenSign = SignUtils.sign(signContent)
        // 保存AES密钥，供解密响应时按签名查找
        NetEncryptManagerV3.addAesKey(encryptTokenSign, encryptKey)
        return encryptTokenSign
    }

    override fun generateEncryptKey(url: String, httpMethod: String) : String? {
        if (!needEncrypt(url, httpMethod)) {
            return ""
        }
        // An empty return on the path above is what makes encryptV3 skip encryption.
        return NetEncryptUtils.generateAesKey(ActivityUtils.getKeySeed())
    }

    /**
     * RSA-encrypts the AES key's bytes with NetEncryptManagerV3.getRSASecret() and base64-encodes
     * the result. It returns "" for empty input or on failure, which makes callers send plaintext.
     */
    open fun encryptAesKey(url: String, encryptContent: String) : String{
        return try {
            if(encryptContent.isEmpty()){
                return ""
            }
            val encryptToken = NetEncryptUtils.base64Encode(NetEncryptUtils.encryptRSA(encryptContent.toByteArray(), NetEncryptManagerV3.getRSASecret()))
            String(encryptToken, charset("UTF-8"))
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("rsa", url, encryptContent,
                NetEncryptManagerV3.getRSASecret(), throwable.message?:"")
            ""
        }
    }

    /**
     * Uses AES with the shared IV, the same one the decrypt paths use, then base64; it returns ""
     * on failure after reporting it with the "aes" label.
     */
    open fun encryptData(url: String, paramsEncode: String, encryptKey: String) : String{
        return try {
            String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptAES(paramsEncode.toByteArray(charset("UTF-8")), encryptKey, NetEncryptManagerV3.IV)), charset("UTF-8"))
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            RiverDataMonitor.getInstance().trackNetEncryptFailed("aes", url, paramsEncode, encryptKey, throwable.message?:"")
            ""
        }
    }

    /**
     * This nullable overload always returns null; encryption goes through the other encrypt or
     * encryptV3.
     */
    override fun encrypt(
        url: String?,
        host: String?,
        path: String?,
        httpMethod: String?,
        params: Map<String, String>?
    ): Map<String, String>? {
        return null
    }
}
