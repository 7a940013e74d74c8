/*
 * Robolectric tests of how GameApplication, GameActivity and SDK37Tools connect to the SDK, the ad
 * service and the engine view, with GameServer started before each test. startGame clears the
 * static YqSdkMgr.gameStarted flag, builds GameActivity, waits for the flag and then installs a
 * result listener. That listener stores each result JSON with its code under "listenerCode", and
 * last() reads the newest one. The ad service is read through reflection, and the crash-report
 * start log lines under "YqSDK" are counted to check how often reporting starts.
 */
package org.cocos2dx.javascript.plugin;

import static org.cocos2dx.javascript.TestWait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.selvinex.dq.SDK37Tools;
import com.selvinex.mylibrary.AdVideoMgr;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.model.PayExtraData;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.model.UserExtraData;
import com.selvinex.stubs.server.GameServer;

import org.cocos2dx.javascript.GameActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The game shell as the program joins it: GameApplication, GameActivity and SDK37Tools.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() {
        GameServer.start();
    }

    /** Starts GameActivity, waits for the game to start, then listens to the results itself. */
    private ActivityController<GameActivity> startGame() throws InterruptedException {
        // The flag is static and stays true from any earlier start, so it is cleared before
        // waiting.
        YqSdkMgr.gameStarted = false;
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        waitUntil(() -> YqSdkMgr.gameStarted);
        // Installed only after the game has started, so the results list holds the results of the
        // test's own calls.
        listen();
        return controller;
    }

    private void listen() {
        YqSDK.getInstance().setResultListener((code, data) -> {
            try {
                // The listener cannot throw a checked exception, so bad JSON fails the test
                // through an AssertionError.
                results.add(new JSONObject(data).put("listenerCode", code));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
    }

    private JSONObject last() {
        // Throws when no result has arrived yet.
        return results.get(results.size() - 1);
    }

    private static AdVideoMgr adService() throws Exception {
        // The private field is read by reflection; the tests then check its flags and counters.
        Field field = SDK37Tools.class.getDeclaredField("mIAdVideoListener");
        field.setAccessible(true);
        return (AdVideoMgr) field.get(SDK37Tools.getInstance());
    }

    private static long buglyStarts() {
        // Counts the log lines of every crash-report start so far in this test.
        return ShadowLog.getLogsForTag("YqSDK").stream()
                .filter(log -> log.msg.startsWith("GameIApplication:initCrashReport:bugly")).count();
    }

    @Test
    public void startReportsInitCodeOneAndStartsTheGame() throws Exception {
        // An en-US device: the Application started Bugly once; GameActivity's results never start it again,
        // also after the game sets the SDK language to Chinese.
        assertEquals(1, buglyStarts());
        // A second GameActivity is built here without a result listener, so the language change
        // and video check below run through the game's own result handling.
        YqSdkMgr.gameStarted = false;
        Robolectric.buildActivity(GameActivity.class).setup();
        waitUntil(() -> YqSdkMgr.gameStarted);
        SDK37Tools.getInstance().setLanguage("2");
        SDK37Tools.getInstance().isVideoAvailable();
        // Idling delivers the posted result before the count is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, buglyStarts());
        // The Application ran GameIApplication.attachBaseContext: not a CN device, so init counts as finished.
        assertTrue(YqSdkMgr.initFinished);
        // The activity logs each result it gets, and the init result carries code 1.
        assertTrue(ShadowLog.getLogsForTag("YqSDK").stream()
                .anyMatch(log -> log.msg.startsWith("GameActivity -> doInit") && log.msg.contains("\"code\":1")));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void onAChinaDeviceBuglyStartsFromTheInitCallbackOnly() throws Exception {
        assertEquals(0, buglyStarts());
        assertFalse(YqSdkMgr.initFinished);
        startGame();
        assertTrue(buglyStarts() > 0);
    }

    @Test
    public void lifecycleReachesTheSdkCallbackAndRiverSdkApi() throws Exception {
        ActivityController<GameActivity> controller = startGame();
        GameActivity activity = controller.get();
        AdVideoMgr ads = adService();
        controller.pause();
        assertTrue(ads.paused);
        // Clearing the current activity shows that the restart itself sets it back to this
        // activity.
        RiverSDKApplicationProxy.setCurrentActivity(null);
        controller.stop().restart();
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());
        controller.resume();
        assertFalse(ads.paused);

        // Any request code and result delivered to GameActivity should reach RiverSDKApi, which
        // logs both numbers.
        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 77);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowLog.getLogsForTag("RiverSDKApi").stream()
                .anyMatch(log -> log.msg.equals("onActivityResult requestCode=77 resultCode=" + Activity.RESULT_OK)));
    }

    @Test
    public void adCallsReachTheAdService() throws Exception {
        startGame();
        SDK37Tools tools = SDK37Tools.getInstance();
        AdVideoMgr ads = adService();
        assertTrue(ads.initialized);
        tools.validateIntegration();
        assertTrue(ads.integrationValidated);

        tools.isVideoAvailable();
        // Before any loadVideo the check answers listener code 71 with msg "failed" and available
        // false.
        assertEquals(71, last().getInt("listenerCode"));
        assertEquals("failed", last().getString("msg"));
        assertFalse(last().getJSONObject("data").getBoolean("available"));
        tools.loadVideo();
        tools.isVideoAvailable();
        assertEquals(1, last().getInt("ret"));
        assertTrue(last().getJSONObject("data").getBoolean("available"));
        tools.showAd();
        // Showing the loaded video counts one show and uses it up, so none is available afterward.
        assertEquals(1, ads.shownCount);
        assertFalse(ads.isVideoAvailable());

        tools.initV2Ad("{\"placement\":\"reward\"}");
        tools.loadVideo();
        tools.showV2Ad("{\"placement\":\"reward\",\"amount\":5}");
        // The V2 config and show data reach the ad service unchanged.
        assertEquals("{\"placement\":\"reward\"}", ads.v2Config);
        assertEquals("{\"placement\":\"reward\",\"amount\":5}", ads.lastShownData);

        tools.setAdUserId("u-1");
        tools.setAdUserId("");
        tools.setDynamicUserId("d-1");
        tools.setDynamicUserId(null);
        // The empty and null ids did not replace the earlier values.
        assertEquals("u-1", ads.adUserId);
        assertEquals("d-1", ads.dynamicUserId);
    }

    @Test
    public void keyEventsReachTheEngineView() throws Exception {
        GameActivity activity = startGame().get();
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        // The back key is handled and passed to the engine view's set of held keys, and the key-up
        // clears it again. Volume up is not handled, so onKeyDown returns false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.keysDown.contains(KeyEvent.KEYCODE_BACK));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.keysDown.isEmpty());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void getUriServesFilesThroughTheFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "share.png");
        Files.write(image.toPath(), "png".getBytes(StandardCharsets.UTF_8));
        // The URI uses the fileprovider authority with the "root" path and the file's canonical
        // path. A missing file and an empty path both give null.
        Uri uri = SDK37Tools.getInstance().GetUri(context, image.getPath());
        assertEquals("content://com.selvinex.dq.fileprovider/root" + image.getCanonicalPath(), uri.toString());
        assertNull(SDK37Tools.getInstance().GetUri(context, new File(context.getFilesDir(), "none.png").getPath()));
        assertNull(SDK37Tools.getInstance().GetUri(context, ""));
    }

    @Test
    public void returnDataFormsBuildTheResultJson() throws Exception {
        // No game is started here, so ReturnData's results reach only this listener.
        listen();
        ReturnData.setResultSuccess(8);
        // The one-argument success form gives ret 1, msg "success" and empty data, and the
        // listener gets the same code.
        assertEquals("{\"code\":8,\"ret\":1,\"msg\":\"success\",\"data\":{},\"listenerCode\":8}", last().toString());
        ReturnData.setResultSuccess(4, "success", "{\"userId\":\"7\"}");
        assertEquals("7", last().getJSONObject("data").getString("userId"));
        ReturnData.setResultFailed(5, "{\"message\":\"down\"}");
        assertEquals(0, last().getInt("ret"));
        assertEquals("failed", last().getString("msg"));
        assertEquals("down", last().getJSONObject("data").getString("message"));
        // In the three-argument failed form the middle argument becomes msg.
        ReturnData.setResultFailed(102, "tag-7", "{}");
        assertEquals("tag-7", last().getString("msg"));
    }

    @Test
    public void json2objectGivesNullOnBadInput() {
        // Truncated JSON gives null instead of throwing.
        assertNull(ReturnData.json2object("{\"dataType\":", UserExtraData.class));
        PayExtraData pay = ReturnData.json2object("{\"purchaseType\":2,\"gameCoin\":60,\"realPayMoney\":0.99}", PayExtraData.class);
        assertEquals(60, pay.gameCoin);
        // The numeric 0.99 comes back as the string "0.99".
        assertEquals("0.99", pay.realPayMoney);
        assertEquals(9, ReturnData.json2object("{\"dataType\":9,\"eventKey\":\"account_creation\"}", UserExtraData.class).getDataType());
    }
}
