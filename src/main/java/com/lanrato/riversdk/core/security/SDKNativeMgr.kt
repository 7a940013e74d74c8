package com.lanrato.riversdk.core.security

import android.content.Context
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils

/**
 * @Description 安全等级"2"的V3网络加解密
 *
 * Written in Kotlin rather than as a native library: a key per URL, the key wrapped with the
 * settings' RSA public key, and the data in AES/CBC + Base64.
 */
object SDKNativeMgr {

    @JvmStatic
    fun genNetEncryptV3AESKey(url: String): String? {
        return NetEncryptUtils.generateAesKey(url + ActivityUtils.getKeySeed())
    }

    /**
     * Null when the key cannot be wrapped, for example with no usable RSA key in the settings.
     */
    @JvmStatic
    fun encryptNetV3AESKey(context: Context, aesKey: String): String? {
        return try {
            val wrapped = NetEncryptUtils.encryptRSA(aesKey.toByteArray(Charsets.UTF_8), NetEncryptManagerV3.getRSASecret())
            String(NetEncryptUtils.base64Encode(wrapped), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * "" when encryption fails, which makes the caller send the request unencrypted.
     */
    @JvmStatic
    fun netEncryptV3Data(url: String, paramsEncode: String, key: String): String {
        return try {
            val encrypted = NetEncryptUtils.encryptAES(paramsEncode.toByteArray(Charsets.UTF_8), key, NetEncryptManagerV3.IV)
            String(NetEncryptUtils.base64Encode(encrypted), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Throws when the body does not decrypt with the key; the decrypt service then keeps the body.
     */
    @JvmStatic
    fun netDecryptV3Data(url: String, body: String, key: String): String? {
        val decrypted = NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(body.toByteArray(Charsets.UTF_8)), key, NetEncryptManagerV3.IV)
        return String(decrypted, Charsets.UTF_8)
    }
}
