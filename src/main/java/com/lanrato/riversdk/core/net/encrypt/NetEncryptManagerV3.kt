/*
 * Holds process-wide state for V3 request encryption: URL allow and deny sets, a key deny set, and
 * a cache of AES keys indexed by key sign. A request qualifies only through needEncrypt, which
 * demands POST, no deny entry and an exact allow entry. Keys are stored with addAesKey and read
 * back through getAesKey, which removes them, so each cached key serves one lookup.
 */
package com.lanrato.riversdk.core.net.encrypt

import android.text.TextUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.net.BaseEncryptInterceptor
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 网络加密管理类-V3
 */
object NetEncryptManagerV3 : BaseEncryptInterceptor.EncryptKeyProvider {
    const val IV = "1234567890123456"

    private const val METHOD_POST = "POST"

    /**
     * 不需要加密的URL列表(该列表的优先级大于URL_WHITE_LIST)
     */
    private val URL_BLACK_LIST = HashSet<String>()

    /**
     * 需要加密的URL列表
     */
    private val URL_WHITE_LIST = HashSet<String>()

    /**
     * 不需要加密的Key
     */
    private val KEY_BLACK_LIST = HashSet<String>()

    /**
     * 用于存储AES加密的aesKey和签名keySign， 解密的时候，会用到
     */
    private val KEY_CACHE_MAP = ConcurrentHashMap<String, String>()

    /**
     * 判断Key是否存在于黑名单中
     */
    fun keyInBlackList(key: String): Boolean {
        // An empty key is treated as denied.
        return TextUtils.isEmpty(key) || KEY_BLACK_LIST.contains(key)
    }

    /**
     * 添加黑名单中的Key
     */
    fun addBlackKey(paramsKey: String) {
        if (StringUtils.isNotEmpty(paramsKey)) {
            KEY_BLACK_LIST.add(paramsKey)
        }
    }

    /**
     * 添加不需要加密的URL
     */
    fun addBlackURL(url: String) {
        if (StringUtils.isNotEmpty(url)) {
            URL_BLACK_LIST.add(url)
        }
    }

    /**
     * 添加需要加密的URL
     */
    fun addWhiteURL(url: String) {
        if (StringUtils.isNotEmpty(url)) {
            URL_WHITE_LIST.add(url)
        }
    }

    /**
     * 判读url + method、是否需要加密
     */
    fun needEncrypt(url: String, method: String?): Boolean {
        //黑名单列表中是不需要加密
        //如果请求方法非POST,不做加密
        return METHOD_POST.equals(method, true) &&
                !URL_BLACK_LIST.contains(url) && URL_WHITE_LIST.contains(url)
    }

    /**
     * 添加一组AES密钥
     *
     * @param key   用于服务器解密的KeySign
     * @param value 已加密AESKey
     */
    fun addAesKey(key: String, value: String) {
        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
            // A repeated sign overwrites the earlier key.
            KEY_CACHE_MAP[key] = value
        }
    }

    /**
     * 通过加密签名,获取原始的AesKey
     *
     * @param key 加密签名
     * @return 原始AesKey
     */
    fun getAesKey(key: String?): String? {
        if (StringUtils.isNotEmpty(key) && KEY_CACHE_MAP.containsKey(key)) {
            // Removing on read makes each cached key single-use; a second lookup with the same
            // sign gets the empty string.
            return KEY_CACHE_MAP.remove(key)
        }
        // Unknown or empty signs yield an empty string rather than null.
        return ""
    }

    /**
     * 获取RSA加密私钥
     */
    fun getRSASecret(): String {
        val config = ConfigManager.getInstance().getSdkConfig()
        // Read from the SDK config on every call; nothing is cached here.
        return config.getStringData("RSA_SECRETKEY")
    }
}
