/*
 * Keeps the float view's menu and the game helper page address in one SharedPreferences file. The
 * menu is stored as Gson JSON text and is parsed back into a FunctionInfo when read.
 */
package com.lanrato.riversdk.global.floatview.utils

import android.content.Context
import android.content.SharedPreferences
import com.lanrato.riversdk.common.utils.GsonProvider
import com.lanrato.riversdk.core.floatview.model.FunctionInfo

/**
 * 浮窗数据的本地存储：菜单数据（Gson JSON）与游戏助手页面地址
 */
class FloatViewSPUtils {

    private val SP_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE"
    private val KEY_FUN_INFO = "FLOAT_VIEW_FUN_INFO"
    private val KEY_WEB_URL = "WEB_FLOAT_VIEW_URL"

    /**
     * info 为 null 时清除已保存的数据
     */
    fun setFloatViewFunInfo(context: Context?, info: FunctionInfo?) {
        // putString with null removes the key, which is how a null info clears the saved menu.
        sp(context)?.edit()?.putString(KEY_FUN_INFO, info?.let { GsonProvider.get().toJson(it) })?.apply()
    }

    fun getFloatViewFunInfo(context: Context?): FunctionInfo? {
        // Returns null when the context is null or nothing has been saved.
        val json = sp(context)?.getString(KEY_FUN_INFO, null) ?: return null
        return GsonProvider.get().fromJson(json, FunctionInfo::class.java)
    }

    fun setWebFloatViewUrl(context: Context?, url: String?) {
        sp(context)?.edit()?.putString(KEY_WEB_URL, url)?.apply()
    }

    fun getWebFloatViewUrl(context: Context?): String? = sp(context)?.getString(KEY_WEB_URL, null)

    private fun sp(context: Context?): SharedPreferences? =
            context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
