/*
 * Single entry point for Firebase push tokens and Analytics consent mode; both pass their work on
 * to FirebaseStandIn. getToken hands FirebaseStandIn the callback's onSuccess as the token
 * receiver. setFirebaseConsentMode turns a DMA choice string into four consent flags.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.firebase.FirebaseTokenCallback;
import com.selvinex.stubs.firebase.FirebaseStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link FirebaseWrapper}
 * Firebase 的统一入口：推送 token 与 Analytics 同意模式
 */
public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";
    private static final FirebaseWrapper INSTANCE = new FirebaseWrapper();

    private FirebaseWrapper() {
    }

    public static FirebaseWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * 异步获取推送 token，结果在主线程回调
     */
    public void getToken(Context context, FirebaseTokenCallback<String> callback) {
        FirebaseStandIn.getToken(context, callback::onSuccess);
    }

    /**
     * 根据 DMA 同意结果设置 Firebase 同意模式："1" 为同意，其他值为拒绝；空值（尚未选择）不做改动
     */
    public void setFirebaseConsentMode(Context context, String consent) {
        LogHelper.d(TAG, "setFirebaseConsentMode consent=" + consent);
        if (StringUtils.isEmpty(consent)) {
            return;
        }
        // Any non-empty value other than "1", for example "0", grants none of the four.
        boolean granted = "1".equals(consent);
        // Sized for the four consent keys below. Every key gets the same value, so consent is all
        // or nothing.
        Map<String, Boolean> settings = new HashMap<>(4);
        settings.put("analytics_storage", granted);
        settings.put("ad_storage", granted);
        settings.put("ad_user_data", granted);
        settings.put("ad_personalization", granted);
        FirebaseStandIn.setConsent(settings);
    }
}
