package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanrato.riversdk.core.constant.ParamKeys;

import org.json.JSONObject;

/**
 * {@link ToastUtil}
 */
public class ToastUtil {

    /**
     * Shows the "msg" of a result's JSON data; nothing when it has none.
     */
    public static void toastByData(Context context, String jsonData) {
        String msg;
        try {
            msg = new JSONObject(jsonData).optString(ParamKeys.MSG_KEY);
        } catch (Exception e) {
            msg = "";
        }
        if (context != null && StringUtils.isNotEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
