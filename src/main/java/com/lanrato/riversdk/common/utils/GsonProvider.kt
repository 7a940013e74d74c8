package com.lanrato.riversdk.common.utils

import com.google.gson.Gson

/**
 * The one shared Gson instance.
 */
object GsonProvider {

    @JvmStatic
    val gson: Gson = Gson()

    @JvmStatic
    fun get(): Gson = gson
}
