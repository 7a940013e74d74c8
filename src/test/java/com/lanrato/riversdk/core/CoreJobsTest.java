/*
 * Robolectric tests of SDK internals in a plain Application, with the proxy initialised and the
 * log buffer cleared before each test. The monitor tests read events back from the log: lastLogged
 * takes the last RiverDataMonitor line that starts with the event name and a space and parses the
 * remainder as JSON, so what the filter did to each field can be checked. The other tests call
 * CallbackHelper, DnsResult, the config readers, the bind-info store and MapResultCallback
 * directly and assert on their results.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.core.callback.CallbackHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.filters.InvalidValueDataFilter;
import com.lanrato.riversdk.core.net.dns.model.DnsResult;
import com.lanrato.riversdk.global.coroutine.MapResultCallback;
import com.lanrato.riversdk.global.coroutine.MapServerResponse;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.utils.GlobalSDKUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Issue 3, first half: the monitor and its event filter, CallbackHelper, DnsResult and the config
 * sources the SDK reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreJobsTest {

    @Before
    public void setUp() {
        // Clearing ShadowLog before each test keeps lastLogged and the line counts from picking up
        // events logged by earlier tests.
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
    }

    /** The properties of the last event the monitor logged under that event name. */
    private static JSONObject lastLogged(String eventName) throws Exception {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverDataMonitor")) {
            if (item.msg.startsWith(eventName + " ")) {
                // Later matches overwrite found, so the last event wins; if none matches, found
                // stays null and the parse below fails the test.
                found = item.msg.substring(eventName.length() + 1);
            }
        }
        return new JSONObject(found).getJSONObject("properties");
    }

    @Test
    public void monitorEventsPassThroughInvalidValueDataFilter() throws Exception {
        // "bad" plus a quote plus 600 x characters makes 604 characters; the logged msg is cut to
        // 500 and the quote becomes a space, so it starts "bad x".
        String longMsg = "bad\"" + new String(new char[600]).replace('\0', 'x');
        // The URL carries a query string that the filter strips, and the content "a\tb" has its
        // tab turned into a space.
        RiverDataMonitor.getInstance().trackNetDecryptFailed("aes",
                "http://127.0.0.1:18765/login/guest?token=secret", "a\tb", null, longMsg);

        JSONObject logged = lastLogged("sdk_net_decrypt_failed");
        assertEquals("http://127.0.0.1:18765/login/guest", logged.getString("url"));
        assertEquals(500, logged.getString("msg").length());
        assertTrue(logged.getString("msg").startsWith("bad x"));
        assertEquals("a b", logged.getString("content"));
    }

    @Test
    public void gameEventsKeepTheirTextAndIgnoredViewsAreNotTracked() throws Exception {
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();
        // The quote in a game event value survives, unlike in msg fields, though the filter still
        // ran and logged under its own tag.
        monitor.trackGameEvent("level_up", "level", "a\"b");
        assertEquals("a\"b", lastLogged("sdk_game_event").getString("value"));
        assertFalse(ShadowLog.getLogsForTag("InvalidValueDataFilter").isEmpty());

        // An ArrayList's class name goes on the ignore list, so tracking it logs nothing, while
        // the plain Object is logged with its class name as ui.
        Object view = new ArrayList<String>();
        monitor.addIgnoreUIShowList(Collections.singleton(view.getClass().getName()));
        monitor.trackUIShow(view);
        monitor.trackUIShow(new Object());
        assertEquals("java.lang.Object", lastLogged("sdk_ui_show").getString("ui"));
        // Counting every sdk_ui_show line proves the ignored object produced none, not merely that
        // the Object was logged last.
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverDataMonitor")) {
            if (item.msg.startsWith("sdk_ui_show ")) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void invalidValueDataFilterRules() {
        // For an event named in the filter's set, quotes in msg become spaces ("say \"hi\"" gives
        // "say  hi "), roleName keeps its quote, a url starting with "?" stays whole, a newline in
        // text becomes a space, and a null top-level value becomes "".
        InvalidValueDataFilter filter = new InvalidValueDataFilter(Collections.singleton("listed"));
        Map<String, Object> listed = event("say \"hi\"", "Ro\"le", "?only", "a\nb");
        filter.filter("listed", listed);
        Map<?, ?> detail = (Map<?, ?>) listed.get("detail");
        assertEquals("say  hi ", detail.get("msg"));
        assertEquals("Ro\"le", detail.get("roleName"));
        assertEquals("?only", detail.get("url"));
        assertEquals("a b", detail.get("text"));
        assertEquals("", listed.get("gone"));

        // For an event outside the set, the tab in msg still becomes a space and the url loses
        // "?q=1", but text keeps its newline, unlike the listed event above.
        Map<String, Object> other = event("x\ty", "r", "http://h/p?q=1", "a\nb");
        filter.filter("other", other);
        detail = (Map<?, ?>) other.get("detail");
        assertEquals("x y", detail.get("msg"));
        assertEquals("http://h/p", detail.get("url"));
        assertEquals("a\nb", detail.get("text"));

        // Null strings stay null and a url of 5 stays the number 5, so neither a null nor a
        // non-string value is converted.
        Map<String, Object> unset = event(null, null, null, "t");
        ((Map<String, Object>) unset.get("detail")).put("url", 5);
        filter.filter("listed", unset);
        detail = (Map<?, ?>) unset.get("detail");
        assertNull(detail.get("msg"));
        assertNull(detail.get("roleName"));
        assertEquals(5, detail.get("url"));
    }

    /**
     * Fields sit under "detail" as the filter expects, and a top-level "gone" key mapped to null
     * checks how nulls outside detail are handled.
     */
    private static Map<String, Object> event(String msg, String roleName, String url, String text) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("msg", msg);
        detail.put("roleName", roleName);
        detail.put("url", url);
        detail.put("text", text);
        Map<String, Object> data = new HashMap<>();
        data.put("detail", detail);
        data.put("gone", null);
        return data;
    }

    @Test
    public void callbackHelperNotifiesWithMessageOnlyWhenGiven() {
        final List<Map<String, String>> results = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();
        ResultCallback callback = (code, extras) -> {
            codes.add(code);
            results.add(extras);
        };
        // "done" arrives as the extras' msg, an empty message gives empty extras, and a null
        // callback is skipped without throwing, so three calls record two codes.
        CallbackHelper.notifyResult(1, "done", callback);
        CallbackHelper.notifyResult(0, "", callback);
        CallbackHelper.notifyResult(0, null, null);
        assertEquals(2, codes.size());
        assertEquals(Integer.valueOf(1), codes.get(0));
        assertEquals("done", results.get(0).get("msg"));
        assertTrue(results.get(1).isEmpty());
    }

    @Test
    public void dnsResultExpiresAfterItsDeadline() {
        // Expiry is judged against the current time: a deadline a minute ahead is live, one a
        // millisecond behind has expired.
        long now = System.currentTimeMillis();
        assertFalse(new DnsResult("h", now + 60_000, null).isExpired());
        assertTrue(new DnsResult("h", now - 1, null).isExpired());
    }

    @Test
    public void configSourcesFallBackToEachOther() {
        ConfigManager config = ConfigManager.getInstance();
        // Storage carries the settings file's GAMECODE, so the local FAQ path names the game.
        assertEquals("faq/dq/en-US/index.html", GlobalSDKUtils.INSTANCE.getLocalFAQAssetPath(RuntimeEnvironment.getApplication()));
        // Writing GAMECODE to storage changes what storage returns, but the SDK config still reads
        // "dq" from the settings file.
        config.getStorage().putStringData("GAMECODE", "local");
        assertEquals("local", config.getStorage().getStringData("GAMECODE"));
        assertEquals("dq", config.getSdkConfig().getStringData("GAMECODE"));
        // The manifest lacks SECRETKEY; the meta-data reader falls back to the file.
        assertEquals(config.getSdkConfig().getStringData("SECRETKEY"), config.getMetaData().getStringData("SECRETKEY"));
        // The file lacks the float-view flag; the manifest's "1" is read as true.
        assertTrue(config.getConfig().getBoolData("RiverSDK.ShowFloatView", false));
        assertEquals("dq", config.getStorage().getStringData("RiverSDK.CustomTag", ""));
        // Server settings win over the file.
        config.getSettings(null).setSecurityLevel("2");
        assertEquals("2", config.getSecurityConfig(null).getSecurityLevel());
        // Setting the server value to null lets the file's security level "1" show through again.
        config.getSettings(null).setSecurityLevel(null);
        assertEquals("1", config.getSecurityConfig(null).getSecurityLevel());
    }

    @Test
    public void bindInfoFromAReplyReplacesTheStoredState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalUserInformation.INSTANCE.reInit(app);
        JSONObject data = new JSONObject().put("binds", new JSONObject()
                .put("FACEBOOK_TYPE", new JSONObject().put("name", "Fb Name").put("account", "fb@x"))
                .put("LINE_TYPE", "line-7"));
        // An object entry supplies a name, as "Fb Name" for FACEBOOK_TYPE, while a plain string
        // entry is itself the name, as "line-7" for LINE_TYPE.
        GlobalLoginDao.updateUserBindInfo(app, UserType.FACEBOOK_TYPE, data);
        assertEquals("1", GlobalUserInformation.INSTANCE.isBindFacebook());
        assertEquals("Fb Name", GlobalUserInformation.INSTANCE.getFbName());
        assertEquals("line-7", GlobalUserInformation.INSTANCE.getLineName());
        assertEquals("1", GlobalUserInformation.INSTANCE.isBindThird());

        // A second reply lacking those entries replaces the stored state instead of merging: the
        // earlier flags drop to "0" while this reply's email bind reads "1".
        GlobalLoginDao.updateUserBindInfo(app, UserType.LINE_TYPE,
                new JSONObject().put("binds", new JSONObject().put("EMAIL", "me@x")));
        assertEquals("0", GlobalUserInformation.INSTANCE.isBindFacebook());
        assertEquals("0", GlobalUserInformation.INSTANCE.isBindThird());
        assertEquals("1", GlobalLoginDao.isBindEmail(app));
    }

    @Test
    public void mapResultCallbackResumesOnce() {
        final List<Object> resumed = new ArrayList<>();
        // Records every resumeWith result so the test can count how many times the callback
        // resumed.
        MapResultCallback callback = new MapResultCallback(new Continuation<MapServerResponse>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                resumed.add(result);
            }
        });
        // Failure comes first, and the later onSuccess must not resume again, so the single
        // recorded result is the failure with msg "no" and no data msg.
        callback.onFailure(0, "no");
        callback.onSuccess(1, Collections.singletonMap("msg", "ok"));
        assertEquals(1, resumed.size());
        MapServerResponse response = (MapServerResponse) resumed.get(0);
        assertFalse(response.isSuccess());
        assertEquals("no", response.getMsg());
        assertNull(response.getData().get("msg"));
    }
}
