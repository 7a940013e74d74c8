/*
 * Robolectric tests of the float menu shown after role entry, and of push: token upload, tapped
 * notifications and the notification-permission dialog. Each test first clears the process-wide
 * GlobalFloatViewManager and then starts a GameActivity. Either enterServer triggers the menu
 * through a role report and waits for the manager to hold the server's function info, or showMenu
 * hands the manager a built reply directly. Views are looked up by resource name through
 * ResourceUtils. The UserInformation, GlobalFloatViewManager and GlobalFirebaseManager singletons
 * carry state across tests, which is why some tests set roleId or the stored token themselves.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrato.riversdk.common.encrypt.Base64Utils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager
import com.lanrato.riversdk.global.firebase.GlobalNoticePermDialog
import com.lanrato.riversdk.global.firebase.UploadFirebaseTokenCallback
import com.selvinex.dq.SDK37Tools
import com.selvinex.sdk.YqSDK
import com.selvinex.stubs.server.GameServer
import com.selvinex.stubs.server.FloatRoutes
import org.cocos2dx.javascript.GameActivity
import org.cocos2dx.javascript.TestWait.waitUntil
import org.cocos2dx.javascript.plugin.YqSdkMgr
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Float view (after role entry) and push (token upload, tapped notification, permission guide).
 */
@RunWith(RobolectricTestRunner::class)
class FloatPushJobsTest {
    /**
     * Each entry is a result's parsed data tagged with "listenerCode"; entries are never removed,
     * so login matches any code 4 result seen so far.
     */
    private val results = CopyOnWriteArrayList<JSONObject>()
    private val server = GameServer.start()
    private val tools get() = SDK37Tools.getInstance()
    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var activity: Activity

    @Before
    fun startGame() {
        // The manager is a process-wide object: drop a view another test left on its activity.
        GlobalFloatViewManager.destroy()
        // Cleared so the start wait sees this activity's start rather than an earlier test's.
        YqSdkMgr.gameStarted = false
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        activity = controller.get()
        waitUntil { YqSdkMgr.gameStarted }
        // Each result is tagged with the code it came with, because the data itself carries no
        // listener code.
        YqSDK.getInstance().setResultListener { code, data -> results.add(JSONObject(data).put("listenerCode", code)) }
    }

    @After
    fun closeGame() {
        // Closing the activity does not clear the float manager; the next startGame does that.
        controller.pause().stop().destroy()
    }

    /** The status the server answers a page's URL with. */
    private fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }

    /**
     * Returns every recorded call to the path, in the order the server recorded them.
     */
    private fun calls(path: String) = server.calls().filter { it.path == path }

    /**
     * Resource ids are looked up by name at run time.
     */
    private fun id(name: String) = ResourceUtils.getResourceId(activity, name)

    /**
     * Null when no view with that id is attached to the activity, which is how the tests check
     * that the float logo is absent.
     */
    private fun view(name: String): View? = activity.findViewById(id(name))

    /**
     * Finds the menu row whose tv_menu_name text equals the name; first throws if no row matches.
     */
    private fun menuItem(name: String): View = (view("ll_float_menu") as ViewGroup).let { menu ->
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { (it.findViewById<TextView>(id("tv_menu_name"))).text == name }
    }

    /**
     * Returns the row's red-point visibility constant, such as View.VISIBLE or View.GONE.
     */
    private fun dot(item: View) = item.findViewById<View>(id("v_menu_red_point")).visibility

    /** A server account as the session after a login; the game then enters a server with a role. */
    private fun enterServer(roleId: String): String {
        // Sets only the user id and token as the session, then sends the role report for server
        // s1.
        val user = server.state().newUser("ANYNOMOUS_TYPE")
        val userId = user.getString("userId")
        UserInformation.getInstance().userId = userId
        UserInformation.getInstance().loginToken = user.getString("token")
        tools.submitExtraData("""{"dataType":4,"serverId":"s1","roleId":"$roleId","roleName":"Hero"}""")
        // The menu appears only after the server's function info arrives, so the helper waits for
        // the manager to hold it.
        waitUntil { GlobalFloatViewManager.getMFunctionInfo() != null }
        return userId
    }

    private fun login() {
        tools.login()
        // Matches any code 4 result in the list, so it returns at once if a code 4 result is
        // already there.
        waitUntil { results.any { it.getInt("listenerCode") == 4 } }
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, and metaState is 0. The coordinates are used as
        // given, relative to the view the event is dispatched to.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun nextStarted(className: String): Intent? {
        val shadow = shadowOf(activity)
        while (true) {
            val intent = shadow.nextStartedActivity ?: return null
            // Matches by component class name or by action, so both activity classes and implicit
            // intents such as ACTION_VIEW can be found; other intents are discarded.
            if (intent.component?.className == className || intent.action == className) return intent
        }
    }

    /** The manager's show on a menu of the given items, each "configId:HAS_RED_POINT". */
    private fun showMenu(sdkState: String, vararg items: String) {
        val list = JSONArray()
        items.forEach {
            // Each item is split on the colon. For "3:true", config "3" is named "n3", links to
            // "/p3", and keeps HAS_RED_POINT as the raw string "true".
            val (id, red) = it.split(":")
            list.put(JSONObject().put("FUNCTION_CONFIG_ID", id).put("FUNCTION_NAME", "n$id").put("FUNCTION_TYPE", "t")
                .put("FUNCTION_OPEN", "webview").put("FORWARD_LINK", "http://127.0.0.1:18765/p$id").put("HAS_RED_POINT", red))
        }
        // The reply's "data" is a JSON string, not a nested object, and "result" is 1 for success.
        val data = JSONObject().put("sdk_state", sdkState).put("function_lists", list)
        GlobalFloatViewManager.saveInfoAndShow(activity, RoleData(), JSONObject().put("result", 1).put("data", data.toString()))
        // Drains the main looper so UI work posted by saveInfoAndShow has run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun roleEntryShowsTheMenuWhoseItemsOpenPagesAndClearTheirRedPoint() {
        val userId = enterServer("r1")
        assertNotNull(view("tv_float_logo"))
        // The logo's red point shows while at least one item has one.
        assertEquals(View.VISIBLE, view("v_float_red_point")!!.visibility)
        val community = menuItem("Community")
        assertEquals(View.VISIBLE, dot(community))
        // Community opens through ACTION_VIEW, and the page it points to answers 200.
        community.performClick()
        assertEquals(200, status(nextStarted(Intent.ACTION_VIEW)!!.dataString!!))
        // The clicked row's dot goes, but the logo's stays, because another item is still marked.
        assertEquals(View.GONE, dot(community))
        assertEquals(View.VISIBLE, view("v_float_red_point")!!.visibility)
        // The click is reported twice: setUnreadState for config 102 and reportClick for type
        // "community".
        waitUntil { calls("/floatView/setUnreadState").any { it.params["configId"] == "102" } }
        waitUntil { calls("/floatView/reportClick").any { it.params["functionType"] == "community" } }
        // The server keeps the read mark for this user.
        val items = JSONObject(FloatRoutes.functionInfoFor(userId).getString("data")).getJSONArray("function_lists")
        assertEquals("0", (0 until items.length()).map { items.getJSONObject(it) }
            .single { it.getString("FUNCTION_CONFIG_ID") == "102" }.getString("HAS_RED_POINT"))
        // User Center opens in WebViewActivity with a userCenter.html URL; once it is read, no
        // item is left marked and the logo's point goes too.
        menuItem("User Center").performClick()
        val userCenter = nextStarted(WebViewActivity::class.java.name)!!.getStringExtra("URL")!!
        assertTrue(userCenter.startsWith("http://127.0.0.1:18765/web/userCenter.html?") && status(userCenter) == 200)
        assertEquals(View.GONE, view("v_float_red_point")!!.visibility)
    }

    @Test
    fun logoOpensTheGameHelperWhichOpensTheSdkUrlPage() {
        enterServer("r2")
        val logo = view("tv_float_logo")!!
        // A down and an up at the same point count as a tap, which starts GameHelperActivity.
        touch(logo, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(logo, MotionEvent.ACTION_UP, 5f, 5f)
        val helperIntent = nextStarted(GameHelperActivity::class.java.name)!!
        // Creating the helper from that intent makes it start WebViewActivity and finish at once;
        // the page's forwardUrl points at helper.html.
        val helper = Robolectric.buildActivity(GameHelperActivity::class.java, helperIntent).create().get()
        assertTrue(helper.isFinishing)
        val page = shadowOf(helper).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val forward = Uri.parse(page.getStringExtra("URL")).getQueryParameter("forwardUrl")!!
        assertTrue(forward.startsWith("http://127.0.0.1:18765/web/helper.html") && status(forward) == 200)
    }

    @Test
    fun pauseHidesResumeShowsLogoutDestroysAndTheDraggedPositionIsKept() {
        enterServer("r3")
        val logo = view("tv_float_logo")!!
        // A 120-by-240 move between down and up counts as a drag, so no helper is started.
        touch(logo, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(logo, MotionEvent.ACTION_MOVE, 130f, 250f)
        touch(logo, MotionEvent.ACTION_UP, 130f, 250f)
        assertNull(nextStarted(GameHelperActivity::class.java.name))
        // The float root is the menu's parent.
        val root = view("ll_float_menu")!!.parent as View
        // Drained after pause so the hide that pause posts has run before the assertion.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, root.visibility)
        controller.resume()
        assertEquals(View.VISIBLE, root.visibility)
        // Logout removes the float views entirely.
        tools.logout()
        assertNull(view("tv_float_logo"))
        // The next role entry shows the menu again (on the next resume) where the player left it.
        enterServer("r3")
        // Entering again shows the menu on the next resume, at (120, 240): the drag delta (130-10,
        // 250-10) kept across the logout.
        controller.pause().resume()
        val again = view("ll_float_menu")!!.parent as View
        assertEquals(120f, again.x, 0.5f)
        assertEquals(240f, again.y, 0.5f)
    }

    @Test
    fun loginUploadsTheNewPushTokenOnce() {
        // A login uploads the push token once for this user.
        login()
        val userId = UserInformation.getInstance().userId
        waitUntil { server.state().users[userId]!!.has("firebaseToken") }
        val upload = calls("/push/uploadToken").single { it.params["userId"] == userId }
        // The project id is sent as asserted; isPushSettingOpened is "1" because notifications are
        // enabled here.
        assertEquals("100000000000", upload.params["firebaseProjectId"])
        assertEquals("1", upload.params["isPushSettingOpened"])
        val token = server.state().users[userId]!!.getString("firebaseToken")
        // The upload carries the Base64 of the raw token the server stored for the user.
        assertEquals(Base64Utils.encode(token.toByteArray()), upload.params["firebaseToken"])
        // The local store ends up holding the same Base64 token, which
        // anUnchangedTokenIsNotUploadedAgain relies on.
        waitUntil { GlobalFirebaseManager.mFirebaseDao.getBase64Token(activity) == upload.params["firebaseToken"] }
    }

    @Test
    fun aTappedNotificationIsReportedAndOpensItsPage() {
        // An intent carrying sendId, url and openType "webview" is treated as a tapped
        // notification: it opens the URL and reports sendId to the push reportClick call.
        controller.newIntent(Intent(activity, GameActivity::class.java).putExtra("sendId", "m-42")
            .putExtra("url", "http://127.0.0.1:18765/web/event.html").putExtra("openType", "webview"))
        assertTrue(nextStarted(WebViewActivity::class.java.name)!!.getStringExtra("URL")!!.contains("event.html"))
        waitUntil { calls("/push/reportClick").any { it.params["sendId"] == "m-42" } }
        // A plain intent is not a notification.
        controller.newIntent(Intent(activity, GameActivity::class.java).putExtra("url", "http://127.0.0.1:18765/x"))
        assertNull(nextStarted(WebViewActivity::class.java.name))
    }

    @Test
    fun permissionGuideAfterLoginOpensSettingsOnConfirmAndDoesNothingOnClose() {
        val nm = activity.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications are turned off so that login shows the permission dialog.
        shadowOf(nm).setNotificationsEnabled(false)
        login()
        waitUntil { ShadowDialog.getShownDialogs().any { it is GlobalNoticePermDialog } }
        val dialog = ShadowDialog.getShownDialogs().first { it is GlobalNoticePermDialog }
        // Confirming closes the dialog and opens the app's notification settings.
        dialog.findViewById<View>(id("btn_commit")).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(Settings.ACTION_APP_NOTIFICATION_SETTINGS)!!.action)

        // Shown again through the presenter; closing it with the close button starts no activity.
        GlobalFirebaseManager.presenter.showPermissionDialog(activity)
        val second = ShadowDialog.getLatestDialog()
        second.findViewById<View>(id("iv_close_btn")).performClick()
        assertFalse(second.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun floatViewShowsOnlyWhenEnabledWithItems() {
        UserInformation.getInstance().roleId = "r1"
        // sdk_state "0" shows nothing even with items; "1" with no items shows nothing either.
        showMenu("0", "1:1")
        assertNull(view("tv_float_logo"))
        showMenu("1")
        assertNull(view("tv_float_logo"))
        // A failed reply keeps what is held.
        GlobalFloatViewManager.saveInfoAndShow(activity, RoleData(), JSONObject().put("result", 0).put("data", "{}"))
        assertNull(view("tv_float_logo"))
        // An empty roleId blocks the menu; only state "1", at least one item, and a role together
        // show the logo.
        UserInformation.getInstance().roleId = ""
        showMenu("1", "1:0")
        assertNull(view("tv_float_logo"))
        UserInformation.getInstance().roleId = "r1"
        showMenu("1", "1:0")
        assertNotNull(view("tv_float_logo"))
    }

    @Test
    fun redPointsShowOnlyForOne() {
        UserInformation.getInstance().roleId = "r1"
        // Only the value "1" marks an item: "0" and "true" both leave the dot hidden, and one
        // marked item is enough for the logo's point.
        showMenu("1", "1:1", "2:0", "3:true")
        assertEquals(View.VISIBLE, dot(menuItem("n1")))
        assertEquals(View.GONE, dot(menuItem("n2")))
        assertEquals(View.GONE, dot(menuItem("n3")))
        assertEquals(View.VISIBLE, view("v_float_red_point")!!.visibility)
        // After a reset, a list with no item set to "1" leaves the logo's point hidden.
        GlobalFloatViewManager.destroy()
        GlobalFloatViewManager.init(activity)
        showMenu("1", "2:0", "3:true")
        assertEquals(View.GONE, view("v_float_red_point")!!.visibility)
    }

    @Test
    fun anUnchangedTokenIsNotUploadedAgain() {
        val user = server.state().newUser("ANYNOMOUS_TYPE")
        UserInformation.getInstance().userId = user.getString("userId")
        // Stores the Base64 of "tok-A" as the last uploaded token.
        GlobalFirebaseManager.mFirebaseDao.setBase64Token(activity, Base64Utils.encode("tok-A".toByteArray()))
        // "tok-A" matches the stored token, so no upload happens; "tok-B" differs and is uploaded.
        UploadFirebaseTokenCallback(activity).onSuccess("tok-A")
        UploadFirebaseTokenCallback(activity).onSuccess("tok-B")
        // Waits on the JSON object that newUser returned, which gains the "firebaseToken" field
        // after the upload; exactly one upload is counted for the user.
        waitUntil { user.optString("firebaseToken") == "tok-B" }
        assertEquals(1, calls("/push/uploadToken").count { it.params["userId"] == user.getString("userId") })
    }

    @Test
    fun noticeDialogWidensOnlyForATitleLongerThanItsContent() {
        // Builds and shows the dialog with the given title, then returns the width of its content
        // area.
        fun contentWidth(title: String): Int {
            val params = NoticePermissionDialog.NoticeDialogParams()
            params.title = title
            val dialog = GlobalNoticePermDialog(activity, params)
            dialog.show()
            return dialog.findViewById<RelativeLayout>(id("rl_content")).layoutParams.width
        }
        // A short title keeps the base width from the g1_dp_205 dimension.
        val base = activity.resources.getDimensionPixelSize(ResourceUtils.getDimenId(activity, "g1_dp_205"))
        assertEquals(base, contentWidth("Short"))
        val long = "Notifications are off ".repeat(12)
        val paint = android.graphics.Paint()
        paint.textSize = activity.resources.getDimensionPixelSize(ResourceUtils.getDimenId(activity, "g1_sp_18")).toFloat()
        val density = activity.resources.displayMetrics.density
        // A title wider than the content sets the width to the title's measured width at g1_sp_18,
        // plus 5 dp rounded to pixels; at density 2 that adds (int)(10 + 0.5) = 10 px.
        assertEquals(paint.measureText(long).toInt() + (5 * density + 0.5f).toInt(), contentWidth(long))
    }
}
