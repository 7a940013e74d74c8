/*
 * Controls one floating-menu icon for the game and is reachable from anywhere in the process. init
 * reads the on/off switch from config and loads any stored menu data. saveInfoAndShow accepts
 * fresh menu data from the game, stores it in memory and shared preferences, then calls show,
 * which builds the view on the UI thread when a role id is set and the isShow conditions pass. A
 * logout or account-switch event calls destroy, which wipes the view, the data and the stored
 * copy, so the next show must run init again.
 */
package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.GsonProvider
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView
import com.lanrato.riversdk.floatwindow.BaseFloatViewManager
import com.lanrato.riversdk.floatwindow.SdkWindowManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 浮窗开关控制类
 */
object GlobalFloatViewManager : BaseFloatViewManager() {

    const val TAG = "FloatViewManager"

    private var mIsInit = false
    private var mIsShowFloatView = true
    private var isShowed = false
    /**
     * 当前浮窗的状态及函数数据结构
     */
    private var mFunctionInfo: FunctionInfo? = null

    /**
     * 当前显示的悬浮窗
     */
    private var mFloatView: GlobalFloatView? = null

    private val mPresenter = GlobalFloatViewPresenter()

    /**
     * 是否 当前开启的浮窗 是已经关闭直到下次打开游戏 状态
     */
    private var mCloseUntilNextOpen = false

    /**
     * Read-only view of the session-wide close flag; destroy does not reset it, so a closed icon
     * stays hidden across logout and re-login.
     */
    val isCloseUntilNextOpen get() = mCloseUntilNextOpen

    // 当前窗口管理类
    private lateinit var mSdkWindowManager: SdkWindowManager

    /**
     * Runs on first access to the object, so both subscriptions exist from then on and are
     * registered only once.
     */
    init {
        RiverEventBus.subscribe(LoginSubscriber("LOGOUT"))
        RiverEventBus.subscribe(LoginSubscriber("SWITCH_ACCOUNT"))
    }

    /**
     * The same class serves both events; the event type passed in picks which bus messages reach
     * onReceive.
     */
    class LoginSubscriber(eventType: Any) : ISubscriber<SDKEvent>(
            type = eventType
    ) {

        override fun onReceive(t: SDKEvent) {
            // Any matching event tears down the whole manager, not just the view.
            destroy()
        }

    }

    /**
     * 初始化悬浮窗
     */
    override fun init(context: Context) {
        LogHelper.d("GlobalFloatViewManager", "init context=" + context)

        // Uses the application context so the window manager does not keep a reference to a
        // possibly short-lived activity.
        mSdkWindowManager = SdkWindowManager(context.getApplicationContext())
        mIsShowFloatView = ConfigManager.getInstance().getConfig().getBoolData("RiverSDK.ShowFloatView", true)
        // Returns the in-memory value if one is already set, otherwise the copy kept in shared
        // preferences, which may be null.
        mFunctionInfo = mPresenter.getLocalFunctionInfo(context)

        mIsInit = true
    }

    /**
     * 保存游戏请求回来的函数数据，并将其保存在内存与Sp中
     *
     * @param activity     activity
     * @param jsonFunctionInfo jsonFunctionInfo 游戏传入的浮窗数据
     */
    fun saveInfoAndShow(activity: Activity, roleData: RoleData?, jsonFunctionInfo: JSONObject?) {
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=" + activity
                + " roleData=" + roleData
                + " jsonFunctionInfo=" + jsonFunctionInfo)
        // Missing role data or JSON makes the call do nothing at all, with no log.
        if (jsonFunctionInfo != null && roleData != null) {
            try {
                val result = jsonFunctionInfo.optInt("result")
                val msg = jsonFunctionInfo.optString("msg")
                val code = jsonFunctionInfo.optInt("code")
                // Only a result of 1 is treated as success; the "data" field is itself a JSON
                // string that Gson parses into a FunctionInfo.
                if (result == 1) {
                    val jsonData = jsonFunctionInfo.optString("data")
                    mFunctionInfo = GsonProvider.get().fromJson(jsonData, FunctionInfo::class.java)
                    mPresenter.setLocalFunctionInfo(activity, mFunctionInfo)
                    mRoleData = roleData
                    show(activity)
                } else {
                    LogHelper.d(TAG, "saveInfoAndShow code=" + code + " msg=" + msg)
                }
            } catch (e: Exception) {
                LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!")
            }

        }
    }

    override fun show(activity: Activity?) {
        LogHelper.d("GlobalFloatViewManager", "show activity=$activity")
        if (StringUtils.isNotEmpty(UserInformation.getInstance().roleId)
                && ActivityUtils.isActivityAlive(activity)) {
            // When not yet initialized this call runs only init; the icon appears on a later show
            // call.
            if (!mIsInit) {
                init(activity as Activity)
            } else {
                showFloatView(activity as Activity)
            }
        }
    }

    fun setMFunctionInfo(functionInfo: FunctionInfo?) {
        mFunctionInfo = functionInfo
    }

    fun getMFunctionInfo(): FunctionInfo? = mFunctionInfo

    /**
     * 隐藏悬浮窗
     */
    override fun hide(activity: Activity?) {
        LogHelper.i(TAG, "hide")
        if (ActivityUtils.isActivityAlive(activity)) {
            // View changes must run on the UI thread; a null or dead activity is ignored.
            activity!!.runOnUiThread { mFloatView?.hide() }
        }
    }

    /**
     * 销毁 FloatViewManager 并清空相关数据
     */
    override fun destroy() {
        LogHelper.d("GlobalFloatViewManager", "destroy")
        // The view is destroyed before the reference is dropped, so its window is released;
        // isShowed and mCloseUntilNextOpen are left as they are.
        mFloatView?.let { it.destroy() }
        mRoleData = null
        mFloatView = null
        mFunctionInfo = null
        mIsInit = false
        mPresenter.clearLocalInfo(RiverSDKApplicationProxy.getContext())
    }

    /**
     * 浮窗小图标显示状态逻辑
     */
    private val isShow: Boolean
        get() = mIsShowFloatView && !mCloseUntilNextOpen
                && "0" != mFunctionInfo?.sdk_state ?: "0"
                && 0 != mFunctionInfo?.function_lists?.size ?: 0

    /**
     * 创建悬浮窗并显示在界面上
     */
    private fun showFloatView(activity: Activity) {
        // isShow is false when the config switch is off, the user closed the icon, sdk_state is
        // "0" or null, or the function list is empty or null.
        if (isShow) {
            activity.runOnUiThread {
                createFloatView(activity)
                mFloatView?.show()
                // isShowed is never cleared, so the show event is reported once for the life of
                // this object.
                if (!isShowed) {
                    mPresenter.statisticClick(activity, "1", "\u663e\u793a\u6d6e\u5c42", "show_window")
                    isShowed = true
                }
            }
        }
    }

    /**
     * 基于构造的数据构造悬浮窗
     */
    private fun createFloatView(activity: Activity) {
        // An existing view is reused, so new menu data passed to saveInfoAndShow does not rebuild
        // it, and it stays bound to the activity it was first made with.
        if (mFloatView == null && mFunctionInfo != null) {
            mFloatView = GlobalFloatView(activity, mFunctionInfo!!)
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
        }
    }

    fun closeUntilNextOpen() {
        mCloseUntilNextOpen = true
    }

    /**
     * 更新FloatViewLogo右上方的小红点状态
     */
    fun setRedPointState() {
        // Does nothing when no view exists.
        mFloatView?.setLogoRedPointState()
    }

    internal var isApplying: Boolean = false // 是否正在申请权限

    /**
     * 展示权限申请弹窗
     *
     * @param activity  activity
     */
    private fun showApplyPermissionDialog(activity: Activity) {
        // 在主线程展示权限申请弹窗
        GlobalScope.launch(Dispatchers.Main) {
            // 1 means the user agreed and starts the system permission request; -1 means cancel;
            // any other value leaves isApplying unchanged.
            when (mPresenter.showApplyPermissionDialogAsSuspend(activity)) {
                // 同意申请权限
                1 -> {
                    isApplying = false
                    mSdkWindowManager.requestPermission(activity)
                }
                // 取消
                -1 -> {
                    isApplying = false
                }
            }
        }
    }

}
