/*
 * Bridges a game to the RiverSDKApi library and to an optional ad manager that is loaded by
 * reflection, through one lazily created shared instance. initSDK must run first: it stores the
 * activity, initialises the library with its result callbacks and registers an activity callback
 * that forwards lifecycle events. Each public call hands the stored activity and a callback to the
 * library. The callbacks turn the library's status code and string map into a JSON string and
 * report it through ReturnData with a numeric result code. Ad calls go to the loaded
 * IAdVideoListener and do nothing when none was loaded.
 */
package com.selvinex.dq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.share.SocialType;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.base.plugin.IAdVideoListenerLife;
import com.selvinex.sdk.impl.ActivityCallbackAdapter;
import com.selvinex.sdk.model.PayExtraData;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.model.UserExtraData;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SDK37Tools {

    private static final String TAG = SDK37Tools.class.getCanonicalName();
    /**
     * Created on the first getInstance call; openLinkFB also reaches the stored fields through it.
     */
    private static SDK37Tools instance;
    private RiverSDKApi riverSDKApi;
    private Activity activity;
    /**
     * JSON of the init callback's result map, attached to each successful login result; it stays
     * null until that callback has run.
     */
    static String sdk_info;


    /**
     * Lazily creates the single instance on the first call and returns that same object on every
     * later call.
     */
    public static SDK37Tools getInstance() {
        if (instance == null) {
            instance = new SDK37Tools();
        }
        return instance;
    }

    /**
     * The activity is stored before SDKInit because every library call and callback uses it. Any
     * exception is reported as failure 2 with data like {"message":"..."}.
     */
    public void initSDK(Activity activity) {
        this.activity = activity;
        try {
            SDKInit();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("message", e.getMessage());
            ReturnData.setResultFailed(2, mapToJson(dataMap));
        }
    }

    /**
     * Order matters here. The library is initialised before the switch-account and ad-channel
     * callbacks are set and before onCreate is forwarded. The ad manager is loaded before the
     * activity callback is built, so that callback captures it.
     */
    private void SDKInit() {

        riverSDKApi = RiverSDKApi.getInstance();

        YqLog.d((activity == null) + "");
        // 资源初始化
        riverSDKApi.sqSDKInit(activity, mSDKCallback);
        riverSDKApi.sqSDKSetSwitchAccountCallback(mSwitchAccountCallback);
        riverSDKApi.sqSDKSetAdChannelDataCallback(activity, mSDKSetAdChannelDataCallback);

        riverSDKApi.onCreate(activity);


        // Creates the ad manager by class name. It is kept only if it implements IAdVideoListener;
        // otherwise the field stays null and each ad method below does nothing.
        Object obj = SDKTools.newInstance(
                "com.selvinex.mylibrary.AdVideoMgr",
                activity
        );
        if (obj instanceof IAdVideoListener) {
            mIAdVideoListener = (IAdVideoListener) obj;
        }
        if (mIAdVideoListener != null) {
            mIAdVideoListener.initAd();
        }

        // The callback holds riverSDKApi, activity and the ad listener in its own final fields, so
        // later reassignments of this object's fields do not reach it.
        YqSDK.getInstance().getActivityCallbackMgr().setActivityCallback(new SDK37ActivityCallback(riverSDKApi, activity, mIAdVideoListener));
    }

    /**
     * Assigned only in SDKInit; it stays null unless that call obtained an IAdVideoListener.
     */
    private IAdVideoListener mIAdVideoListener = null;

    /**
     * Does nothing; the ad manager's initAd is called from SDKInit.
     */
    public void initAd() {
    }

    /**
     * Init result: status 1 reports result 1 with "success", and any other status reports failure
     * 2. In both cases the map's JSON is kept in sdk_info for later logins.
     */
    private final SDKCallback mSDKCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            Log.d(TAG, "----------sqSDKInit-------------" + statusCode);
            sdk_info = mapToJson(dataMap);
            if (1 == statusCode) {
                ReturnData.setResultSuccess(1, "success", sdk_info);
            } else {
                ReturnData.setResultFailed(2, sdk_info);
            }
        }
    };

    /**
     * Copies each entry into a JSONObject and returns its text, so {uid=7} becomes {"uid":"7"}. A
     * null map gives "{}". A key that JSONObject rejects is logged and skipped, and the other
     * entries still convert.
     */
    protected static String mapToJson(Map<String, String> dataMap) {
        JSONObject jsonObject = new JSONObject();
        if (dataMap != null) {
            Set<String> keys = dataMap.keySet();
            for (String key : keys) {
                try {
                    jsonObject.put(key, dataMap.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Switch-account events: on status 1 the map's isLogout value picks the code, with "1"
     * reporting 8 and anything else, including a missing key, reporting 104. Any other status only
     * shows the map's msg as a long toast and reports nothing.
     */
    private final SDKCallback mSwitchAccountCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            Log.d("37SDK", "----------sqSDK switchAccount-------------");
            if (1 == statusCode) {
                String type = dataMap.get("isLogout");
                if ("1".equals(type)) {
                    ReturnData.setResultSuccess(8, "success", mapToJson(dataMap));
                } else {
                    ReturnData.setResultSuccess(104, "success", mapToJson(dataMap));
                }
            } else {
                String msg = dataMap.get("msg");
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Ad-channel data: status 1 reports success 106 and any other status reports failure 106, both
     * with the status code as message text and the map as JSON.
     */
    private final SDKCallback mSDKSetAdChannelDataCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            Log.d("37SDK", "----------sqSDK mSDKSetAdChannelDataCallback-------------");
            if (1 == statusCode) {
                //回调成功
                ReturnData.setResultSuccess(106, statusCode + "", mapToJson(dataMap));
            } else {
                //回调失败
                ReturnData.setResultFailed(106, statusCode + "", mapToJson(dataMap));
            }
        }
    };

    /**
     * Delegates to login with no extra steps.
     */
    public void loginCustom() {
        login();
    }

    /**
     * Starts the library's automatic login. The outcome arrives in mSDKLoginCallback, and a thrown
     * exception is reported as failure 5.
     */
    public void login() {
        try {
            riverSDKApi.sqSDKAutoLogin(activity, mSDKLoginCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("message", e.getMessage());
            ReturnData.setResultFailed(5, mapToJson(dataMap));
        }
    }

    /**
     * 切换账号
     */
    public void switchLogin() {
        // Logs out through the library, whose result reaches mSDKLogoutCallback. If the call
        // throws, result 8 with "success" is still reported.
        try {
            riverSDKApi.sqSDKLogout(activity, mSDKLogoutCallback);
        } catch (Exception e) {
            e.printStackTrace();
            ReturnData.setResultSuccess(8, "success");
        }
    }

    /**
     * 显示登录弹框
     */
    public void startSDKLoginView() {
        // Shares mSDKLoginCallback with login, so both paths report the same codes; a thrown
        // exception becomes failure 5.
        try {
            riverSDKApi.sqSDKPresentLoginView(activity, mSDKLoginCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("message", e.getMessage());
            ReturnData.setResultFailed(5, mapToJson(dataMap));
        }
    }


    /**
     * 登录回调
     */
    private final SDKCallback mSDKLoginCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {

            // Status 1 adds sdk_info to the map under android_sdk_info before reporting 4. Status
            // 10001 reports failure 0, and every other status reports failure 5.
            if (1 == statusCode) {
                dataMap.put("android_sdk_info", sdk_info);
                //登录成功
                ReturnData.setResultSuccess(4, "success", mapToJson(dataMap));
            } else if (10001 == statusCode) {
                ReturnData.setResultFailed(0, mapToJson(dataMap));
            } else {
                Log.d(TAG, "----------CODE_LOGIN_FAIL-------------");
                //登录失败
                ReturnData.setResultFailed(5, mapToJson(dataMap));
            }
        }
    };

    /**
     * 退出登录
     */
    public void logout() {
        // When no one is logged in, the library logout is skipped and result 8 is reported at
        // once; otherwise the result comes from the switchLogin logout flow.
        boolean isLogin = riverSDKApi.sqSDKhasLogin();
        if (isLogin) {
            switchLogin();
        } else {
            ReturnData.setResultSuccess(8);
        }
    }

    private final SDKCallback mSDKLogoutCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {

            // Status 1 reports 8 with the map's JSON. Status 0 only shows the map as a toast and
            // logs it. Any other status reports nothing.
            if (statusCode == 1) {
                //退出登录完成
                ReturnData.setResultSuccess(8, "success", mapToJson(dataMap));
                Log.i(TAG, "退出登录完成: " + mapToJson(dataMap));

            } else if (statusCode == 0) {
                ToastUtil.toastByData(activity, mapToJson(dataMap));
                Log.e(TAG, "退出登录完成 logoutFail" + ",code=" + statusCode);
            }
        }
    };

    /**
     * Opens the library's user-centre view; its show and dismiss events go to mShowViewCallback,
     * which only logs them.
     */
    public void ShowUserCenter() {
        riverSDKApi.sqSDKPresentUserCenterView(activity, mShowViewCallback);
    }

    public void faq() {
        // Opens the FAQ view with the same logging-only view callback.
        riverSDKApi.sqSDKPresentFAQView(activity, mShowViewCallback);
    }

    private final ShowViewCallback mShowViewCallback = new ShowViewCallback() {
        @Override
        public void onViewShow() {
            Log.i(TAG, "UserCenter onViewShow");
            // The user center is displayed in the front desk.
        }

        @Override
        public void onViewDismiss() {
            Log.i(TAG, "UserCenter onViewDismiss");
            //The user center has been removed from the display.
        }
    };

    public void exit() {
        // Asks the library to confirm exit; the game ends only when mSDKExitGameCallback receives
        // status 1.
        riverSDKApi.sqSDKExitGame(activity, mSDKExitGameCallback);
    }

    private final SDKCallback mSDKExitGameCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            Log.d(TAG, "onResult: statusCode => " + statusCode + " params => " + mapToJson(dataMap));
            // finish closes the activity and System.exit(0) then ends the whole process; any other
            // status leaves the game running.
            if (statusCode == 1) {
                activity.finish();
                System.exit(0);
            }
        }
    };

    public void openLink(String url) {
        // Opens url through the library and routes view events to the logging-only callback.
        riverSDKApi.sqSDKOpenLink(activity, url, mShowViewCallback);
    }

    /**
     * Static form that reads the shared instance's fields and passes null as the view callback, so
     * initSDK must already have run.
     */
    public static void openLinkFB(String url) {
        getInstance().riverSDKApi.sqSDKOpenLink(getInstance().activity, url, null);
    }

    public void setLanguage(String lang) {

        Log.d(TAG, "===已触发切换语言接口，languageType:" + lang);

        int languageType;
        // Only the strings "1" to "14" map to the matching number. Anything else, such as "0" or
        // "15", falls back to 1 before it is passed to the library.
        switch (lang) {
            case "1":
                languageType = 1;
                break;
            case "2":
                languageType = 2;
                break;
            case "3":
                languageType = 3;
                break;
            case "4":
                languageType = 4;
                break;
            case "5":
                languageType = 5;
                break;
            case "6":
                languageType = 6;
                break;
            case "7":
                languageType = 7;
                break;
            case "8":
                languageType = 8;
                break;
            case "9":
                languageType = 9;
                break;
            case "10":
                languageType = 10;
                break;
            case "11":
                languageType = 11;
                break;
            case "12":
                languageType = 12;
                break;
            case "13":
                languageType = 13;
                break;
            case "14":
                languageType = 14;
                break;
            default:
                languageType = 1;
        }
        riverSDKApi.sqSDKSetLocalLanguage(activity, languageType);
    }

    /**
     * Uses a null label, so the results carry "success" or "failed" as their message.
     */
    public void queryProducts(int cp_index, List<String> list) {
        queryProducts(cp_index, list, null);
    }

    /**
     * Requests SKU details for the listed product ids, with cp_index passed through unchanged. The
     * result is reported by a new QueryProductsSDKCallback that holds this call's label.
     */
    public void queryProducts(int cp_index, List<String> list, String callback) {

        Log.d(TAG, "===已触发获取商品信息接口,收到的list是：" + list);

        riverSDKApi.sqSDKRequestGoogleSkuDetail(activity, cp_index, list, new QueryProductsSDKCallback(callback));
    }


    /**
     * Static, so each query keeps its own label; it uses only static members of the outer class.
     */
    static class QueryProductsSDKCallback extends SDKCallback {

        /**
         * Message text for the report; when it is null or empty, the defaults "success" and
         * "failed" are used.
         */
        private String callback;

        QueryProductsSDKCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            // Status 1 reports 103 with the map's JSON. Any other status reports failure 102 with
            // "{}" as data, and the map is dropped.
            if (1 == statusCode) {
                String dataMapStr = mapToJson(dataMap);
                Log.d(TAG, "===获取商品信息成功回调给游戏：" + dataMapStr);

                ReturnData.setResultSuccess(103, TextUtils.isEmpty(this.callback) ? "success" : this.callback, dataMapStr);
            } else {
                Log.d(TAG, "===获取商品信息失败:");

                //失败
                ReturnData.setResultFailed(102, TextUtils.isEmpty(this.callback) ? "failed" : this.callback, "{}");
            }
        }
    }

    /**
     * Indexed by the socialType number in share's JSON: 0 picks the first entry and 4 the last.
     */
    SocialType[] socialTypes =
            {SocialType.FACEBOOK_TYPE, SocialType.MESSENGER_TYPE, SocialType.LINE_TYPE, SocialType.TWITTER_TYPE, SocialType.KAKAO_TYPE};

    /**
     * Opens a library main view for the stored activity; no result is reported.
     */
    public void sqSDKPresentNaverSDKMainView() {
        riverSDKApi.sqSDKPresentNaverSDKMainView(activity);
    }

    /**
     * Parses data as JSON; a missing socialType reads as 0 and other missing fields as empty
     * strings. An empty awardId shares title and shareUrl, while a non-empty one shares the award
     * with server and role details. In both cases imgPath goes through GetUri, which may give
     * null.
     */
    public void share(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int socialType = json.optInt("socialType");
            String awardData = json.optString("awardId");
            String title = json.optString("title");
            String shareUrl = json.optString("shareUrl");
            String imgPath = json.optString("imgPath");
            String serverId = json.optString("serverId");
            String roleId = json.optString("roleId");
            String roleName = json.optString("roleName");
            if (TextUtils.isEmpty(awardData)) {
                riverSDKApi.sqSDKShareToSocialAPP(activity, socialTypes[socialType], title, shareUrl, GetUri(activity, imgPath), mSDKShareToSocialAPPCallback);

            } else {
                riverSDKApi.sqSDKShareToSocialAPP(activity, socialTypes[socialType], awardData, GetUri(activity, imgPath), serverId, roleId, roleName, mSDKShareToSocialAPPCallback);
            }

        } catch (Exception e) {
            // Malformed JSON ends here and is reported as failure 24 with its message. So does a
            // socialType outside 0 to 4, which throws ArrayIndexOutOfBoundsException.
            e.printStackTrace();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("message", e.getMessage());
            ReturnData.setResultFailed(24, mapToJson(dataMap));
        }

    }


    /**
     * Share result: status 1 reports 23 and any other status reports failure 24, both with the
     * map's JSON.
     */
    private final SDKCallback mSDKShareToSocialAPPCallback = new SDKCallback() {

        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            if (1 == statusCode) {
                ReturnData.setResultSuccess(23, "success", mapToJson(dataMap));

            } else {
                //失败
                ReturnData.setResultFailed(24, mapToJson(dataMap));
            }
        }
    };

    /**
     * Returns null for an empty path or a file that does not exist. From API 24 (VERSION_CODES.N)
     * a content Uri is built through FileProvider with authority packageName + ".fileprovider",
     * which has to match a provider declared for the app. Older versions get a plain file Uri.
     */
    public Uri GetUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        Log.d("Image Uri", "full path: " + path);
        if (!file.exists()) {
            return null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }

    /**
     * Parses data into UserExtraData and returns silently if that gives null. Only data types 4
     * and 9 are acted on; any other type is ignored.
     */
    public void submitExtraData(String data) {
        UserExtraData userExtraData = ReturnData.json2object(data, UserExtraData.class);
        if (userExtraData == null) {
            YqLog.d(UserExtraData.class.getName(), "newInstance object is null");
            return;
        }
        switch (userExtraData.getDataType()) {
            // 进入游戏
            case 4: {
                // Entering the game: the role fields are sent under the library's bundle keys,
                // with serverId stored under serverCode.
                Bundle extData = new Bundle();
                extData.putString("serverCode", userExtraData.getServerId());
                extData.putString("roleId", userExtraData.getRoleId());
                extData.putString("roleName", userExtraData.getRoleName());
                extData.putString("roleLevel", userExtraData.getRoleLevel());
                extData.putString("vipLevel", userExtraData.getVipLevel());
                extData.putString("diamonds", userExtraData.getDiamonds());
                riverSDKApi.sqSDKReportServerCode(activity, extData);
            }
            break;

            // 游戏事件
            case 9: {
                // An account_creation key first reports character creation. Every type 9 event is
                // then tracked with its name, key and value.
                if (userExtraData.getEventKey().equals("account_creation")) {
                    YqLog.i("########创角事件上报#######：", "ServerID:" + userExtraData.getServerId()
                            + " RoleID:" + userExtraData.getRoleId() + " RoleName:" + userExtraData.getRoleName());
                    riverSDKApi.sqSDKReportCreateCharacterCode(activity, userExtraData.getServerId(), userExtraData.getRoleId(), userExtraData.getRoleName());
                }
                YqLog.i("#########事件上报#########：", userExtraData.getEventName() + userExtraData.getEventKey() + userExtraData.getEventValue());
                riverSDKApi.sqSDKTrackGameEvent(userExtraData.getEventName(), userExtraData.getEventKey(), userExtraData.getEventValue());
            }
            break;
        }
    }

    /**
     * Builds the purchase bundle and starts the in-app purchase. The result goes to
     * mSDKInAppPurchaseCallback, and any exception is reported as failure 11.
     */
    public void pay(String data) {
        YqLog.i(TAG, "pay");
        try {
            Bundle bundle = createBundle(data);
            riverSDKApi.sqSDKInAppPurchase(activity, bundle, mSDKInAppPurchaseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("message", e.getMessage());
            ReturnData.setResultFailed(11, mapToJson(dataMap));
        }
    }


    /**
     * Maps PayExtraData fields onto the library's bundle keys. A null parse still returns an empty
     * bundle, which pay passes on. purchaseType 2 is kept, and every other value, such as 0 or 3,
     * becomes 1. gameCoin and realPayMoney are turned into text by string concatenation.
     */
    private Bundle createBundle(String data) {
        PayExtraData payExtraData = ReturnData.json2object(data, PayExtraData.class);
        Bundle extData = new Bundle();
        if (payExtraData == null) {
            YqLog.d(PayExtraData.class.getName(), "newInstance object is null");
            return extData;
        }
        extData.putInt("purchaseType", payExtraData.purchaseType == 2 ? 2 : 1);
        extData.putString("roleId", payExtraData.roleId);
        extData.putString("roleName", payExtraData.roleName);
        extData.putString("roleLevel", payExtraData.roleLevel);
        extData.putString("serverId", payExtraData.serverId);
        extData.putString("productId", payExtraData.productId);
        extData.putString("cpOrderId", payExtraData.cpOrderId);
        extData.putString("cpProductId", payExtraData.cpProductId);
        extData.putString("tagCurrency", payExtraData.gameCoin + "");
        extData.putString("tagMoney", payExtraData.realPayMoney + "");
        extData.putString("productDesc", payExtraData.productName);
        extData.putString("remark", payExtraData.ext);
        return extData;
    }

    private final SDKCallback mSDKInAppPurchaseCallback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> dataMap) {
            // On status 1 the map's JSON goes first to YqSDK's result listener with code 10 and
            // then to ReturnData as success 10; other statuses report failure 11.
            if (1 == statusCode) {
                YqSDK.getInstance().getMyResultListener().onResult(10, mapToJson(dataMap));
                ReturnData.setResultSuccess(10, "success", mapToJson(dataMap));
            } else {
                //失败
                ReturnData.setResultFailed(11, mapToJson(dataMap));
            }
        }
    };


    /**
     * Fetches the button list. The status code is not checked, so result 110 with "success" and
     * the map's JSON is reported for every callback.
     */
    public void sqSDKGetButtonList() {
        YqLog.d("====sqSDKGetButtonList");
        riverSDKApi.sqSDKGetButtonList(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> dataMap) {
                String data = mapToJson(dataMap);
                YqLog.d("====sqSDKGetButtonList: " + data);
                ReturnData.setResultSuccess(110, "success", data);
            }
        });
    }


    /**
     * Forwards each overridden lifecycle event to the library with the activity captured at init.
     * Pause and resume also reach the ad manager, but only when it implements
     * IAdVideoListenerLife; otherwise they just log.
     */
    static class SDK37ActivityCallback extends ActivityCallbackAdapter {
        private final RiverSDKApi riverSDKApi;
        private final Activity context;
        private final IAdVideoListener mIAdVideoListenerLife;

        public SDK37ActivityCallback(RiverSDKApi riverSDKApi,
                                     Activity context,
                                     IAdVideoListener mIAdVideoListener) {
            this.riverSDKApi = riverSDKApi;
            this.context = context;
            this.mIAdVideoListenerLife = mIAdVideoListener;
        }


        @Override
        public void onPause() {
            super.onPause();
            this.riverSDKApi.onPause(this.context);
            if(this.mIAdVideoListenerLife != null){
                if(this.mIAdVideoListenerLife instanceof IAdVideoListenerLife){
                    ((IAdVideoListenerLife)this.mIAdVideoListenerLife).onPause(this.context);
                }else{
                    YqLog.d("at onPause now mIAdVideoListenerLife is not IAdVideoListenerLife");
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            this.riverSDKApi.onResume(this.context);
            if(this.mIAdVideoListenerLife != null){
                if(this.mIAdVideoListenerLife instanceof IAdVideoListenerLife){
                    ((IAdVideoListenerLife)this.mIAdVideoListenerLife).onResume(this.context);
                }else{
                    YqLog.d("at onResume now mIAdVideoListenerLife is not IAdVideoListenerLife");
                }
            }
        }

        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            this.riverSDKApi.onNewIntent(this.context, intent);
        }

        @Override
        public void onStop() {
            super.onStop();
            this.riverSDKApi.onStop(this.context);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.riverSDKApi.onDestroy(this.context);
        }

        @Override
        public void onRestart() {
            super.onRestart();
            this.riverSDKApi.onRestart(this.context);
        }

        @Override
        public void onStart() {
            super.onStart();
            this.riverSDKApi.onStart(this.context);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult: " + requestCode + " resultCode: " + resultCode);
            // Passes the request code, result code and data to the library unchanged.
            this.riverSDKApi.onActivityResult(this.context, requestCode, resultCode, data);
        }
    }
    /**
     * This and the following ad calls do nothing when no ad manager was loaded in SDKInit.
     */
    public void validateIntegration() {
        if(mIAdVideoListener != null) {
            mIAdVideoListener.validateIntegration();
        }
    }
    public void showAd() {
        if(mIAdVideoListener != null) {
            mIAdVideoListener.showAd();
        }
    }

    public void initV2Ad(String data) {
        if(mIAdVideoListener != null) {
            mIAdVideoListener.initV2Ad(data);
        }
    }

    public void showV2Ad(String data) {
        if (mIAdVideoListener != null) {
            mIAdVideoListener.showV2Ad(data);
        }
    }

    /**
     * Reports result 71. With a loaded ad manager, an available video gives status 1, "success"
     * and {"available":true}, and no video gives 0, "failed" and {"available":false}. Without an
     * ad manager it reports 0, "failed" and an empty object.
     */
    public void isVideoAvailable(){
        JSONObject jsonObj = new JSONObject();

        int ret = 0;
        if(mIAdVideoListener != null) {
            try {
                ret = mIAdVideoListener.isVideoAvailable()?1:0;
                jsonObj.put("available", ret != 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ReturnData.setMessageResult(71, ret, ret != 0? "success":"failed", jsonObj);
    }

    /**
     * A null or empty id is ignored, and so is the call when no ad manager is loaded.
     */
    public void setAdUserId(String userid) {
        if(!TextUtils.isEmpty(userid)) {
            if(mIAdVideoListener != null) {
                mIAdVideoListener.setAdUserId(userid);
            }
        }
    }

    /**
     * Uses the same guards as setAdUserId and forwards the id to setDynamicUserId.
     */
    public void setDynamicUserId(String userid){
        if(!TextUtils.isEmpty(userid)) {
            if(mIAdVideoListener != null) {
                mIAdVideoListener.setDynamicUserId(userid);
            }
        }
    }

    /**
     * Asks the ad manager to load a video; without an ad manager nothing happens.
     */
    public void loadVideo() {
        if(mIAdVideoListener != null) {
            mIAdVideoListener.loadVideo();
        }
    }
}
