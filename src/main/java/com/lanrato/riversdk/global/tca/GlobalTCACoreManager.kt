/*
 * Stores, for each trigger type, the latest time, key and value in a private SharedPreferences
 * file, each under a key suffixed with the type number.
 */
package com.lanrato.riversdk.global.tca

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper

/**
 * TCA（触发器-条件-动作）：记录每类触发器最近一次触发的时间与参数，1 为初始化触发
 */
object GlobalTCACoreManager {

    private const val TAG = "GlobalTCACoreManager"
    private const val SP_NAME = "RIVERSDK_TCA_TRIGGERS"

    @JvmStatic
    fun updateTriggers(context: Context, triggerType: Int, triggerKey: String?, triggerValue: String?) {
        LogHelper.d(TAG, "updateTriggers type=$triggerType key=$triggerKey value=$triggerValue")
        // Each call overwrites that type's previous entry, e.g. type 1 writes trigger_time_1,
        // trigger_key_1 and trigger_value_1; apply commits to disk asynchronously.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            .putLong("trigger_time_$triggerType", System.currentTimeMillis())
            .putString("trigger_key_$triggerType", triggerKey)
            .putString("trigger_value_$triggerType", triggerValue)
            .apply()
    }
}
