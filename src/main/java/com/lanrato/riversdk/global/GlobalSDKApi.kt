/*
 * Starts the global SDK. On the calling thread it sets the SDK locale, installs the custom dialog
 * action and sets up the float view manager, then hands the init tasks to a worker thread. After
 * the tasks are dispatched, user information is initialized and initData collects the game,
 * package, version, device and language fields for the callback. initWebInterceptor is separate
 * and builds a web cache interceptor by reflection.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.customdialog.CustomDialogManager
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.global.customdialog.GlobalCustomDialogAction
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager
import com.lanrato.riversdk.global.init.OtherInitTask
import com.lanrato.riversdk.global.init.PlayGamesAuthTask
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.purchase.GlobalPurchaseBusiness
import com.lanrato.riversdk.global.utils.LanguageUtils

/**
 * 海外版 SDK：初始化任务、支付业务与网页预加载拦截
 */
class GlobalSDKApi {

    companion object {
        private const val TAG = "GlobalSDKApi"
    }

    val purchaseBusiness = GlobalPurchaseBusiness()

    /**
     * Bound to the main looper, so the callback and the main-thread tasks run on the UI thread
     * whatever thread init is called from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the init tasks in priority order on a worker thread, then reports status 1 with the
     * init data on the main thread.
     */
    fun init(activity: Activity, callback: SDKCallback) {
        val context = activity.applicationContext
        LanguageUtils.initSDKLocale(context)
        CustomDialogManager.getInstance().setActionHandler(GlobalCustomDialogAction())
        GlobalFloatViewManager.init(context)
        // sortedBy is stable, so tasks with equal priority keep the order in which they are listed
        // here.
        val tasks = listOf(OtherInitTask(context, this), PlayGamesAuthTask(activity, this)).sortedBy { it.priority }
        Thread({
            for (task in tasks) {
                // A main-thread task is only posted; the loop goes on to the next task without
                // waiting for it to run.
                if (task.isMainThread) mainHandler.post { task.run() } else task.run()
            }
            // After the cloud settings are kept, so local defaults fill only what they left empty.
            GlobalUserInformation.init(context)
            val data = initData(context)
            LogHelper.i(TAG, "init finished $data")
            mainHandler.post { callback.onResult(1, data) }
        }, "RiverSDK-init").start()
    }

    fun initWebInterceptor(context: Context, key: String, clazz: Class<out WebViewCacheInterceptor>) {
        LogHelper.d(TAG, "initWebInterceptor key=$key class=${clazz.name}")
        val config = WebViewCacheInterceptor.Config(context.applicationContext, key)
        // The class must declare a public constructor that takes a Config, or getConstructor
        // throws NoSuchMethodException; init() is then called on the new instance.
        clazz.getConstructor(WebViewCacheInterceptor.Config::class.java).newInstance(config).init()
    }

    /**
     * Every value is read at call time from the SDK config and singletons; "language" is the app
     * language held by UserInformation.
     */
    private fun initData(context: Context): MutableMap<String, String> {
        val configManager = ConfigManager.getInstance()
        val sdkConfig = configManager.getSdkConfig()
        val data = HashMap<String, String>()
        data["gameId"] = sdkConfig.getStringData("PRODUCTID")
        data["gameCode"] = sdkConfig.getStringData("GAMECODE")
        data["packageName"] = context.packageName
        data["sdkVersion"] = configManager.getSdkVersionName()
        data["deviceId"] = configManager.getDeviceID()
        data["language"] = UserInformation.getInstance().appLanguage
        return data
    }
}
