package com.lanrato.riversdk.processor;

import com.lanrato.riversdk.core.constant.ParamKeys;

import java.util.Map;

/**
 * Google Play purchase callback: the order and product ids also go out in the clear, beside the
 * encrypted params, so the server can find the order before decrypting.
 */
public class PurchaseCallbackProcessor implements RequestProcessor {
    private static final String[] CLEAR_KEYS = {ParamKeys.SDK_ORDER_ID, ParamKeys.ORDER_ID, ParamKeys.PRODUCT_ID};

    @Override
    public void process(Map<String, String> originalParams, Map<String, String> outParams) {
        for (String key : CLEAR_KEYS) {
            String value = originalParams.get(key);
            if (value != null) {
                outParams.put(key, value);
            }
        }
    }
}
