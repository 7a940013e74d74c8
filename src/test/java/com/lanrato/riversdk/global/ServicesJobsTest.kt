/*
 * Robolectric tests that drive the game services through SDK37Tools and check what comes back:
 * listener results, started intents, shown dialogs and the calls GameServer recorded. Before each
 * test, startGame builds a GameActivity, waits for YqSdkMgr.gameStarted, and registers a YqSDK
 * result listener that tags each result with its code. Helpers then prepare a session (signIn,
 * enterServer) and read back results (await, awaitCall, startedWebView). Tests that change the
 * shared RoleRoutes.DIALOG_CONFIG rely on closeGame to restore it, and tests that set
 * BillingSwitch to paid reset it in a finally block.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.lanrato.riversdk.core.customdialog.CustomDialog
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions
import com.selvinex.dq.SDK37Tools
import com.selvinex.sdk.YqSDK
import com.selvinex.stubs.billing.BillingSwitch
import com.selvinex.stubs.billing.PlayBilling
import com.selvinex.stubs.server.GameServer
import com.selvinex.stubs.server.PurchaseRoutes
import com.selvinex.stubs.server.RoleRoutes
import org.cocos2dx.javascript.GameActivity
import org.cocos2dx.javascript.TestWait.waitUntil
import org.cocos2dx.javascript.plugin.YqSdkMgr
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game services as the game reaches them through SDK37Tools: language, products, purchase,
 * share, role reports, button list, ad channel data, Naver and the custom dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesJobsTest {
    /**
     * Each entry is a result's parsed data plus a "listenerCode" field. The list is concurrent so
     * the listener can add entries while waitUntil scans it; await removes each entry it returns.
     */
    private val results = CopyOnWriteArrayList<JSONObject>()
    /**
     * JUnit builds one test-class instance per test method, so this start call runs once for every
     * test.
     */
    private val server = GameServer.start()
    /**
     * A getter, so each use fetches the singleton afresh rather than holding one captured at
     * construction.
     */
    private val tools get() = SDK37Tools.getInstance()
    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var activity: Activity
    /**
     * Copied through toString so the snapshot stays unchanged when tests edit DIALOG_CONFIG;
     * closeGame puts its "dialogParams" back.
     */
    private val savedConfig = JSONObject(RoleRoutes.DIALOG_CONFIG.toString())

    @Before
    fun startGame() {
        // Cleared before the build so the wait below sees this activity's start, not a flag left
        // true by an earlier test.
        YqSdkMgr.gameStarted = false
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        activity = controller.get()
        waitUntil { YqSdkMgr.gameStarted }
        // Registered after start-up. await matches on the tag added here, since the result data
        // carries no listener code of its own.
        YqSDK.getInstance().setResultListener { code, data -> results.add(JSONObject(data).put("listenerCode", code)) }
    }

    @After
    fun closeGame() {
        // Runs the lifecycle in Android's order so the activity's pause and stop handlers run
        // before destroy.
        controller.pause().stop().destroy()
        // Undoes both kinds of edit the tests make: one test adds "webviewParams", another removes
        // "dialogParams".
        RoleRoutes.DIALOG_CONFIG.remove("webviewParams")
        // Put back from the snapshot, because one test removes the key entirely.
        RoleRoutes.DIALOG_CONFIG.put("dialogParams", savedConfig.getJSONObject("dialogParams"))
    }

    /** The next result with this code that carries the result JSON. */
    private fun await(code: Int): JSONObject {
        var found: JSONObject? = null
        // Only results carrying "ret" match, so entries with the same code but no "ret" are
        // skipped and left in the list.
        waitUntil {
            found = results.firstOrNull { it.getInt("listenerCode") == code && it.has("ret") }
            found != null
        }
        // Removing the match lets a second await for the same code return the next result;
        // queryProducts awaits 103 twice this way.
        results.remove(found)
        return found!!
    }

    /**
     * Any recorded call to the path counts, including calls made earlier in the same test.
     */
    private fun awaitCall(path: String) = waitUntil { server.calls().any { it.path == path } }

    /** A signed-in user of the server, as the session after a login. */
    private fun signIn(): String {
        // Copies the new server user's id, account and token into the UserInformation singleton,
        // which later SDK calls read as the session.
        val user = server.state().newUser("ANYNOMOUS_TYPE")
        UserInformation.getInstance().userId = user.getString("userId")
        UserInformation.getInstance().loginAccount = user.getString("loginAccount")
        UserInformation.getInstance().loginToken = user.getString("token")
        return user.getString("userId")
    }

    private fun enterServer(roleId: String): String {
        val userId = signIn()
        // Sends the role report that the role-reporting test expects to reach the server when a
        // player enters server s1.
        tools.submitExtraData("""{"dataType":4,"serverId":"s1","roleId":"$roleId","roleName":"Hero","roleLevel":"12","vipLevel":"1","diamonds":"50"}""")
        // The report is sent asynchronously, so the helper waits until the server has stored this
        // role for the user.
        waitUntil { server.state().roles[userId]?.optString("roleId") == roleId }
        return userId
    }

    private fun startedWebView(): Intent? {
        val shadow = shadowOf(activity)
        // Drains the started-activity queue, discarding entries that are not WebViewActivity;
        // returns null once the queue is empty. Intents drained here are gone for later reads.
        while (true) {
            val intent = shadow.nextStartedActivity ?: return null
            if (intent.component?.className == WebViewActivity::class.java.name) return intent
        }
    }

    @Test
    fun setLanguageStoresAndAppliesTheLocaleAndFallsBackToOne() {
        // "3" maps to locale code 3, tag "zh-TW", and Locale.TAIWAN is applied to the
        // application's configuration.
        tools.setLanguage("3")
        assertEquals(3, UserInformation.getInstance().appLocale)
        assertEquals("zh-TW", UserInformation.getInstance().appLanguage)
        assertEquals(Locale.TAIWAN, activity.applicationContext.resources.configuration.locales[0])
        // Input that is not a known code falls back to code 1, "en-US".
        tools.setLanguage("unknown")
        assertEquals(1, UserInformation.getInstance().appLocale)
        assertEquals("en-US", UserInformation.getInstance().appLanguage)
    }

    @Test
    fun queryProductsAnswers103WithPricesAnd102WhenNoIdIsKnown() {
        // Of the two ids only "dq.gem.60" is known, so the 103 reply lists one product, and "msg"
        // echoes the tag.
        tools.queryProducts(1, listOf("dq.gem.60", "dq.unknown"), "tagA")
        val tagged = await(103)
        assertEquals("tagA", tagged.getString("msg"))
        val products = JSONArray(tagged.getJSONObject("data").getString("products"))
        assertEquals(1, products.length())
        assertEquals("$0.99", products.getJSONObject(0).getString("price"))
        // With no tag given, "msg" is "success".
        tools.queryProducts(2, listOf("dq.gem.300"))
        assertEquals("success", await(103).getString("msg"))
        // When none of the ids is known, the reply is 102 with ret 0, still echoing the tag.
        tools.queryProducts(1, listOf("dq.unknown"), "tagB")
        val failed = await(102)
        assertEquals(0, failed.getInt("ret"))
        assertEquals("tagB", failed.getString("msg"))
    }

    @Test
    fun payIsUnpaidAndShowsTheBillingError() {
        // BillingSwitch is unpaid by default, so this purchase ends with code 11, ret 0, an alert
        // dialog, and no purchase left in billing.
        tools.pay("""{"purchaseType":1,"productId":"dq.gem.60","cpOrderId":"cp-1"}""")
        val result = await(11)
        assertEquals(0, result.getInt("ret"))
        assertEquals("the purchase was not paid", result.getJSONObject("data").getString("msg"))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(PlayBilling.queryPurchases().isEmpty())
    }

    @Test
    fun purchaseType2OpensThePaymentPageInsteadOfBilling() {
        // Type 2 goes to WebViewActivity with the PurchaseInfo as a serializable extra. The check
        // for code 11 looks only at the results received so far.
        tools.pay("""{"purchaseType":2,"productId":"dq.gem.60","cpOrderId":"cp-2"}""")
        val info = startedWebView()!!.getSerializableExtra("purchase_info") as PurchaseInfo
        assertEquals("cp-2", info.cpOrderId)
        assertTrue(results.none { it.getInt("listenerCode") == 11 })
    }

    @Test
    fun paidPurchaseIsVerifiedByTheServerThenConsumed() {
        // Reset in finally so the paid state does not leak into later tests.
        BillingSwitch.setPaid(true)
        try {
            tools.pay("""{"purchaseType":1,"productId":"dq.gem.300","cpOrderId":"cp-3"}""")
            val data = await(10).getJSONObject("data")
            assertEquals("cp-3", data.getString("cpOrderId"))
            // The server keys delivered orders by the billing orderId and keeps the game's
            // cpOrderId with each one.
            assertEquals("cp-3", PurchaseRoutes.DELIVERED[data.getString("orderId")]!!.getString("cpOrderId"))
            // The last verification callback call carries apiSecretVersion "2.0".
            assertEquals("2.0", server.calls().last { it.path == "/google_play/callback" }.params["apiSecretVersion"])
            // An empty purchase list shows the verified purchase was consumed.
            assertTrue(PlayBilling.queryPurchases().isEmpty())
        } finally {
            BillingSwitch.setPaid(false)
        }
    }

    @Test
    fun aPaidPurchaseLeftUnfinishedIsDeliveredAtTheNextInit() {
        BillingSwitch.setPaid(true)
        var orderId = ""
        try {
            // Calls billing directly, skipping pay, so the purchase is paid but never verified;
            // the callback keeps its orderId.
            PlayBilling.launchBillingFlow("dq.gem.60", "cp-4") { _, purchase -> orderId = purchase.orderId }
        } finally {
            BillingSwitch.setPaid(false)
        }
        // Restarts the game by hand so the next init finds the pending purchase. @After then
        // closes the new controller.
        closeGame()
        startGame()
        waitUntil { PurchaseRoutes.DELIVERED.containsKey(orderId) }
        waitUntil { PlayBilling.queryPurchases().isEmpty() }
    }

    @Test
    fun plainShareSendsTheChosenAppTitleAndLink() {
        // socialType 2 targets the package asserted below; EXTRA_TEXT joins the title and link
        // with a newline.
        tools.share("""{"socialType":2,"title":"Come play","shareUrl":"http://127.0.0.1/dq"}""")
        assertEquals(1, await(23).getInt("ret"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("jp.naver.line.android", intent.`package`)
        assertEquals("Come play\nhttp://127.0.0.1/dq", intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun awardShareTakesItsContentFromTheServerAndClaimsTheAwardOnce() {
        // An award share needs a role registered on the server first.
        enterServer("r7")
        val json = """{"socialType":0,"awardId":"a1","serverId":"s1","roleId":"r7","roleName":"Hero"}"""
        tools.share(json)
        assertEquals("a1", await(23).getJSONObject("data").getString("awardId"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.facebook.katana", intent.`package`)
        // The shared text comes from the server and ends with the award id and server id, as
        // asserted.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/share/a1?serverId=s1"))
        // Sharing the same award a second time is refused with code 24.
        tools.share(json)
        assertEquals("award already received", await(24).getJSONObject("data").getString("msg"))
    }

    @Test
    fun shareWithBadJsonOrAnUnknownSocialTypeFails24() {
        // Unparseable JSON and socialType 7 both fail with code 24 and ret 0.
        tools.share("not json")
        assertEquals(0, await(24).getInt("ret"))
        tools.share("""{"socialType":7,"title":"t"}""")
        assertEquals(0, await(24).getInt("ret"))
    }

    @Test
    fun enteringAServerReportsTheRoleThenShowsTheDialogAfterItsDelay() {
        // Dialog params win over web view params in the same config.
        RoleRoutes.DIALOG_CONFIG.put("webviewParams", JSONObject().put("url", "http://127.0.0.1:18765/web/notice.html"))
        // The config also holds "webviewParams", so this test checks that the dialog is shown
        // instead of the web view.
        val userId = enterServer("r7")
        assertEquals("s1", server.state().roles[userId]!!.getString("serverId"))
        awaitCall("/sdkDialog/getInfo")
        val main = shadowOf(Looper.getMainLooper())
        // The show is posted with a delay; the wait ends once the main looper's next task is at
        // least 1000 ms ahead of the clock.
        waitUntil { main.nextScheduledTaskTime.toMillis() >= SystemClock.uptimeMillis() + 1000 }
        assertFalse(ShadowDialog.getLatestDialog() is CustomDialog)
        // Moving the clock 1500 ms runs the delayed show, which then reports to showCallback.
        main.idleFor(Duration.ofMillis(1500))
        assertTrue((ShadowDialog.getLatestDialog() as CustomDialog).isShowing)
        awaitCall("/sdkDialog/showCallback")
        assertNull(startedWebView())
    }

    @Test
    fun leavingTheGameBeforeTheDelayShowsNoDialog() {
        enterServer("r8")
        awaitCall("/sdkDialog/getInfo")
        val main = shadowOf(Looper.getMainLooper())
        waitUntil { main.nextScheduledTaskTime.toMillis() >= SystemClock.uptimeMillis() + 1000 }
        // Finishing before the delay passes means the posted show produces no CustomDialog.
        activity.finish()
        main.idleFor(Duration.ofMillis(1500))
        assertFalse(ShadowDialog.getLatestDialog() is CustomDialog)
    }

    @Test
    fun configWithoutDialogParamsOpensTheWebViewWithOnlyTheFlagsSetToOne() {
        // Without dialogParams, the config opens the web view. Only "1" counts as set: "true"
        // leaves backToFinish off, and the missing hide-toolbar flag stays off.
        RoleRoutes.DIALOG_CONFIG.remove("dialogParams")
        RoleRoutes.DIALOG_CONFIG.put("webviewParams", JSONObject().put("url", "http://127.0.0.1:18765/web/notice.html")
            .put("transparent", "1").put("backToFinish", "true").put("needLogin", "0"))
        enterServer("r8")
        var intent: Intent? = null
        waitUntil { intent = startedWebView(); intent != null }
        assertEquals("http://127.0.0.1:18765/web/notice.html", intent!!.getStringExtra("URL"))
        val options = intent!!.getParcelableExtra<WebviewOptions>("WEBVIEW_OPTIONS")!!
        assertTrue(options.isTransparent)
        assertFalse(options.isBackToFinish)
        assertFalse(options.isHideToolbar)
    }

    @Test
    fun accountCreationEventReportsTheNewCharacter() {
        val userId = signIn()
        // Event type 9 with key "account_creation" also registers role r9 on server s2.
        tools.submitExtraData("""{"dataType":9,"eventName":"create","eventKey":"account_creation","eventValue":"1","serverId":"s2","roleId":"r9","roleName":"Mage"}""")
        waitUntil { server.state().roles[userId]?.optString("roleId") == "r9" }
    }

    @Test
    fun extraDataThatDoesNotParseIsDropped() {
        val userId = signIn()
        // Truncated JSON. The test sleeps 200 ms and drains the main looper, then checks that no
        // role reached the server.
        tools.submitExtraData("{\"dataType\":")
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(server.state().roles[userId])
    }

    @Test
    fun buttonListAnswers110WithTheSettingsButtons() {
        // Reply 110 lists the button settings, with "userCenter" set to "1".
        tools.sqSDKGetButtonList()
        assertEquals("1", await(110).getJSONObject("data").getString("userCenter"))
    }

    @Test
    fun adChannelDataReachedTheGameAs106AtInit() {
        // Reads the log captured during setUp's init: a doInit line for result code 106 that
        // carries the ad channel status.
        assertTrue(ShadowLog.getLogsForTag("YqSDK").any {
            it.msg.startsWith("GameActivity -> doInit") && it.msg.contains("\"code\":106") && it.msg.contains("\"af_status\":\"Organic\"")
        })
    }

    @Test
    fun naverViewOpens() {
        tools.sqSDKPresentNaverSDKMainView()
        // The view opens as an alert dialog with the title asserted below.
        assertEquals("Naver community", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun savedRuleTypeDecidesTheRuleChecks() {
        // With nothing saved the rule is 0 and both checks are false; after saving type two, only
        // isRuleTypeTwo holds.
        assertEquals(0, CustomDialogManager.loadRule(activity))
        assertFalse(CustomDialogManager.isRuleTypeOne(activity) || CustomDialogManager.isRuleTypeTwo(activity))
        CustomDialogManager.saveRule(activity, CustomDialogManager.RULE_TYPE_TWO)
        assertTrue(CustomDialogManager.isRuleTypeTwo(activity))
        assertFalse(CustomDialogManager.isRuleTypeOne(activity))
    }
}
