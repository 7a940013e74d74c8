/*
 * Builds the encrypted form for requests registered in NetEncryptConfig. It signs the sorted
 * original parameters with the full secret key, adds that signature as "paramSign", then turns the
 * parameters into JSON, AES-encrypts it and Base64-encodes it. The result travels as "params" next
 * to unencrypted common fields (package name, game id and API version). A processor chosen by
 * request path may then adjust the outgoing map.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptConfig;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;
import com.lanrato.riversdk.processor.RequestProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现参数加密
 */
public class DefaultNetEncryptService extends BaseEncryptService {
    private static final String TAG = "DefNetEncryptService";

    public DefaultNetEncryptService() {
    }

    @Override
    public Map<String, Map<String, String>> encrypt(String url, String host, String path, String httpMethod, String encryptKey, Map<String, String> requestParams) {
        // Returns null whatever the arguments; only the map-to-map overload below does any work.
        return null;
    }

    private JSONObject buildJsonParams(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            // Also drops null or empty keys, because isIgnoredParamKey treats them as ignored.
            if (NetEncryptConfig.isIgnoredParamKey(key)) {
                continue;
            }

            String value = params.get(key);
            jsonObject.put(key, value);
        }

        return jsonObject;
    }

    /**
     * 生成通用参数
     */
    protected Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", ConfigManager.getInstance().getPackageName());
        params.put("gameId", ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        // Fixed version string sent with every encrypted request.
        params.put("apiSecretVersion", "2.0");
        return params;
    }

    /**
     * 对参数签名
     */
    protected String signParams(Map<String, String> params) {
        // Treemap 按key排序
        TreeMap<String, String> sortTreeMap = new TreeMap<>(params);

        // 取出排完序的参数列表
        Iterator<String> iterator = sortTreeMap.keySet().iterator();
        StringBuilder stbSignParams = new StringBuilder();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // 忽略不签名的字段
            if (NetEncryptConfig.isIgnoredParamKey(key)) {
                continue;
            }

            String value = sortTreeMap.get(key);
            stbSignParams.append(key).append("=");
            try {
                // URLEncoder uses form encoding, so a space becomes "+". For example, {b=2, a="x
                // y"} sorts to "a=x+y&b=2", and the trailing "&" is trimmed before the secret key
                // is appended.
                stbSignParams.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException would leave the value unencoded in the signed
                // string.
                stbSignParams.append(value);
            }
            stbSignParams.append("&");
        }
        //最后的&删除掉
        stbSignParams.deleteCharAt(stbSignParams.length() - 1);
        stbSignParams.append(NetEncryptConfig.loadSecretKey());

        //获取签名结果
        return SignUtils.sign(stbSignParams.toString());
    }

    @Override
    public Map<String, String> encrypt(String url, String host, String path, String httpMethod, Map<String, String> requestParams) {
        //空参或不需要加密，直接返回原参数
        if (requestParams == null || requestParams.isEmpty() || !needEncrypt(url, httpMethod)) {
            return requestParams;
        }

        //需要对参数进行加密
        HashMap<String, String> paramsForSign = new HashMap<>(requestParams);
        //通用参数,不加密
        Map<String, String> commonParams = getCommonParams();
        //加密之前签名
        String paramSign = signParams(paramsForSign);
        // This mutates the caller's map, so the encrypted JSON carries the signature too.
        requestParams.put("paramSign", paramSign);

        //业务参数进行加密
        String encryptParams = encryptParams(requestParams);
        if (TextUtils.isEmpty(encryptParams)) {
            // When encryption fails, the plain fields go out, now including "paramSign", and
            // without the common fields.
            return requestParams;
        }

        //加密结果放入通用参数
        commonParams.put("params", encryptParams);

        //按请求路径交给对应的处理器处理
        RequestProcessor processor = NetEncryptConfig.getProcessor(url, path);
        if (processor != null ){
            processor.process(paramsForSign,commonParams);
        }

        return commonParams;
    }

    @Override
    public boolean needEncrypt(String url, String httpMethod) {
        return NetEncryptConfig.needEncrypt(url, httpMethod);
    }


    /**
     * 加密参数
     */
    protected String encryptParams(Map<String, String> params) {
        try {
            // 1.参数转json
            JSONObject jsonObject = buildJsonParams(params);
            LogHelper.e(TAG, "encrypt jsonParams keys:" + jsonObject.names());

            // 2.aes加密
            byte[] aesByte = NetEncryptUtils.encryptAES(jsonObject.toString().getBytes("UTF-8"), NetEncryptConfig.getSecretKey());
            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(aesByte, "UTF-8"));

            // 3.base64编码
            byte[] baseEncryptBytes = NetEncryptUtils.base64Encode(aesByte);
            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(baseEncryptBytes, "UTF-8"));
            return new String(baseEncryptBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string tells encrypt that encryption failed, which sends it down the
            // fallback path.
            return "";
        }
    }
}
