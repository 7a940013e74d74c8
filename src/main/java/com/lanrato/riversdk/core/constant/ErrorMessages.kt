package com.lanrato.riversdk.core.constant

/**
 * Guide texts by error code.
 */
object ErrorMessages {
    @JvmField
    val messages: MutableMap<Int, String> = HashMap()
}
