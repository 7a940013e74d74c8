/*
 * Robolectric tests that drive the SDK through its public entries: SDK37Tools init, exit and
 * button list, RiverSDKApi exit, and YqSDK's activity callback manager, against a GameServer
 * started for each test. setUp installs a result listener that parses every payload into results,
 * and waitForCode polls that list so a test can block until an asynchronous result with a given
 * code arrives. serverGot searches the calls the server recorded to confirm reports sent as side
 * effects. Tests that change the shared SettingsRoutes data or a server route put it back in
 * finally, so later tests see the defaults.
 */
package com.lanrato.riversdk.core;

import static org.cocos2dx.javascript.TestWait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.selvinex.dq.SDK37Tools;
import com.selvinex.sdk.YqSDK;
import com.selvinex.stubs.server.FloatRoutes;
import com.selvinex.stubs.server.GameServer;
import com.selvinex.stubs.server.SettingsRoutes;
import com.selvinex.stubs.server.SettingsRoutesAccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK init, exit and lifecycle, from SDK37Tools through RiverSDKApi.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
    /**
     * Every result the listener receives, in arrival order; waitForCode scans the whole list, so
     * an earlier result in the same test can satisfy a later wait.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener ignores its code argument and relies on the payload's own "code" field;
        // data that is not JSON fails the test through an AssertionError.
        YqSDK.getInstance().setResultListener((code, data) -> {
            try {
                results.add(new JSONObject(data));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
    }

    private JSONObject waitForCode(int code) throws InterruptedException {
        // Waits until some result has the code, then returns the first such result; optInt gives 0
        // when "code" is absent, so waiting for 0 would match payloads without a code.
        waitUntil(() -> results.stream().anyMatch(r -> r.optInt("code") == code));
        return results.stream().filter(r -> r.optInt("code") == code).findFirst().get();
    }

    private boolean serverGot(String path, String key, String value) {
        // Calling value.equals with the recorded parameter keeps a call that lacks the key, whose
        // lookup gives null, from throwing.
        return server.calls().stream().anyMatch(c -> c.path.equals(path) && value.equals(c.params.get(key)));
    }

    @Test
    public void initReportsCodeOneWithTheServerSettingsKept() throws Exception {
        // SETTINGS is shared static data, so writes lock it; privacyRule 3 and showAgeDialog 0
        // differ from the values restored in finally, so the checks below pass only if the
        // server's reply was stored.
        synchronized (SettingsRoutes.SETTINGS) {
            SettingsRoutes.SETTINGS.put("privacyRule", 3).put("showAgeDialog", 0);
        }
        try {
            SDK37Tools.getInstance().initSDK(activity);
            JSONObject init = waitForCode(1);
            assertEquals(1, init.getInt("ret"));
            // Init's Play Games task signed in through the Play Games stand-in.
            assertTrue(ShadowLog.getLogsForTag("PGSAuthHandler").stream().anyMatch(log -> log.msg.startsWith("PGS signed in")));
            assertEquals(ConfigManager.getInstance().getSdkConfig().getStringData("PRODUCTID"),
                    init.getJSONObject("data").getString("gameId"));
            // Kept before code 1: the settings the server sent, and the gates it set.
            RiverSDKSettings settings = ConfigManager.getInstance().getSettings(activity);
            assertEquals("TWITTER_TYPE", settings.getThirdLoginList().get(3));
            assertEquals("1", settings.getSecurityLevel());
            assertEquals(3, GlobalLoginDao.getShowPrivacyRule(activity));
            assertFalse(GlobalLoginDao.getShowAgeClassificationDialog(activity));
            // The device checks and the licence refusal reach the server; nothing grants access.
            waitUntil(() -> serverGot("/shield/envReport", "licenseCheck", "dontAllow"));
            assertTrue(serverGot("/shield/envReport", "reportType", "check"));

            // The button list comes back asynchronously as code 110, its data mapping each button
            // to "1" or "0".
            SDK37Tools.getInstance().sqSDKGetButtonList();
            JSONObject buttons = waitForCode(110).getJSONObject("data");
            assertEquals("1", buttons.getString("userCenter"));
            assertEquals("0", buttons.getString("community"));
        } finally {
            synchronized (SettingsRoutes.SETTINGS) {
                SettingsRoutes.SETTINGS.put("privacyRule", 0).put("showAgeDialog", 1);
            }
        }
    }

    @Test
    public void initWithTheSettingsRefusedKeepsTheLocalSettings() throws Exception {
        // Local settings are set before init so the test can tell whether init's failed startup
        // call overwrote them.
        RiverSDKSettings settings = ConfigManager.getInstance().getSettings(activity);
        settings.setThirdLoginList(List.of("LINE_TYPE"));
        settings.setSecurityLevel("");
        // With /sdk/startup failing, init still reports code 1 with ret 1, and the login list and
        // empty security level set above stay as they were.
        server.route("/sdk/startup", call -> GameServer.fail("maintenance"));
        try {
            SDK37Tools.getInstance().initSDK(activity);
            assertEquals(1, waitForCode(1).getInt("ret"));
            assertEquals(List.of("LINE_TYPE"), settings.getThirdLoginList());
            assertEquals("", settings.getSecurityLevel());
        } finally {
            SettingsRoutesAccess.restore(server);
        }
    }

    @Test
    public void exitConfirmAnswersStatusOne() {
        List<Integer> statuses = new ArrayList<>();
        // No init happens first: the exit dialog comes straight from RiverSDKApi, and status 1 is
        // recorded once the positive button is clicked and the main looper runs.
        RiverSDKApi.getInstance().sqSDKExitGame(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> dataMap) {
                statuses.add(statusCode);
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted, which must happen before the status
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), statuses);
    }

    @Test
    public void exitCancelKeepsTheGameRunning() throws Exception {
        // Init is run to code 1 before exit is called, this time through SDK37Tools rather than
        // RiverSDKApi.
        SDK37Tools.getInstance().initSDK(activity);
        waitForCode(1);
        SDK37Tools.getInstance().exit();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleEventsReachTheirTargets() throws Exception {
        SDK37Tools.getInstance().initSDK(activity);
        waitForCode(1);
        YqSDK.ActivityCallbackMgr lifecycle = YqSDK.getInstance().getActivityCallbackMgr();

        // Another activity is created and set up, yet after the manager's onStart the proxy still
        // reports the test's own activity as current.
        Robolectric.buildActivity(Activity.class).setup();
        lifecycle.onStart();
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());

        // A role with a float menu (kept while the manager is not set up): resume shows the float
        // view, pause hides it, destroy removes it.
        GlobalFloatViewManager.INSTANCE.destroy();
        // A server user supplies the userId for the float menu info, and "r1" is set both on
        // UserInformation and on the saved role.
        String userId = server.state().newUser("ANYNOMOUS_TYPE").getString("userId");
        UserInformation.getInstance().setRoleId("r1");
        RoleData role = new RoleData();
        role.setRoleId("r1");
        GlobalFloatViewManager.INSTANCE.saveInfoAndShow(activity, role, FloatRoutes.functionInfoFor(userId));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The float view is expected as the newly appended child, so its index equals this count
        // taken before resume.
        int children = content.getChildCount();
        lifecycle.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children + 1, content.getChildCount());
        View floatView = content.getChildAt(children);
        lifecycle.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, floatView.getVisibility());
        lifecycle.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // No looper idle here: the assertion expects the float view to be detached as soon as
        // onDestroy returns.
        lifecycle.onDestroy();
        assertNull(floatView.getParent());

        // A tapped notification arrives as a new intent and its click is reported.
        lifecycle.onNewIntent(new Intent().putExtra("sendId", "send-7"));
        // The click report goes out asynchronously, so the test waits for the server to record
        // sendId "send-7".
        waitUntil(() -> serverGot("/push/reportClick", "sendId", "send-7"));
    }
}
