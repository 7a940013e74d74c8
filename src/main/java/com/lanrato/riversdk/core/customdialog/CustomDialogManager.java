/*
 * Asks the server for a prompt configured for the current game, account and role. It then either
 * shows a CustomDialog after the configured delay or opens a web page through a CustomDialogAction
 * supplied by the host. A shown dialog is reported back to the server with the same parameters.
 * The manager is one shared instance whose action handler the host sets; dialog links call that
 * handler, so it should be set before loadDialogConfig. A separate int rule type is kept in shared
 * preferences.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.SharedPrefsUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.customdialog.model.CustomConfig;
import com.lanrato.riversdk.core.customdialog.model.WebviewParams;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.host.ResourceHostProvider;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class CustomDialogManager {
    public static final String TAG = "CustomDialogManager";
    /**
     * Values matched against the stored rule; the default 0 matches neither, so isRuleTypeOne and
     * isRuleTypeTwo both return false until saveRule stores 1 or 2.
     */
    public static final int RULE_TYPE_ONE = 1;
    public static final int RULE_TYPE_TWO = 2;

    private static final String SP_STORAGE_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";
    public static final String PROMPT_USER_DIALOG_TAG = "prompt_user_dialog";
    /**
     * Null until setActionHandler runs; every link or web page the manager opens goes through it.
     */
    private CustomDialogAction actionHandler;

    public CustomDialogAction getActionHandler() {
        return actionHandler;
    }

    public void loadDialogConfig(Activity activity) {
        requestDialogConfig(activity);
    }

    /**
     * The activity supplies the application context for the request and is kept by the callbacks
     * to show the dialog later.
     */
    private void requestDialogConfig(final Activity activity) {

        Context mContext = activity.getApplicationContext();
        LogHelper.i(TAG, "getDialogConfig");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        // User and role values are read at call time, so they reflect whatever UserInformation
        // holds when the request starts.
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", loginAccount);
        String roleId = UserInformation.getInstance().getRoleId();
        String serverID = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverID);
        params.putString("roleName", roleName);
        RequestEntity entity = RequestEntity.obtain(params);

        String url = ResourceHostProvider.getInstance().buildUrl(7, ApiEndpoints.DIALOG_INFO_PATH);

        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getDialogConfig error :" + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "getDialogConfig callbackSuccess result:"
                        + ((paramObject == null) ? "null" : paramObject.toString()));
                if (null != paramObject) {
                    // optInt yields 0 for a missing or non-numeric result, so only an explicit 1
                    // leads to a dialog or page.
                    int result = paramObject.optInt("result");
                    if (result == 1) {
                        // optString gives an empty string for a missing data field; Gson parses
                        // that to null, and showDialogFromConfig then returns.
                        String dataJson = paramObject.optString("data");
                        showDialogFromConfig(activity, dataJson);
                    }
                }
            }
        };

        NetRequestManager.getInstance().request(mContext, url, entity, false, callback);

    }

    /**
     * Static so the delayed dialog task can call it; it sends the same parameters as the config
     * request and only logs the response.
     */
    public static void reportShowDialog(final Activity activity) {

        Context mContext = activity.getApplicationContext();
        LogHelper.i(TAG, "reportShowDialog");
        String productId = ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", loginAccount);
        String roleId = UserInformation.getInstance().getRoleId();
        String serverID = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverID);
        params.putString("roleName", roleName);
        RequestEntity entity = RequestEntity.obtain(params);

        String url = ResourceHostProvider.getInstance().buildUrl(7, ApiEndpoints.DIALOG_SHOW_CALLBACK_PATH);

        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "reportShowDialog error :" + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "reportShowDialog callbackSuccess result:"
                        + ((paramObject == null) ? "null" : paramObject.toString()));
                if (null != paramObject) {
                    paramObject.optInt("result");
                }
            }
        };
        NetRequestManager.getInstance().request(mContext, url, entity, false, callback);
    }

    public static boolean isRuleTypeOne(Context context) {
        return RULE_TYPE_ONE == loadRule(context);
    }

    public static boolean isRuleTypeTwo(Context context) {
        return RULE_TYPE_TWO == loadRule(context);
    }

    /**
     * Stored under a fixed key in its own preferences file; returns 0 when nothing has been saved.
     */
    public static int loadRule(Context context) {
        return SharedPrefsUtils.getInt(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", 0);
    }

    public static void saveRule(Context context, int type) {
        SharedPrefsUtils.putInt(context, SP_STORAGE_NAME, "PREF_CUSTOM_DIALOG_RULE", type);
    }

    public static CustomDialogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static CustomDialogManager INSTANCE = new CustomDialogManager();
    }

    public void setActionHandler(CustomDialogAction actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * Dialog parameters win: the web page settings are read only when the config has no dialog
     * parameters.
     */
    private void showDialogFromConfig(final Activity activity, String dataJson) {
        try {
            final CustomConfig customConfig = GsonProvider.getGson()
                    .fromJson(dataJson, CustomConfig.class);
            if (null == customConfig) {
                return;
            }

            if (null != customConfig.getDialogParams()) {
                // The dialog is built when the delayed task runs, using the activity captured when
                // the request was made; nothing is shown once that activity is finishing or gone.
                ThreadHelper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        // 展示弹窗
                        CustomDialog dialog = new CustomDialog(activity, customConfig.getDialogParams());
                        // The link callback picks the browser or the in-app web view; openWebview
                        // gets true for the two flags that the web page branch below fills from
                        // mustLogin and needParams.
                        dialog.setOpenLinkAction(new CustomDialog.OpenLinkListener() {
                            @Override
                            public void openLink(Activity activity, String link, boolean openInBrowser) {
                                if (openInBrowser) {
                                    actionHandler.openBrowser(activity, link, true, true);
                                } else {
                                    actionHandler.openWebview(activity, link, true, true, null);
                                }
                            }
                        }).setTag(PROMPT_USER_DIALOG_TAG).show();

                        // Reported only after show() returns, so a prompt whose activity ended
                        // before the delay elapsed is never reported.
                        reportShowDialog(activity);
                    }
                }, customConfig.getShowDelay());
            } else {
                // 无弹窗配置时打开网页
                WebviewParams params = customConfig.getWebviewParams();
                // Without a handler, a web page config is dropped with no log or callback.
                if (null != params && null != actionHandler) {
                    WebviewOptions webviewOptions = new WebviewOptions();
                    // Each flag is on only for the exact string 1; null, 0 or true all turn it
                    // off.
                    webviewOptions.setTransparent("1".equals(params.getTransparent()));
                    webviewOptions.setBackToFinish("1".equals(params.getBackToFinish()));
                    webviewOptions.setHideToolbar("1".equals(params.getHideToolbar()));
                    boolean mustLogin = "1".equals(params.getNeedLogin());
                    boolean needParams = "1".equals(params.getAppendParams());

                    Bundle extras = new Bundle();
                    // The options reach the web view only through this Bundle entry.
                    extras.putParcelable("WEBVIEW_OPTIONS", webviewOptions);
                    actionHandler.openWebview(activity, params.getUrl(), mustLogin, needParams, extras);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

}
