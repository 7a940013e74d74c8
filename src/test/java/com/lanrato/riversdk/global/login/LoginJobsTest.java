/*
 * Robolectric tests of the login flows reached through SDK37Tools and the login managers: guest
 * and cache login, the login view, logout, account switch, error dialogs, and the privacy and age
 * gates. setUp starts GameServer on a plain Activity, registers a listener that keeps each parsed
 * result, resets the session and runs initSDK. After init it waits for code 1, clears the results,
 * and records how many server calls init made, so the calls() counts cover only the test's own
 * calls. The dialog helpers wait for the latest dialog and drain the main looper after each click.
 * GlobalLoginDao flags persist through the activity, so loop tests set them again for every case.
 */
package com.lanrato.riversdk.global.login;

import static org.cocos2dx.javascript.TestWait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.manager.impl.DMMLoginImpl;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;
import com.selvinex.dq.SDK37Tools;
import com.selvinex.sdk.YqSDK;
import com.selvinex.stubs.server.GameServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Issue 4: login, login view, logout, account switch, the privacy and age gates, from SDK37Tools.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Parsed result data, matched on its own "code" field; waitForCode empties the whole list
     * after each match.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private final SDK37Tools game = SDK37Tools.getInstance();
    private GameServer server;
    private Activity activity;
    /**
     * The number of server calls made during init; calls() skips that many.
     */
    private int firstCall;
    /**
     * A field, so the chain's continuation lambdas can set it; Java lambdas cannot assign local
     * variables.
     */
    private boolean passed;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YqSDK.getInstance().setResultListener((code, data) -> {
            try {
                // The lambda cannot throw a checked JSONException, so malformed data fails the
                // test as an AssertionError.
                results.add(new JSONObject(data));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        UserInformation.getInstance().resetUserInfo();
        game.initSDK(activity);
        // Init ends with code 1; clearing afterwards keeps that result from matching any later
        // wait.
        waitForCode(1);
        results.clear();
        firstCall = server.calls().size();
    }

    private JSONObject waitForCode(int code) throws InterruptedException {
        // Takes the first result with this code, then clears every result, including any others
        // not read yet.
        waitUntil(() -> results.stream().anyMatch(r -> r.optInt("code") == code));
        JSONObject result = results.stream().filter(r -> r.optInt("code") == code).findFirst().get();
        results.clear();
        return result;
    }

    private JSONObject login() throws InterruptedException {
        game.login();
        // The "data" object of the login result, or null if it has none.
        return waitForCode(4).optJSONObject("data");
    }

    private long calls(String path) {
        // Skips the calls recorded during init by position, then counts those made to the path.
        return server.calls().stream().skip(firstCall).filter(c -> c.path.equals(path)).count();
    }

    /** The dialog shown last, once it is showing with that button (0: any dialog). */
    private AlertDialog shown(int button) throws InterruptedException {
        // Pass 0 to accept any showing dialog; Android's BUTTON_* constants are negative, so 0
        // never matches one. Otherwise the given button must be visible. The cast fails if the
        // latest dialog is not an AlertDialog.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && (button == 0 || ((AlertDialog) d).getButton(button).getVisibility() == View.VISIBLE);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int which) throws InterruptedException {
        shown(which).getButton(which).performClick();
        // Drains the main looper so handlers posted by the click run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseGoogleLogin() throws InterruptedException {
        AlertDialog loginView = shown(0);
        // Picks the login view's item labelled "GOOGLE" by its index in the item list.
        shadowOf(loginView).clickOnItem(Arrays.asList(shadowOf(loginView).getItems()).indexOf("GOOGLE"));
    }

    @Test
    public void newUserThenReturningUserLogIn() throws Exception {
        // The first login creates a guest account, and its data includes android_sdk_info.
        JSONObject first = login();
        assertTrue(first.has("android_sdk_info"));
        // The second login returns the same UID through the cache path, so each endpoint is called
        // once.
        JSONObject again = login();
        assertEquals(first.getString("UID"), again.getString("UID"));
        assertEquals(1, calls("/login/guest"));
        assertEquals(1, calls("/login/cache"));
    }

    @Test
    public void failingServerShowsTheErrorDialogWhoseButtonsBothReportTheError() throws Exception {
        String uid = login().getString("UID");
        // Removes the token entry that maps to this UID, so the next login fails and shows the
        // error dialog. Its positive button answers code 5.
        server.state().tokens.values().remove(uid);
        game.login();
        click(DialogInterface.BUTTON_POSITIVE);
        waitForCode(5);

        // An array, so the anonymous callback can write the status; -9 marks "not called".
        int[] status = {-9};
        GlobalLoginManager.autoLogin(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> dataMap) {
                status[0] = statusCode;
            }
        });
        // The error dialog's negative button also reports failure, with status 0.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, status[0]);
    }

    @Test
    public void loginViewLogsInWithTheChosenType() throws Exception {
        game.startSDKLoginView();
        chooseGoogleLogin();
        JSONObject data = waitForCode(4).getJSONObject("data");
        assertEquals("GOOGLE_TYPE", data.getString("USER_TYPE"));
        assertEquals(1, calls("/login/normal"));
    }

    @Test
    public void logoutWhenLoggedInAndWhenNot() throws Exception {
        List<Object> events = new ArrayList<>();
        // Counts LOGOUT events on the bus, so the test can check that only a real logout publishes
        // one.
        ISubscriber<SDKEvent> subscriber = new ISubscriber<SDKEvent>("LOGOUT") {
            @Override
            public void onReceive(SDKEvent event) {
                events.add(event.getType());
            }
        };
        RiverEventBus.subscribe(subscriber);
        String uid = login().getString("UID");
        // An email bound on the server is picked up by the next login.
        server.state().users.get(uid).getJSONObject("binds").put("EMAIL", "a@example.com");
        login();
        assertEquals("a@example.com", GlobalUserInformation.INSTANCE.getEmailName());
        assertEquals("1", GlobalUserInformation.INSTANCE.isBindEmail());
        // Logout answers code 8, publishes one LOGOUT event, ends the session and clears the email
        // fields.
        game.logout();
        waitForCode(8);
        assertEquals(1, events.size());
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());
        assertEquals("0", GlobalUserInformation.INSTANCE.isBindEmail());
        assertEquals("", GlobalUserInformation.INSTANCE.getEmailName());
        // Logging out again while logged out still answers code 8 but publishes no second event.
        game.logout();
        waitForCode(8);
        assertEquals(1, events.size());
    }

    @Test
    public void switchAccountFromTheGameAndFromThePage() throws Exception {
        login();
        // Switching from the game answers code 8.
        game.switchLogin();
        waitForCode(8);

        GlobalJSPresenter page = new GlobalJSPresenter();
        // The page's switch opens the login view, and choosing Google answers 104 with isLogout
        // "0".
        page.switchAccount(activity, "{}", (method, params) -> Unit.INSTANCE);
        chooseGoogleLogin();
        JSONObject switched = waitForCode(104).getJSONObject("data");
        assertEquals("0", switched.getString("isLogout"));
        assertEquals("GOOGLE_TYPE", switched.getString("USER_TYPE"));

        // The page's logout answers 8 with isLogout "1" and ends the session.
        page.logout(activity);
        assertEquals("1", waitForCode(8).getJSONObject("data").getString("isLogout"));
        assertFalse(GlobalLoginManager.hasLogin());
    }

    @Test
    public void privacyRuleByTriggerPosition() throws Exception {
        // rule, trigger position, 1 when a dialog stops the chain there
        int[][] cases = {{0, 1, 0}, {0, 2, 0}, {1, 1, 1}, {1, 2, 1}, {3, 1, 1}, {3, 2, 1},
                {4, 1, 1}, {4, 2, 0}, {5, 1, 0}, {5, 2, 1}, {6, 1, 1}, {6, 2, 0}};
        for (int[] c : cases) {
            // Each case resets the dialog record, so getLatestDialog refers only to this case. For
            // example, rule 4 stops the chain at position 1 but lets it pass at position 2.
            GlobalLoginDao.setShowPrivacyRule(activity, c[0]);
            ShadowDialog.reset();
            passed = false;
            GlobalLoginManager.runPrivacyChain(activity, c[1], () -> passed = true);
            shadowOf(Looper.getMainLooper()).idle();
            String at = "rule " + c[0] + " at " + c[1];
            assertEquals(at, c[2] == 0, passed);
            assertEquals(at, c[2] == 1, ShadowDialog.getLatestDialog() != null);
            if (c[2] == 1) {
                // Confirming the dialog continues the chain and stores the agreement, which is
                // then cleared so the next case starts without consent.
                click(DialogInterface.BUTTON_POSITIVE);
                assertTrue(at, passed);
                assertTrue(at, GlobalLoginDao.getAgreementState(activity));
                GlobalLoginDao.setAgreementState(activity, false);
            }
        }
    }

    @Test
    public void agreementIsStoredOnlyAfterConsent() throws Exception {
        // Under rule 3, declining the privacy dialog leaves a dialog with a positive button
        // showing and stores no agreement.
        GlobalLoginDao.setShowPrivacyRule(activity, 3);
        game.login();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(DialogInterface.BUTTON_POSITIVE).isShowing());
        assertFalse(GlobalLoginDao.getAgreementState(activity));
        // Two confirms let login finish as a new guest, and only then is the agreement stored.
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        waitForCode(4);
        assertTrue(GlobalLoginDao.getAgreementState(activity));
        assertEquals(1, calls("/login/guest"));
    }

    @Test
    public void koreanAgeGateWithEachOfItsChoices() throws Exception {
        String[] choices = {"rb_above_age", "rb_between_age", "rb_under_age"};
        // The age dialog is tied to the Korean language; the finally block restores "en-US" for
        // other tests.
        UserInformation.getInstance().setAppLanguage("ko-KR");
        try {
            for (String choice : choices) {
                // Re-armed for every choice, because a passed check turns the dialog off.
                GlobalLoginDao.setShowAgeClassificationDialog(activity, 0);
                passed = false;
                GlobalLoginManager.runPrivacyChain(activity, 1, () -> passed = true);
                Dialog ageDialog = shown(0);
                ((RadioButton) ageDialog.findViewById(ResourceUtils.getResourceId(activity, choice))).setChecked(true);
                click(DialogInterface.BUTTON_POSITIVE);
                // The two younger choices bring up a second dialog that also needs confirming.
                if (!choice.equals("rb_above_age")) {
                    click(DialogInterface.BUTTON_POSITIVE);
                }
                // Only the under-age choice blocks the chain and keeps the dialog turned on.
                boolean old = !choice.equals("rb_under_age");
                assertEquals(choice, old, passed);
                assertEquals(choice, !old, GlobalLoginDao.getShowAgeClassificationDialog(activity));
            }
        } finally {
            UserInformation.getInstance().setAppLanguage("en-US");
        }
    }

    @Test
    public void migrateCodeLogsInAsAnonymousAndCacheLoginNeedsBothFlags() throws Exception {
        // A stored MIGRATE_CODE type logs in and is then saved as ANYNOMOUS_TYPE.
        GlobalLoginDao.setUserType(activity, UserType.MIGRATE_CODE);
        login();
        assertEquals("ANYNOMOUS_TYPE", GlobalLoginDao.getUserType(activity));
        ConfigManager.Storage storage = ConfigManager.getInstance().getStorage();
        // With the server cache flag "false", login takes the guest path; the finally block
        // restores "true".
        storage.putStringData("RiverSDK.OpenServerCache", "false");
        try {
            login();
        } finally {
            storage.putStringData("RiverSDK.OpenServerCache", "true");
        }
        // With auto-login v2 off, login takes the guest path again. All three logins go to guest,
        // and none to cache.
        GlobalLoginDao.setAutoLoginV2(activity, false);
        login();
        assertEquals(3, calls("/login/guest"));
        assertEquals(0, calls("/login/cache"));
    }

    @Test
    public void dmmSignsTheCachedPair() throws Exception {
        List<Map<String, String>> logins = new ArrayList<>();
        ResultCallback2<Map<String, String>> callback = new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                logins.add(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
            }
        };
        DMMLoginImpl dmm = new DMMLoginImpl();
        // The first auto-login yields one success.
        dmm.autoLogin(activity, callback);
        waitUntil(() -> logins.size() == 1);
        // Signing the cached pair yields a second success that has a thirdUserId and the same UID
        // as the first.
        dmm.requestServerForDMM(activity, "", null, true, callback);
        waitUntil(() -> logins.size() == 2);
        assertNotNull(logins.get(1).get("thirdUserId"));
        assertEquals(logins.get(0).get("UID"), logins.get(1).get("UID"));
    }
}
