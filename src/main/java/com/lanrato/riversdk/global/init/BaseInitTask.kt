package com.lanrato.riversdk.global.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.GlobalSDKApi

/**
 * 初始化任务基类：GlobalSDKApi 按 priority 从小到大依次执行
 */
abstract class BaseInitTask(
    val name: String,
    protected val context: Context,
    protected val sdkApi: GlobalSDKApi,
    val priority: Int,
    val isMainThread: Boolean
) {

    /**
     * Priority of the thread while this task runs (android.os.Process values).
     */
    var threadPriority: Int = Process.THREAD_PRIORITY_DEFAULT

    abstract fun execute()

    /**
     * A failing task is logged and the next one still runs.
     */
    fun run() {
        LogHelper.d("BaseInitTask", "run $name priority=$priority")
        try {
            Process.setThreadPriority(threadPriority)
            execute()
        } catch (e: Exception) {
            LogHelper.w("BaseInitTask", "$name failed")
            LogHelper.w("BaseInitTask", e)
        }
    }
}
