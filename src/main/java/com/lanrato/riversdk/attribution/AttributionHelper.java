package com.lanrato.riversdk.attribution;

import android.app.Activity;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.selvinex.stubs.attribution.Attribution;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The attribution SDK's side of the SDK: the device's attribution id ("afid"), the install's
 * channel data for the game, and that data as the "apps" request field.
 */
public class AttributionHelper {
    private static final AttributionHelper INSTANCE = new AttributionHelper();
    private volatile String apps = "";

    public static AttributionHelper getInstance() {
        return INSTANCE;
    }

    public String getAfid() {
        return Attribution.getUid(RiverSDKApplicationProxy.getContext());
    }

    /** The channel data as JSON once it has arrived, "" before. */
    public String getApps() {
        return apps;
    }

    public void setAdChannelDataCallback(Activity activity, final SDKCallback callback) {
        Attribution.start(activity, new Attribution.ConversionListener() {
            @Override
            public void onConversionData(Map<String, String> data) {
                apps = new JSONObject(data).toString();
                callback.onResult(1, new HashMap<>(data));
            }
        });
    }
}
