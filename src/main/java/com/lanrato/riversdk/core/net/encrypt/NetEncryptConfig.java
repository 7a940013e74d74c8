/*
 * Static registry that decides which requests get encrypted and which parameter names are left
 * out. URLs are added to encrypt and exclude sets, and needEncrypt checks them. Keys added through
 * addIgnoredParamKey, plus empty keys, are skipped by both signing and JSON building. The secret
 * key comes from the SDK config. getSecretKey returns the cached 16-character prefix used for AES,
 * while loadSecretKey returns the full value used in signatures. A path-to-processor map lets
 * specific endpoints post-process the encrypted parameters.
 */
package com.lanrato.riversdk.core.net.encrypt;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.processor.RequestProcessor;
import com.lanrato.riversdk.processor.RequestProcessorFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @Description 请求参数加密配置
 * * <p>
 * 1.需要加解密的请求(POST)
 * </p>
 * 2.加解密时参数名忽略列表
 * </p>
 * 3.请求参数的加密算法秘钥
 * </p>
 */
public class NetEncryptConfig implements RequestProcessorFactory.ProcessorKeys {
    /**
     * Filled on first use and reloaded whenever it is empty.
     */
    private static String cachedSecretKey;
    private static final Set<String> encryptUrls;
    private static final Set<String> excludedUrls;
    private final static Set<String> ignoredParamKeys;

    public final static String HTTP_POST = "POST";
    /**
     * Keyed by request path. It holds only the purchase-callback entry registered below.
     */
    private final static Map<String, String> callbackProcessors;

    static {
        encryptUrls = new HashSet<>();
        excludedUrls = new HashSet<>();
        ignoredParamKeys = new HashSet<>();
        callbackProcessors = new HashMap<>();
        //谷歌回调处理
        callbackProcessors.put("/google_play/callback", "PURCHASE_CALLBACK_PROCESSER");
    }

    /**
     * 添加请求参数忽略名称
     */
    public static void addIgnoredParamKey(String ignoredParamKey) {
        if (StringUtils.isNotEmpty(ignoredParamKey)) {
            ignoredParamKeys.add(ignoredParamKey);
        }
    }

    /**
     * 添加不加密的url (优先级高于 encryptUrl)
     * host路径 + 接口path;
     */
    public static void addExcludedUrl(String excludedUrl) {
        if (StringUtils.isNotEmpty(excludedUrl)) {
            excludedUrls.add(excludedUrl);
        }
    }

    /**
     * 添加需要加密的url
     * host路径 + 接口path
     */
    public static void addEncryptUrl(String encryptUrl) {
        if (StringUtils.isNotEmpty(encryptUrl)) {
            encryptUrls.add(encryptUrl);
        }
    }


    /**
     * Null or empty names count as ignored, so such entries never reach the signature or the
     * encrypted JSON.
     */
    public static boolean isIgnoredParamKey(String key) {
        return TextUtils.isEmpty(key) || ignoredParamKeys.contains(key);
    }

    /**
     * 获取加密的秘钥
     */
    public static String getSecretKey() {
        if (TextUtils.isEmpty(cachedSecretKey)) {
            // The configured value must be at least 16 characters or substring throws. For
            // example, a 32-character value is cut to its first 16.
            cachedSecretKey = loadSecretKey().substring(0, 16);
        }
        return cachedSecretKey;
    }


    /**
     * 判断是否需要加密
     */
    public static boolean needEncrypt(String url, String httpMethod) {
        // Method names match case-insensitively, so "post" counts. Every other method is never
        // encrypted.
        if (!HTTP_POST.equalsIgnoreCase(httpMethod)) {
            return false;
        }

        // Exact string match on the whole URL as callers pass it, query included. Exclusion wins:
        // a URL in both sets returns false.
        return !excludedUrls.contains(url) && encryptUrls.contains(url);
    }

    /**
     * 获取请求路径对应的处理器
     */
    public static RequestProcessor getProcessor(String url, String key) {
        // The url argument is not used; only key is looked up. Any key without an entry passes
        // null to the factory.
        return RequestProcessorFactory.create(callbackProcessors.get(key));
    }

    /**
     * Untruncated value read under "SECRETKEY"; signParams appends this full value.
     */
    public static String loadSecretKey() {
        return ConfigManager.getInstance().getSdkConfig().getStringData("SECRETKEY");
    }
}
