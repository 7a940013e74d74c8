/*
 * Cleans event parameter maps in place before they are reported. filter walks each top-level
 * value, and for values that are themselves maps it rewrites String entries by key. msg gets a
 * character check with replacement, then a 500-character cap. url loses its query string, and
 * roleName is checked with logging only. Other Strings are replaced only when the event name is in
 * sdkEventTypes. Because the caller's map is mutated, later readers see the cleaned values.
 */
package com.lanrato.riversdk.core.monitor.filters

import android.text.TextUtils
import com.lanrato.riversdk.analytics.EventDataFilter
import com.lanrato.riversdk.common.log.LogHelper
import java.util.regex.Pattern

/**
 * RiverSDK内部的过滤器，用于无效字段的处理
 */
class InvalidValueDataFilter(sdkEventTypes: Set<String>?) : EventDataFilter {
    /**
     * 需要替换特殊字符的事件类型
     */
    private val sdkEventTypes: Set<String>? = sdkEventTypes;

    private val TAG = "InvalidValueDataFilter"
    private val MSG_MAX_LENGTH = 500 //msg的最大长度

    /**
     * 截取url中问号之前的部分
     */
    private fun clipGetRequestUrl(url: String): String {
        var uri = url
        if (!TextUtils.isEmpty(uri)) {
            // 截断问号后参数
            val index = uri.indexOf("?")
            // A '?' at index 0 is not cut, so "?a=1" comes back whole, while "/api/login?id=7"
            // becomes "/api/login".
            uri = if (index > 0) {
                uri.substring(0, index)
            } else {
                return uri
            }
        }
        return uri
    }

    /**
     * 处理msg特殊数据，并截取超长部分
     */
    private fun handleMsg(eventName: String, msg: String): String? {
        //处理特殊数据
        val result: String? = isValidValue(eventName,"msg", msg, true)
        //超出部分截断
        if(!TextUtils.isEmpty(result) && result?.length!! > MSG_MAX_LENGTH){
            // Keeps the first 500 characters, so a 620-character message loses its last 120.
            return result.substring(0, MSG_MAX_LENGTH)
        }
        return result
    }

    /**
     * 字段数据特殊符号的处理（提示，replace为true时替换为空格）
     * 注意：仅支持针对String类型value进行处理
     */
    private fun isValidValue(eventName: String, key: String, value: String, replace: Boolean): String {
        var result: String = value;
        if (!TextUtils.isEmpty(result)) {
            // Matches a double quote, newline, carriage return or tab; find() only checks that at
            // least one is present.
            val matcher = Pattern.compile("\"|\n|\r|\t").matcher(result)
            if (matcher.find()) {
                LogHelper.w(TAG, "请注意上报的{" + key + "}数据有特殊字符，event_name：" + eventName + "， 特殊value：" + value)
                if(replace){
                    // replaceAll resets the matcher and swaps every match for one space, so
                    // "a\tb\nc" becomes "a b c". With replace false the input comes back unchanged
                    // and only the warning is logged.
                    result = matcher.replaceAll(" ")
                    LogHelper.w(TAG, "替换特殊value：" + value + " 为 " + result)
                }
            }
        }
        return result
    }
    /**
     * data 是引用值，修改后在其他地方使用会受影响
     */
    override fun filter(eventName: String?, data: MutableMap<String, Any?>?) {
        if (data == null || eventName == null) {
            return
        }

        for (entry in data.entries) {
            if (entry.value == null) {
                // A null top-level value is stored as an empty string; during the loop only
                // existing keys are reassigned.
                data[entry.key] = ""
            }
            //事件参数（只处理2层结构）
            val value = entry.value
            // Only map values get their entries checked; top-level Strings and deeper nesting are
            // left alone.
            if (value is MutableMap<*, *>) {
                val detail: MutableMap<String, Any?> = value as MutableMap<String, Any?>
                for (item in detail.entries) {
                    // String msg, url and roleName values each have their own rule and skip the
                    // generic String branch below; other values of those keys are left as they are.
                    if(item.key == "msg" && item.value is String){
                        detail[item.key] = handleMsg(eventName, (item.value as String))
                        continue;
                    }
                    if(item.key == "url" && item.value is String){
                        detail[item.key] = clipGetRequestUrl(item.value as String)
                        continue;
                    }
                    //roleName只提示特殊符号，不做替换
                    if(item.key == "roleName" && item.value is String){
                        detail[item.key] = isValidValue(eventName,item.key, (item.value as String), false)
                        continue;
                    }
                    if(item.value is String){
                        // 仅sdkEventTypes中的事件替换特殊符号
                        val allowContainJsonObject = if (sdkEventTypes.isNullOrEmpty()) false else sdkEventTypes.contains(eventName)
                        val validValue = isValidValue(eventName,item.key, (item.value as String), allowContainJsonObject)
                        // The entry is rewritten only when replacement changed the text.
                        if(validValue != item.value){
                            detail[item.key] = validValue
                        }
                        continue;
                    }
                }
            }
        }
    }
}
