/*
 * Robolectric tests that drive the SDK's web pages end to end against the local GameServer. Each
 * test starts GameActivity and waits for the init log. Most tests then sign a user in by writing
 * the server's new user id and token into UserInformation. A page opens from the Intent the game
 * or page started, built into WebViewActivity. Page calls go through the web view's "sdkCtrl"
 * interface with a numbered callback name, and the answer is read back from the last JavaScript
 * that view evaluated. Server state, recorded server calls, GlobalLoginDao flags and ShadowLog
 * entries then confirm each effect.
 */
package com.lanrato.riversdk.global.webview

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lanrato.riversdk.action.AuthAction
import com.lanrato.riversdk.core.auth.RiverAuthHandler
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.global.coroutine.MapResultCallback
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.selvinex.dq.SDK37Tools
import com.selvinex.sdk.YqSDK
import com.selvinex.stubs.server.BindRoutes
import com.selvinex.stubs.server.GameServer
import com.selvinex.stubs.server.WebRoutes
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.cocos2dx.javascript.GameActivity
import org.cocos2dx.javascript.TestWait.waitUntil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import kotlin.coroutines.suspendCoroutine

@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    private val server = GameServer.start()
    /**
     * Loaded page URLs are compared against this prefix, so it has to match the base the SDK
     * builds its web URLs from.
     */
    private val host = "http://127.0.0.1:18765/web/"
    private lateinit var game: Activity
    /**
     * Makes each callback name unique within a test. The first call uses cb1 and the second cb2,
     * so waiting for "cb2(" cannot be met by an earlier answer still held as the last evaluated
     * script.
     */
    private var calls = 0
    /**
     * A getter, so the singleton is fetched on each use instead of being held by the test.
     */
    private val tools get() = SDK37Tools.getInstance()

    @Before
    fun startGame() {
        // setup() runs the activity through create, start and resume. The wait keeps SDK calls in
        // the test from running before init has finished.
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        waitUntil { logged("GlobalSDKApi", "init finished") }
    }

    /**
     * The server creates a user and returns its JSON. Its userId and token go into the
     * UserInformation singleton so later SDK requests carry them, and the user id is returned.
     * Calling it again replaces the current user.
     */
    private fun signIn() = server.state().newUser("ANYNOMOUS_TYPE").let {
        UserInformation.getInstance().apply { userId = it.getString("userId"); loginToken = it.getString("token") }.userId
    }

    /**
     * Prefix match, so a log message with extra text after msg still counts.
     */
    private fun logged(tag: String, msg: String) = ShadowLog.getLogsForTag(tag).any { it.msg.startsWith(msg) }

    /**
     * SDK37Tools logs "UserCenter onViewShow" and "UserCenter onViewDismiss". The default checks
     * the show message.
     */
    private fun shown(what: String = "Show") = logged(SDK37Tools::class.java.canonicalName!!, "UserCenter onView$what")

    private fun started(from: Activity): Intent {
        var next: Intent? = null
        // Reading nextStartedActivity removes that intent from the shadow's queue, so two calls in
        // a row return two different starts. Waiting fails the test after the TestWait limit.
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Returns the controller, not the activity, so a test can drive the later lifecycle steps
     * itself.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()

    /**
     * Depth-first search in child order that returns the first SDKWebView found, or null when the
     * tree has none.
     */
    private fun webView(view: View): SDKWebView? = view as? SDKWebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * The !! fails the test at once if the page holds no web view.
     */
    private fun webView(page: Activity) = webView(page.window.decorView)!!

    private fun bridge(page: Activity) = shadowOf(webView(page)).getJavascriptInterface("sdkCtrl") as GlobalJSMethod

    /**
     * Params must be a JSON object, because the callback name is added to it. Idling the main
     * looper runs whatever the bridge method posted. Without answer the method returns null right
     * after that.
     */
    private fun call(page: Activity, method: String, params: String = "{}", answer: Boolean = false): JSONObject? {
        val callback = "cb${++calls}"
        bridge(page).invoke(method, JSONObject(params).put("callback", callback).toString())
        shadowOf(Looper.getMainLooper()).idle()
        if (!answer) return null
        val view = shadowOf(webView(page))
        waitUntil { view.lastEvaluatedJavascript?.startsWith("$callback(") == true }
        // The evaluated script looks like cb3("{\"result\":\"1\"}"). Stripping the prefix and the
        // ")" leaves a JSON string literal. Wrapping it in brackets lets JSONArray unescape it,
        // and getString(0) yields {"result":"1"} for JSONObject.
        return JSONObject(JSONArray("[" + view.lastEvaluatedJavascript!!.removePrefix("$callback(").removeSuffix(")") + "]").getString(0))
    }

    private fun bind(page: Activity, type: String, method: String = "bindAccount") = call(page, method, """{"type":"$type"}""", true)!!

    /**
     * The !! fails if the server has no user with this id.
     */
    private fun binds(userId: String) = server.state().users[userId]!!.getJSONObject("binds")

    private fun userCenter(): Activity {
        // Shows the user center, then opens the page the game started for it.
        tools.ShowUserCenter()
        return open(started(game)).get()
    }

    /** The bind page returns the server's reply in its link. */
    private fun browse(view: SDKWebView, agentId: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "$agentId://bind?result=" +
            Uri.encode(OkHttpClient().newCall(Request.Builder().url(shadowOf(view).lastLoadedUrl).build()).execute().body()!!.string()))

    /** 2 selects the web binds; the settings file has 1. */
    @Suppress("UNCHECKED_CAST")
    private fun setLoginTypes(value: String) = (ConfigManager::class.java.getDeclaredField("fileValues").apply { isAccessible = true }
        .get(ConfigManager.getInstance()) as MutableMap<String, String>).putAll(mapOf("FB_LOGIN_TYPE" to value, "TW_LOGIN_TYPE" to value))

    @Test
    fun userCenterOpensAccountPageAndReportsShowAndDismiss() {
        val userId = signIn()
        tools.ShowUserCenter()
        val controller = open(started(game))
        val url = shadowOf(webView(controller.get())).lastLoadedUrl
        // The URL is the assertion message, so a failure shows what was loaded. The check needs
        // the page path, the signed-in uid and the show log.
        assertTrue(url, url.startsWith(host + "userCenter.html?") && url.contains("uid=$userId") && shown())
        // Finishing the page's lifecycle is what produces the dismiss log checked next.
        controller.pause().stop().destroy()
        assertTrue(shown("Dismiss"))
    }

    @Test
    fun faqAndLinksOpenTheirUrls() {
        tools.faq()
        // The faq URL carries a query. openLink passes its URL unchanged in the "URL" extra.
        assertTrue(started(game).getStringExtra("URL")!!.startsWith(host + "faq.html?"))
        tools.openLink(host + "install.html")
        assertEquals(host + "install.html", started(game).getStringExtra("URL"))
        SDK37Tools.openLinkFB(host + "dma.html")
        assertEquals(host + "dma.html", shadowOf(webView(open(started(game)).get())).lastLoadedUrl)
        // None of these pages counts as showing the user center.
        assertTrue(!shown())
    }

    @Test
    fun nativeBindAndUnbind() {
        val userId = signIn()
        val page = userCenter()
        // The bind answer reports the new state under data.info. The next line checks that the
        // server and the local flag agree.
        assertEquals("1", bind(page, "LINE_TYPE").getJSONObject("data").getJSONObject("info").getString("IS_BIND_LINE"))
        assertTrue(binds(userId).has("LINE_TYPE") && GlobalLoginDao.isBindLine(game) == "1")
        assertEquals("1", bind(page, "LINE_TYPE", "unbindAccount").getString("result"))
        // Unbinding removes the server entry and sets the local flag back to "0".
        assertTrue(!binds(userId).has("LINE_TYPE") && GlobalLoginDao.isBindLine(game) == "0")
    }

    @Test
    fun facebookAndTwitterWebBinds() {
        setLoginTypes("2")
        try {
            val userId = signIn()
            val page = userCenter()
            call(page, "bindAccount", """{"type":"FACEBOOK_TYPE"}""")
            browse(webView(ShadowDialog.getLatestDialog().window!!.decorView)!!, "riversdkproxy")
            waitUntil { binds(userId).optString("FACEBOOK_TYPE").startsWith("web") }
            call(page, "bindAccount", """{"type":"TWITTER_TYPE"}""")
            // TWITTER_TYPE starts a separate page for a result. Setting its calling activity lets
            // its setResult and finish count. Its link uses the "dq-agent" scheme.
            val request = shadowOf(page).nextStartedActivityForResult
            val bindPage = open(request.intent).get()
            shadowOf(bindPage).setCallingActivity(ComponentName(page, WebViewActivity::class.java))
            browse(webView(bindPage), "dq-agent")
            assertTrue(bindPage.isFinishing && request.requestCode == 14139)
            // The result is delivered to the page explicitly; the test then waits for the server's
            // TWITTER_TYPE bind.
            shadowOf(page).receiveResult(request.intent, shadowOf(bindPage).resultCode, shadowOf(bindPage).resultIntent)
            waitUntil { binds(userId).optString("TWITTER_TYPE").startsWith("web") }
        } finally {
            // Restores the settings-file value even when an assertion fails, so the change does
            // not carry past this test.
            setLoginTypes("1")
        }
    }

    @Test
    fun twitterError89DeletesAuthAndRetries() {
        signIn()
        val page = userCenter()
        bind(page, "TWITTER_TYPE")
        // The auth token the first bind sent. Putting it in revokedTwitterTokens makes the server
        // reject that token on later binds.
        val token = server.calls().last { it.path == "/bind/tw" }.params["authToken"]!!
        BindRoutes.revokedTwitterTokens.add(token)
        assertEquals("1", bind(page, "TWITTER_TYPE").getString("result"))
        // The last two bind requests: the first still carried the revoked token, and the second,
        // which the server accepted, carried a different one.
        val (rejected, accepted) = server.calls().filter { it.path == "/bind/tw" }.takeLast(2).map { it.params["authToken"] }
        assertTrue(rejected == token && accepted != token)
    }

    @Test
    fun boundElsewhereFails301ForPlayGamesElse0AndStoresNothing() {
        signIn()
        val page = userCenter()
        bind(page, "GOOGLE_GAME_TYPE")
        bind(page, "GOOGLE_TYPE")
        // A second user becomes current while the first user's GOOGLE_GAME_TYPE and GOOGLE_TYPE
        // binds stay on the server.
        val other = signIn()
        val pgs = bind(page, "GOOGLE_GAME_TYPE")
        // Binding an account that is already bound elsewhere fails: GOOGLE_GAME_TYPE answers
        // result "0" with code 301, and GOOGLE_TYPE answers code 0.
        assertEquals("0 301", pgs.getString("result") + " " + pgs.getJSONObject("data").getInt("code"))
        assertEquals(0, bind(page, "GOOGLE_TYPE").getJSONObject("data").getInt("code"))
        // The new user gets no binds, and the local PGS flag keeps the "1" stored from the first
        // user.
        assertTrue(binds(other).length() == 0 && GlobalLoginDao.isBindPGS(game) == "1")
        val count = server.calls().size
        assertEquals("0", bind(page, "GOOGLE_GAME_TYPE", "unbindAccount").getString("result"))
        // The unbind answers "0" without any new server request, and the flag stays "1".
        assertTrue(count == server.calls().size && GlobalLoginDao.isBindPGS(game) == "1")
    }

    @Test
    fun authRoutesRegisteredPlatformsAndRejectsOthers() {
        // suspendCoroutine with runBlocking turns the callback-based startAuth into a call that
        // returns its result.
        val auth = { type: UserType -> runBlocking { suspendCoroutine { RiverAuthHandler.getInstance().startAuth(game, 1, AuthAction(type, MapResultCallback(it))) } } }
        assertTrue(auth(UserType.NAVER_TYPE).isSuccess)
        // An unregistered type gives code 0 with the message "params error!!".
        assertEquals("0 params error!!", auth(UserType.DMM_TYPE).let { "${it.code} ${it.msg}" })
    }

    @Test
    fun pageCallsAnswerKeepAndTrack() {
        val userId = signIn()
        val page = userCenter()
        assertEquals(userId, call(page, "initPageInfo", answer = true)!!.getString("userId"))
        call(page, "hideWindowWithinDays", """{"id":"p1","days":2}""")
        // hideWindowWithinDays finishes the page, and the page still answers calls. With days 2,
        // hideUntil lands about 172800000 ms after the call, so it clears the one-day bound of
        // 86400000 ms.
        assertTrue(page.isFinishing && call(page, "initPopupInfo", """{"id":"p1"}""", true)!!.getLong("hideUntil") > System.currentTimeMillis() + 86400000)
        assertEquals("1", call(page, "hideNavigationView", answer = true)!!.getString("result"))
        // The hidden navigation view is the first child of the web view's parent.
        assertEquals(View.GONE, (webView(page).parent as ViewGroup).getChildAt(0).visibility)
        assertEquals("1", call(page, "share", """{"type":"LINE_TYPE","title":"t"}""", true)!!.getString("result"))
        call(page, "copyText", """{"text":"code-1"}""")
        assertEquals("code-1", game.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // The synced VK_TYPE id is stored locally as the VK name, and viewProtocolFinish sets the
        // agreement state.
        call(page, "syncPlatformIDBindInfo", """{"binds":{"VK_TYPE":"vk9"}}""")
        call(page, "viewProtocolFinish")
        assertTrue(GlobalLoginDao.getVKName(game) == "vk9" && GlobalLoginDao.getAgreementState(game))
        call(page, "trackEvent", """{"eventName":"level_up"}""")
        call(page, "trackLoadTime")
        // Both calls only show up as RiverDataMonitor log events.
        assertTrue(logged("RiverDataMonitor", "sdk_game_event") && logged("RiverDataMonitor", "webview_load_time"))
    }

    @Test
    fun pageCallsOpenLinksAndLeaveThePage() {
        val codes = mutableListOf<Int>()
        signIn()
        var page = userCenter()
        call(page, "openBrowser", """{"url":"${host}a.html"}""")
        // started(page) reads the page's own queue, so the game's earlier starts do not interfere.
        assertEquals(Intent.ACTION_VIEW, started(page).action)
        call(page, "openWebView", """{"url":"${host}faq.html"}""")
        assertEquals(host + "faq.html", started(page).getStringExtra("URL"))
        call(page, "startPayPage")
        assertTrue(started(page).getStringExtra("URL")!!.startsWith(host + "recharge.html?"))
        call(page, "captchaVerifySuccess")
        call(page, "onPopupWindowFinished")
        // captchaVerifySuccess and onPopupWindowFinished together leave RESULT_OK as the page's
        // result and hide its web view.
        assertTrue(shadowOf(page).resultCode == Activity.RESULT_OK && webView(page).visibility == View.GONE)
        call(page, "closeWebview")
        assertTrue(page.isFinishing)
        // Each later step opens a fresh user center page, because the previous one has finished.
        page = userCenter()
        assertEquals("1", call(page, "switchAccount", answer = true)!!.getString("result"))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        page = userCenter()
        YqSDK.getInstance().setResultListener { code, _ -> codes.add(code) }
        call(page, "logout")
        // logout finishes the page and sends code 8 to the SDK result listener.
        assertTrue(page.isFinishing && codes.contains(8))
    }

    @Test
    fun preloadOnServesPagesAndOffCachesNothing() {
        val view = webView(userCenter())
        // Preloading is done once the interceptor returns a response for the user center URL. The
        // uid query does not prevent the match.
        waitUntil { shadowOf(view).webViewClient.shouldInterceptRequest(view, host + "userCenter.html?uid=1") != null }
        val saved = game.getSharedPreferences("RIVERSDK_WEBVIEW_CACHE", 0)
        assertTrue(logged("RiverDataMonitor", "webview_preload") && saved.getString("CACHE_ENTRY", "")!!.contains(host + "userCenter.html"))
        // Clears the saved cache list, so the later null check only sees what the "off"
        // interceptor writes.
        saved.edit().clear().commit()
        // Turns preloading off on the server for the rest of this test. The finally block restores
        // it even on failure.
        WebRoutes.preload = 0
        try {
            val off = GlobalWebViewInterceptor(WebViewCacheInterceptor.Config(game, "off"))
            off.init()
            // The interceptor still logs the entry list it received, even though it stores none of
            // it.
            waitUntil { logged("WebViewCacheInterceptor", "cache entry of off: [${host}userCenter.html, ") }
            assertTrue(saved.getString("CACHE_ENTRY", null) == null && off.interceptRequest(host + "userCenter.html") == null)
        } finally {
            WebRoutes.preload = 1
        }
    }

    @Test
    fun urlsForEachWebType() {
        val params = Bundle().apply { putString("url", "http://h/p?a=1"); putString("b", "x y&z") }
        // Bundle entries other than "url" are appended to the url, percent-encoded and joined with
        // "&" because the url already has a "?". For example, "x y&z" becomes "x%20y%26z".
        assertEquals("http://h/p?a=1&b=x%20y%26z", GlobalWebViewUtil.parseMap2URLString(RequestEntity.obtain(params)))
        signIn()
        // Indexed by ordinal, so the list must follow WebType's declaration order. Two types map
        // to the notice page.
        val pages = listOf("faq", "recharge", "selectRecharge", "userCenter", "notice", "notice", "writeUserInfo")
        for (type in WebType.values()) {
            val url = GlobalWebViewUtil.getUrl(game, type, Bundle().apply { putString("url", host + "notice.html") })
            // Every URL must point at its page with a query that includes "sign=".
            assertTrue(url, url.startsWith(host + pages[type.ordinal] + ".html?") && url.contains("sign="))
        }
    }
}
