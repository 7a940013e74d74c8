/*
 * Holds one process-wide flag that is false until init sets it, and only init can change it.
 */
package com.lanrato.riversdk.core.util

/**
 * 错误弹框开关：配置 ShowBillingErrorDialog 为 "0" 时关闭计费错误弹框
 */
object ErrorDialogSwitch {

    @JvmStatic
    var isClosed: Boolean = false
        private set

    @JvmStatic
    fun init(closed: Boolean) {
        isClosed = closed
    }
}
