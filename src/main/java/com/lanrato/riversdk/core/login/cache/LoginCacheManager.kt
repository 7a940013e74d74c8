package com.lanrato.riversdk.core.login.cache

import android.content.Context
import android.content.SharedPreferences
import com.lanrato.riversdk.core.login.model.UserType

/**
 * The last server login session (user type, user id and login token), kept so that the next auto
 * login of the same type can log in again with it.
 */
object LoginCacheManager {

    private const val SP_NAME = "RIVERSDK_LOGIN_CACHE"
    private var sp: SharedPreferences? = null

    @JvmStatic
    fun initialize(context: Context) {
        sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun save(userType: UserType, userId: String, token: String) {
        sp?.edit()?.putString("userType", userType.toString())?.putString("userId", userId)?.putString("token", token)?.apply()
    }

    /**
     * @return the cached user id and token, or null when none is cached for this type
     */
    @JvmStatic
    fun getSession(userType: UserType): Pair<String, String>? {
        val cache = sp ?: return null
        val userId = cache.getString("userId", "").orEmpty()
        val token = cache.getString("token", "").orEmpty()
        if (cache.getString("userType", null) != userType.toString() || userId.isEmpty() || token.isEmpty()) {
            return null
        }
        return Pair(userId, token)
    }

    @JvmStatic
    fun clear() {
        sp?.edit()?.clear()?.apply()
    }
}
