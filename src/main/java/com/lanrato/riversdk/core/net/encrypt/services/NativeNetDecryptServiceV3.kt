/*
 * Decrypts a response body through the native layer, using the AES key cached under the given key
 * sign. The body comes back unchanged whenever the sign, body or key is missing or the body reads
 * "failed".
 */
package com.lanrato.riversdk.core.net.encrypt.services

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.core.security.SDKNativeMgr

/**
 * @Description 网络数据解密服务
 */
open class NativeNetDecryptServiceV3 : NetDecryptServiceV3() {
    companion object {
        const val TAG = "NaNetDecryptServiceV3"
    }

    override fun decryptBody(url: String, body: String?, keySign: String?): String? {
        //这里做本地的解密工作
        if (StringUtils.isEmpty(keySign)) {
            //密钥签名为空，不解密
            return body
        }

        // getAesKey removes the key, so a second call with the same sign returns the body
        // undecrypted.
        val aesKey: String? = NetEncryptManagerV3.getAesKey(keySign)
        if (StringUtils.isEmpty(body) || StringUtils.isEmpty(aesKey)) {
            return body
        }

        if ("failed".equals(body, ignoreCase = true)) {
            return body
        }

        LogHelper.i(TAG, "decryptBody encryptParams:" + body)
        return SDKNativeMgr.netDecryptV3Data(url, body!!, aesKey!!)
    }
}
