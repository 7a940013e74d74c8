/*
 * Is the single facade the game calls. Each method hands its arguments to the global SDK's
 * managers, the attribution helper, the web view utilities or the activity proxy, and a few answer
 * the callback directly. sqSDKInit sets up RiverSDKApplicationProxy before GlobalSDKApi.init,
 * whose purchase business the two purchase calls use. The game's lifecycle methods are forwarded
 * too: start, restart and resume refresh the proxy's current activity; resume, pause, stop and
 * destroy show, hide or destroy the floating view; and activity results go to both the bind and
 * login managers.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.attribution.AttributionHelper;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.enterserver.EnterServerManager;
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager;
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager;
import com.lanrato.riversdk.global.login.manager.GlobalBindManager;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.share.GlobalSocialShareManager;
import com.lanrato.riversdk.global.utils.LanguageUtils;
import com.lanrato.riversdk.global.utils.RouterUtils;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;
import com.selvinex.stubs.naver.NaverCommunity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link RiverSDKApi}
 * The game's entry into the SDK: each call is routed to the global SDK's managers.
 */
public class RiverSDKApi {

    /**
     * Log tag for the activity result trace.
     */
    private static final String TAG = "RiverSDKApi";

    /**
     * One GlobalSDKApi for the facade's lifetime; init and both purchase calls go through it.
     */
    private final GlobalSDKApi sdkApi = new GlobalSDKApi();

    private RiverSDKApi() {
    }

    public static RiverSDKApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance(), and the JVM runs that
     * initialization once even when first calls race.
     */
    private static class Holder {
        private static final RiverSDKApi INSTANCE = new RiverSDKApi();
    }

    /**
     * The proxy learns the application and current activity before GlobalSDKApi starts, so both
     * are in place while the SDK's start-up runs.
     */
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        RiverSDKApplicationProxy.init(activity);
        sdkApi.init(activity, callback);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Only stores the callback in the shared registry under SWITCH_ACCOUNT; nothing is called
        // now.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH_ACCOUNT, callback);
    }

    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        // When the attribution SDK reports conversion data, the callback gets status 1 and a copy
        // of it, and the same data becomes the "apps" value.
        AttributionHelper.getInstance().setAdChannelDataCallback(activity, callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        GlobalLoginManager.autoLogin(activity, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        GlobalLoginManager.presentLoginView(activity, callback);
    }

    public boolean sqSDKhasLogin() {
        return GlobalLoginManager.hasLogin();
    }

    public void sqSDKLogout(Activity activity, SDKCallback callback) {
        GlobalLoginManager.logout(activity, callback);
    }

    /**
     * The user center runs the privacy chain at trigger position 2 first.
     */
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        // The page opens only if runPrivacyChain runs the Runnable; since the callback is set
        // inside it, a page that never opens leaves the earlier callback in place.
        GlobalLoginManager.runPrivacyChain(activity, 2, new Runnable() {
            @Override
            public void run() {
                // The callback is set on the WebViewActivity class before openWebView, the same
                // order the FAQ and link pages use.
                WebViewActivity.setShowViewCallback(callback);
                GlobalWebViewUtil.INSTANCE.openWebView(activity, WebViewUtil.WebType.ACCOUNT, null);
            }
        });
    }

    /**
     * Before login the FAQ opens without the login params.
     */
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        WebViewActivity.setShowViewCallback(callback);
        GlobalWebViewUtil util = GlobalWebViewUtil.INSTANCE;
        // hasLogin() picks which of the two URL builders makes the FAQ address; neither gets extra
        // parameters.
        String url = GlobalLoginManager.hasLogin() ? util.getUrl(activity, WebViewUtil.WebType.FAQ, null)
                : util.getUrlWithoutLogin(activity, WebViewUtil.WebType.FAQ, null);
        // Unlike the user center, the FAQ opens as a plain URL and skips the privacy chain.
        util.openWebView(activity, url, null);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        WebViewActivity.setShowViewCallback(callback);
        // The game's URL is opened as given.
        GlobalWebViewUtil.INSTANCE.openWebView(activity, url, null);
    }

    /**
     * Confirm answers status 1 (the game then exits); cancel answers 0 and the game goes on.
     */
    public void sqSDKExitGame(Activity activity, final SDKCallback callback) {
        // One empty map serves both buttons; only the status carries the answer.
        final Map<String, String> data = new HashMap<>();
        // Each text is looked up by resource name; with setCancelable(false), Back and outside
        // taps cannot close the dialog, and only the two buttons answer the callback.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getStringId(activity, "g1_sdk_exit_game_title"))
                .setMessage(ResourceUtils.getStringId(activity, "g1_sdk_exit_game_message"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_exit_game_confirm"), (dialog, which) -> callback.onResult(1, data))
                .setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_exit_game_cancel"), (dialog, which) -> callback.onResult(0, data))
                .show();
    }

    /**
     * The SDK language index (1..14) goes through the language adapter, is stored as the app
     * locale, and is applied at once.
     */
    public void sqSDKSetLocalLanguage(Activity activity, int languageType) {
        UserInformation.getInstance().setAppLocale(RouterUtils.INSTANCE.getLanguageAdapter().convertSDKLocale(languageType));
        // Runs after setAppLocale, so the activity picks up the locale just stored.
        LanguageUtils.INSTANCE.initSDKLocale(activity);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, int cpIndex, List<String> productIds, SDKCallback callback) {
        // cpIndex and the product id list pass unchanged to the purchase business's SKU detail
        // query, which answers through the callback.
        sdkApi.getPurchaseBusiness().querySkuDetails(activity, cpIndex, productIds, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle extData, SDKCallback callback) {
        // extData carries the purchase's details to the purchase business; the outcome comes back
        // through the callback.
        sdkApi.getPurchaseBusiness().purchase(activity, extData, callback);
    }

    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        // Opens the Naver community view directly; there is no callback.
        NaverCommunity.showMainView(activity);
    }

    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String title, String shareUrl, Uri image, SDKCallback callback) {
        // This overload shares a title, link and image; the next one shares an award by id with
        // the server and role it belongs to.
        GlobalSocialShareManager.share(activity, type, title, shareUrl, image, callback);
    }

    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String awardId, Uri image, String serverId,
                                      String roleId, String roleName, SDKCallback callback) {
        GlobalSocialShareManager.shareAward(activity, type, awardId, image, serverId, roleId, roleName, callback);
    }

    /**
     * The role the game entered with becomes the session's role, then is reported to the server.
     */
    public void sqSDKReportServerCode(Activity activity, Bundle extData) {
        // extData must not be null, as getString is called on it directly; a missing key leaves
        // that field null.
        RoleData roleData = new RoleData();
        roleData.setServerId(extData.getString("serverCode"));
        roleData.setRoleId(extData.getString("roleId"));
        roleData.setRoleName(extData.getString("roleName"));
        roleData.setRoleLevel(extData.getString("roleLevel"));
        roleData.setVipLevel(extData.getString("vipLevel"));
        roleData.setDiamonds(extData.getString("diamonds"));
        // Only server, role id, name and level are copied into the session; VIP level and diamonds
        // go only into the report.
        UserInformation userInformation = UserInformation.getInstance();
        userInformation.setServerId(roleData.getServerId());
        userInformation.setRoleId(roleData.getRoleId());
        userInformation.setRoleName(roleData.getRoleName());
        userInformation.setRoleLevel(roleData.getRoleLevel());
        // The report gets the full RoleData, after the session is updated.
        EnterServerManager.Companion.reportServerCodeAndRoleInfo(activity, roleData);
    }

    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        // Only server, role id and name are filled, and unlike the server report the session's
        // role is left as it was.
        RoleData roleData = new RoleData();
        roleData.setServerId(serverId);
        roleData.setRoleId(roleId);
        roleData.setRoleName(roleName);
        EnterServerManager.Companion.reportCreateCharacter(roleData);
    }

    public void sqSDKTrackGameEvent(String eventName, String eventKey, String eventValue) {
        // Name, key and value pass unchanged to the data monitor.
        RiverDataMonitor.getInstance().trackGameEvent(eventName, eventKey, eventValue);
    }

    /**
     * Answers with the buttons the startup settings carry (name to state).
     */
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        // A settings object without a button list answers an empty map; otherwise a copy is sent,
        // so changes by the receiver do not reach the settings. The status is 1 either way.
        Map<String, String> buttons = GlobalUserInformation.INSTANCE.getRiverSDKSettings(activity).getButtonList();
        callback.onResult(1, buttons == null ? new HashMap<String, String>() : new HashMap<>(buttons));
    }

    public void onCreate(Activity activity) {
        // Same proxy set-up as sqSDKInit, without starting the SDK; the activity becomes the
        // current one.
        RiverSDKApplicationProxy.init(activity);
    }

    public void onStart(Activity activity) {
        // Start, restart and resume each mark this activity current, on top of the proxy's own
        // lifecycle tracking once init has run.
        RiverSDKApplicationProxy.setCurrentActivity(activity);
    }

    public void onRestart(Activity activity) {
        RiverSDKApplicationProxy.setCurrentActivity(activity);
    }

    public void onResume(Activity activity) {
        RiverSDKApplicationProxy.setCurrentActivity(activity);
        // The floating view is shown on each resume and hidden again on pause and stop.
        GlobalFloatViewManager.INSTANCE.show(activity);
    }

    public void onPause(Activity activity) {
        GlobalFloatViewManager.INSTANCE.hide(activity);
    }

    public void onStop(Activity activity) {
        GlobalFloatViewManager.INSTANCE.hide(activity);
    }

    public void onDestroy(Activity activity) {
        // The floating view is destroyed along with the activity.
        GlobalFloatViewManager.INSTANCE.destroy();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // New intents are passed to the Firebase manager.
        GlobalFirebaseManager.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // A bind's sign-in and a login's sign-in each hear the result from their own manager.
        GlobalBindManager.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
        // Both managers are called for every result, the bind manager first.
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data);
    }
}
