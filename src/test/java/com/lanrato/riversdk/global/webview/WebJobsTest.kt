package com.lanrato.riversdk.global.webview

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lanrato.riversdk.action.AuthAction
import com.lanrato.riversdk.core.auth.RiverAuthHandler
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.selvinex.dq.SDK37Tools
import com.selvinex.stubs.server.BindRoutes
import com.selvinex.stubs.server.GameServer
import com.selvinex.stubs.server.WebRoutes
import okhttp3.OkHttpClient
import okhttp3.Request
import org.cocos2dx.javascript.GameActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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

/** The user center, FAQ and link pages as SDK37Tools opens them, and what pages call on the bridge. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    private val server = GameServer.start()
    private lateinit var game: Activity
    private var calls = 0

    @Before
    fun startGame() {
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        waitUntil { ShadowLog.getLogsForTag("GlobalSDKApi").any { it.msg.startsWith("init finished") } }
    }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun signIn(): String {
        val user = server.state().newUser("ANYNOMOUS_TYPE")
        UserInformation.getInstance().userId = user.getString("userId")
        UserInformation.getInstance().loginToken = user.getString("token")
        return user.getString("userId")
    }

    private fun logged(tag: String, msg: String) = ShadowLog.getLogsForTag(tag).any { it.msg.startsWith(msg) }

    private fun shown(msg: String) = logged(SDK37Tools::class.java.canonicalName!!, msg)

    private fun started(from: Activity): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()

    private fun webView(view: View): SDKWebView? = view as? SDKWebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun webView(page: Activity) = webView(page.window.decorView)!!

    private fun bridge(page: Activity) = shadowOf(webView(page)).getJavascriptInterface("sdkCtrl") as GlobalJSMethod

    /** Calls the bridge as a page does; the page's answer to its callback, if it names one. */
    private fun call(page: Activity, method: String, params: String = "{}"): JSONObject? {
        val callback = "cb${++calls}"
        bridge(page).invoke(method, JSONObject(params).put("callback", callback).toString())
        shadowOf(Looper.getMainLooper()).idle()
        if (method !in setOf("bindAccount", "unbindAccount", "initPageInfo", "initPopupInfo", "share", "switchAccount",
                "hideNavigationView")) return null
        val view = shadowOf(webView(page))
        waitUntil { view.lastEvaluatedJavascript?.startsWith("$callback(") == true }
        val argument = view.lastEvaluatedJavascript!!.removePrefix("$callback(").removeSuffix(")")
        return JSONObject(JSONArray("[$argument]").getString(0))
    }

    private fun bind(page: Activity, type: String, method: String = "bindAccount") = call(page, method, """{"type":"$type"}""")!!

    private fun binds(userId: String) = server.state().users[userId]!!.getJSONObject("binds")

    private fun userCenter(): Activity {
        SDK37Tools.getInstance().ShowUserCenter()
        return open(started(game)).get()
    }

    /** The bind page in a browser: the server's reply comes back in the page's return link. */
    private fun browse(url: String, agentId: String): String {
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        return "$agentId://bind?result=" + Uri.encode(body)
    }

    private fun setLoginType(key: String, value: String) {
        val field = ConfigManager::class.java.getDeclaredField("fileValues").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(ConfigManager.getInstance()) as MutableMap<String, String>)[key] = value
    }

    @Test
    fun userCenterLoadsTheAccountPageWithTheBridgeAndReportsShowAndDismiss() {
        val userId = signIn()
        SDK37Tools.getInstance().ShowUserCenter()
        val controller = open(started(game))
        val url = shadowOf(webView(controller.get())).lastLoadedUrl
        assertTrue(url, url.startsWith("http://127.0.0.1:18765/web/userCenter.html?") && url.contains("uid=$userId"))
        assertTrue(shown("UserCenter onViewShow"))
        controller.pause().stop().destroy()
        assertTrue(shown("UserCenter onViewDismiss"))
    }

    @Test
    fun faqAndLinksOpenTheirUrlAndOnlyTheGamesCallbackIsTold() {
        SDK37Tools.getInstance().faq()
        assertTrue(started(game).getStringExtra("URL")!!.startsWith("http://127.0.0.1:18765/web/faq.html?"))
        SDK37Tools.getInstance().openLink("http://127.0.0.1:18765/web/install.html")
        assertEquals("http://127.0.0.1:18765/web/install.html", started(game).getStringExtra("URL"))
        ShadowLog.clear()
        SDK37Tools.openLinkFB("http://127.0.0.1:18765/web/dma.html")
        assertEquals("http://127.0.0.1:18765/web/dma.html", shadowOf(webView(open(started(game)).get())).lastLoadedUrl)
        assertTrue(!shown("UserCenter onViewShow"))
    }

    @Test
    fun nativeBindAndUnbindReachTheServerAndTheStoredBindInfo() {
        val userId = signIn()
        val page = userCenter()
        val bound = bind(page, "LINE_TYPE")
        assertEquals("1", bound.getJSONObject("data").getJSONObject("info").getString("IS_BIND_LINE"))
        assertEquals("1", GlobalLoginDao.isBindLine(game))
        assertTrue(binds(userId).has("LINE_TYPE"))
        assertEquals("1", bind(page, "LINE_TYPE", "unbindAccount").getString("result"))
        assertEquals("0", GlobalLoginDao.isBindLine(game))
        assertTrue(!binds(userId).has("LINE_TYPE"))
    }

    @Test
    fun facebookAndTwitterWebBindsReturnThroughTheBindPage() {
        setLoginType("FB_LOGIN_TYPE", "2")
        setLoginType("TW_LOGIN_TYPE", "2")
        try {
            val userId = signIn()
            val page = userCenter()
            bridge(page).invoke("bindAccount", """{"type":"FACEBOOK_TYPE"}""")
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val fbView = webView(ShadowDialog.getLatestDialog().window!!.decorView)!!
            shadowOf(fbView).webViewClient.shouldOverrideUrlLoading(fbView, browse(shadowOf(fbView).lastLoadedUrl, "riversdkproxy"))
            waitUntil { binds(userId).optString("FACEBOOK_TYPE").startsWith("web") }

            bridge(page).invoke("bindAccount", """{"type":"TWITTER_TYPE"}""")
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(page).nextStartedActivityForResult
            assertEquals(14139, request.requestCode)
            val bindPage = open(request.intent).get()
            shadowOf(bindPage).setCallingActivity(ComponentName(page, WebViewActivity::class.java))
            val view = webView(bindPage)
            shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, browse(shadowOf(view).lastLoadedUrl, "dq-agent"))
            assertTrue(bindPage.isFinishing)
            shadowOf(page).receiveResult(request.intent, shadowOf(bindPage).resultCode, shadowOf(bindPage).resultIntent)
            waitUntil { binds(userId).optString("TWITTER_TYPE").startsWith("web") }
        } finally {
            setLoginType("FB_LOGIN_TYPE", "1")
            setLoginType("TW_LOGIN_TYPE", "1")
        }
    }

    @Test
    fun twitterError89DeletesTheAuthorisationAndBindsAgain() {
        signIn()
        val page = userCenter()
        bind(page, "TWITTER_TYPE")
        val token = server.calls().last { it.path == "/bind/tw" }.params["authToken"]!!
        BindRoutes.revokedTwitterTokens.add(token)
        assertEquals("1", bind(page, "TWITTER_TYPE").getString("result"))
        val tokens = server.calls().filter { it.path == "/bind/tw" }.takeLast(2).map { it.params["authToken"] }
        assertEquals(token, tokens[0])
        assertNotEquals(token, tokens[1])
    }

    @Test
    fun accountOfAnotherPlayerFailsWith301ForPlayGamesAnd0OtherwiseAndOnlyResult1IsStored() {
        signIn()
        val page = userCenter()
        bind(page, "GOOGLE_GAME_TYPE")
        bind(page, "GOOGLE_TYPE")
        val other = signIn()
        val pgs = bind(page, "GOOGLE_GAME_TYPE")
        assertEquals("0", pgs.getString("result"))
        assertEquals(301, pgs.getJSONObject("data").getInt("code"))
        assertEquals(0, bind(page, "GOOGLE_TYPE").getJSONObject("data").getInt("code"))
        assertEquals(0, binds(other).length())
        assertEquals("1", GlobalLoginDao.isBindPGS(game))
        val count = server.calls().size
        assertEquals("0", bind(page, "GOOGLE_GAME_TYPE", "unbindAccount").getString("result"))
        assertEquals(count, server.calls().size)
        assertEquals("1", GlobalLoginDao.isBindPGS(game))
    }

    @Test
    fun riverAuthHandlerAnswersARegisteredPlatformAndRejectsAnother() {
        val answers = mutableListOf<String>()
        val callback = object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, data: Map<String, String>) { answers.add(data["userId"] + "|" + data["token"]) }
            override fun onFailure(statusCode: Int, errorMsg: String?) { answers.add("$statusCode $errorMsg") }
            override fun onError(statusCode: Int, errorMsg: String?) { answers.add("error") }
        }
        RiverAuthHandler.getInstance().startAuth(game, AuthAction.AUTH_LOGIN, AuthAction(UserType.NAVER_TYPE, callback))
        RiverAuthHandler.getInstance().startAuth(game, AuthAction.AUTH_LOGIN, AuthAction(UserType.DMM_TYPE, callback))
        val (userId, token) = answers[0].split("|")
        assertTrue(token.startsWith("$userId."))
        assertEquals("0 params error!!", answers[1])
    }

    @Test
    fun pageCallsAnswerThePageAndKeepOrTrackWhatTheySay() {
        val userId = signIn()
        val page = userCenter()
        assertEquals(userId, call(page, "initPageInfo")!!.getString("userId"))
        call(page, "hideWindowWithinDays", """{"id":"p1","days":2}""")
        assertTrue(page.isFinishing)
        assertTrue(call(page, "initPopupInfo", """{"id":"p1"}""")!!.getLong("hideUntil") > System.currentTimeMillis() + 86400000)
        assertEquals("1", call(page, "hideNavigationView")!!.getString("result"))
        assertEquals(View.GONE, (webView(page).parent as ViewGroup).getChildAt(0).visibility)
        assertEquals("1", call(page, "share", """{"type":"LINE_TYPE","title":"t"}""")!!.getString("result"))
        assertEquals("jp.naver.line.android", shadowOf(page).nextStartedActivity.`package`)
        call(page, "copyText", """{"text":"code-1"}""")
        assertEquals("code-1", (game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        call(page, "syncPlatformIDBindInfo", """{"binds":{"VK_TYPE":"vk9"}}""")
        assertEquals("vk9", GlobalLoginDao.getVKName(game))
        call(page, "viewProtocolFinish")
        assertTrue(GlobalLoginDao.getAgreementState(game))
        call(page, "trackEvent", """{"eventName":"level_up","eventKey":"k","eventValue":"5"}""")
        call(page, "trackLoadTime", """{"loadTime":120}""")
        assertTrue(logged("RiverDataMonitor", "sdk_game_event") && logged("RiverDataMonitor", "webview_load_time"))
    }

    @Test
    fun pageCallsOpenLinksAndCloseOrLeaveThePage() {
        val codes = mutableListOf<Int>()
        signIn()
        var page = userCenter()
        call(page, "openBrowser", """{"url":"https://example.org/a"}""")
        assertEquals(Intent.ACTION_VIEW, started(page).action)
        call(page, "openWebView", """{"url":"http://127.0.0.1:18765/web/faq.html"}""")
        assertEquals("http://127.0.0.1:18765/web/faq.html", started(page).getStringExtra("URL"))
        call(page, "startPayPage")
        assertTrue(started(page).getStringExtra("URL")!!.contains("/web/recharge.html?"))
        call(page, "captchaVerifySuccess")
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        call(page, "onPopupWindowFinished")
        assertEquals(View.GONE, webView(page).visibility)
        call(page, "closeWebview")
        assertTrue(page.isFinishing)
        page = userCenter()
        assertEquals("1", call(page, "switchAccount")!!.getString("result"))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        page = userCenter()
        com.selvinex.sdk.YqSDK.getInstance().setResultListener { code, _ -> codes.add(code) }
        call(page, "logout")
        assertTrue(page.isFinishing && codes.contains(8))
    }

    @Test
    fun preloadPrefixesRelativePagesServesThemAndStaysOffWhenTheServerSaysSo() {
        val url = "http://127.0.0.1:18765/web/userCenter.html"
        val view = webView(userCenter())
        waitUntil { shadowOf(view).webViewClient.shouldInterceptRequest(view, "$url?uid=1") != null }
        assertTrue(logged("RiverDataMonitor", "webview_preload"))
        val saved = game.getSharedPreferences("RIVERSDK_WEBVIEW_CACHE", Context.MODE_PRIVATE)
        assertTrue(saved.getString("CACHE_ENTRY", "")!!.contains(url))
        saved.edit().clear().commit()
        WebRoutes.preload = 0
        try {
            val off = GlobalWebViewInterceptor(WebViewCacheInterceptor.Config(game, "off"))
            off.init()
            waitUntil { logged("WebViewCacheInterceptor", "cache entry of off: [$url, ") }
            assertNull(saved.getString("CACHE_ENTRY", null))
            assertNull(off.interceptRequest(url))
        } finally {
            WebRoutes.preload = 1
        }
    }

    @Test
    fun urlsCarryTheirParamsAfterThePageForEachWebType() {
        val params = Bundle().apply { putString("url", "http://h/p?a=1"); putString("b", "x y&z"); putString("c", null) }
        assertEquals("http://h/p?a=1&b=x%20y%26z", GlobalWebViewUtil.parseMap2URLString(RequestEntity.obtain(params)))
        signIn()
        val pages = mapOf(WebType.FAQ to "faq", WebType.RECHARGE to "recharge", WebType.SELECT_RECHARGE to "selectRecharge",
            WebType.ACCOUNT to "userCenter", WebType.WRITE_USER_INFO to "writeUserInfo")
        val bundle = Bundle().apply { putString("url", "http://127.0.0.1:18765/web/notice.html") }
        for (type in WebType.values()) {
            val url = GlobalWebViewUtil.getUrl(game, type, bundle)
            assertTrue(url, url.startsWith("http://127.0.0.1:18765/web/${pages[type] ?: "notice"}.html?") && url.contains("sign="))
        }
    }
}
