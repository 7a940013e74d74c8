/*
 * Handles the floating menu's data and actions on behalf of GlobalFloatViewManager and reads the
 * manager's state back through it. Icon position and menu data persist in shared preferences,
 * memory taking precedence over the stored copy when reading menu data. A menu click clears that
 * item's red point both locally and on the server, reports the click, and opens the item's link in
 * a browser or web view. The permission dialog is wrapped as a suspend call so the manager can
 * await the user's choice inside a coroutine.
 */
package com.lanrato.riversdk.global.floatview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SharedPrefsUtils
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.floatview.utils.FloatViewNetRequestUtils
import com.lanrato.riversdk.global.floatview.utils.FloatViewSPUtils
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import com.lanrato.riversdk.floatlistener.FloatViewListener

import kotlin.coroutines.suspendCoroutine

class GlobalFloatViewPresenter : FloatViewListener {

    private val USER_CENTER = "user_center"
    private val spUtils: FloatViewSPUtils = FloatViewSPUtils()

    fun getLastX(context: Context?): Int {
        // Both coordinates default to 0 when nothing has been saved yet.
        return SharedPrefsUtils.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0)
    }

    fun getLastY(context: Context?): Int {
        return SharedPrefsUtils.getInt(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", 0)
    }

    fun setLastPosition(context: Context?, lastX: Int, lastY: Int) {
        // Both coordinates are written in one bundle to the same store and keys that getLastX and
        // getLastY read.
        val data = Bundle(4)
        data.putInt("LAST_X_POSITION", lastX)
        data.putInt("LAST_Y_POSITION", lastY)
        SharedPrefsUtils.putBundle(context, "RIVERSDK_FLOATVIEW_SP_STORAGE", data)
    }

    /**
     * Clears the menu data and its URL but keeps the saved icon position.
     */
    fun clearLocalInfo(context: Context?) {
        spUtils.setFloatViewFunInfo(context, null)
        spUtils.setWebFloatViewUrl(context, "")
    }

    /**
     * The manager's in-memory data wins; shared preferences are read only when it is null.
     */
    fun getLocalFunctionInfo(context: Context?): FunctionInfo? {
        return if (GlobalFloatViewManager.getMFunctionInfo() != null) {
            GlobalFloatViewManager.getMFunctionInfo()
        } else spUtils.getFloatViewFunInfo(context)
    }

    fun setLocalFunctionInfo(context: Context?, functionInfo: FunctionInfo?) {
        // A null argument stores nothing, so older stored data stays in place.
        functionInfo?.let {
            spUtils.setWebFloatViewUrl(context, functionInfo.sdk_url)
            spUtils.setFloatViewFunInfo(context, functionInfo)
        }
    }

    fun reportClick(context: Context?, ext: String, functionName: String, functionType: String) {
        FloatViewNetRequestUtils.reportClick(context, ext, functionName, functionType)
    }

    override fun statisticClick(activity: Activity?, ext: String, functionName: String, functionType: String?) {
        // functionType must be non-null here, since the cast to String throws on null.
        FloatViewNetRequestUtils.reportClick(activity, ext, functionName, functionType as String)
    }

    private fun setUnreadState(activity: Activity?, configId: String) {
        LogHelper.d("GlobalFloatViewPresenter", "setUnreadState activity=" + activity + " configId=" + configId)
        // The logo red point is refreshed locally first, then the server is told the item was
        // read.
        GlobalFloatViewManager.setRedPointState()
        FloatViewNetRequestUtils.setUnreadState(activity, configId)
    }

    private fun updateFunctionInfo(activity: Activity, functionInfo: FunctionInfo) {
        spUtils.setFloatViewFunInfo(activity, functionInfo)
    }

    private fun updateRedPointState(activity: Activity, functionInfo: FunctionInfo, item: MenuFunctionInfo) {
        // Only items marked "1" are changed; the flag is cleared on the shared FunctionInfo
        // object, and the whole object is saved again so the cleared state survives a restart.
        if ("1" == item.HAS_RED_POINT) {
            item.HAS_RED_POINT = "0"
            setUnreadState(activity, item.FUNCTION_CONFIG_ID)
            updateFunctionInfo(activity, functionInfo)
        }
    }

    fun closeUntilNextOpen() {
        GlobalFloatViewManager.closeUntilNextOpen()
    }

    fun isCloseUntilNextOpen(): Boolean {
        return GlobalFloatViewManager.isCloseUntilNextOpen
    }

    override fun getLogoRedPointState(functionInfo: FunctionInfo): Boolean {
        // True when any item has HAS_RED_POINT "1"; a null list gives false.
        return functionInfo.function_lists?.filter {
            "1" == it.HAS_RED_POINT
        }?.isNotEmpty() ?: false
    }

    override fun getFunsList(context: Context?, callback: ResultCallback2<FunctionInfo>) {
    }

    override fun onItemClick(activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo): Boolean {
        val type = menuFunctionInfo.FUNCTION_TYPE
        val openType = menuFunctionInfo.FUNCTION_OPEN
        val functionName = menuFunctionInfo.FUNCTION_NAME
        val url = menuFunctionInfo.FORWARD_LINK

        val bundle = Bundle(4)
        bundle.putString("url", url)
        updateRedPointState(activity, functionInfo, menuFunctionInfo)
        // Every click is reported with ext "1" and the item's type, whatever the open mode.
        statisticClick(activity, "1", functionName, type)

        /** 如果当前浮窗小图表被点击的是玩家中心（user_center），
         * 那么就发送用户中心事件（open） */
        if (USER_CENTER == menuFunctionInfo.FUNCTION_TYPE) {
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }
        // An open mode other than "browser" or "webview" opens nothing, though the red point and
        // report above still happen.
        if (openType == "browser") {
            GlobalWebViewUtil.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        } else if (openType == "webview") {
            GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
        }
        // Always reports the click as handled.
        return true
    }

    override fun onLogoClick(activity: Activity, functionInfo: FunctionInfo?): Boolean {
        // Opens the helper screen whatever functionInfo holds, including null.
        GameHelperActivity.startActivity(activity)
        return true
    }

    suspend fun showApplyPermissionDialogAsSuspend(activity: Activity): Int {
        // The coroutine stays suspended until the listener resumes the continuation; the value it
        // resumes with is the Int returned to the manager.
        return suspendCoroutine { continuation ->
            GlobalApplyPermissionDialog(activity, ApplyPermissionListener(continuation, this, activity)).show()
        }
    }


}
