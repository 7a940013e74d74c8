/*
 * Stores login-related flags and the user's bind details in one SharedPreferences file.
 * updateUserBindInfo flattens the bind info into three keys per platform, named from its stored
 * code: IS_BIND_<code>, <code>_NAME and <code>_ACCOUNT. It also writes IS_BIND_THIRD and the
 * display name, and the typed getters read these keys back. Bind flags are the strings "1" and
 * "0". The getters fall back to defaults such as "0", "", false, 0 or null when nothing is stored,
 * and a null context makes every write do nothing.
 */
package com.lanrato.riversdk.global.login.dao

import android.content.Context
import android.content.SharedPreferences
import com.lanrato.riversdk.core.login.model.UserType
import org.json.JSONObject

/**
 * Login, bind and privacy state kept in SharedPreferences.
 *
 * The bind info comes from the "data" of a login, bind or unbind reply: `binds` maps a platform
 * (a UserType name, or "EMAIL") to the third-party id, or to {"name", "account"}; `displayName`
 * is the account's shown name. Each update replaces the whole stored bind info.
 */
object GlobalLoginDao {

    private const val SP_NAME = "RIVERSDK_GLOBAL_LOGIN"
    private const val KEY_USER_TYPE = "USER_TYPE"
    private const val KEY_AUTO_LOGIN_V2 = "AUTO_LOGIN_V2"
    private const val KEY_PRIVACY_RULE = "SHOW_PRIVACY_RULE"
    private const val KEY_AGREEMENT = "AGREEMENT_STATE"
    private const val KEY_AGE_DIALOG = "SHOW_AGE_CLASSIFICATION_DIALOG"
    private const val KEY_DISPLAY_NAME = "DISPLAY_NAME"
    private const val KEY_DMM_ID = "DMM_GAMES_ID"
    private const val KEY_DMM_SIGNATURE = "DMM_GAMES_ID_SIGNATURE"

    /** Stored code of each platform whose bind state is kept. */
    private val PLATFORMS = linkedMapOf(
        UserType.GOOGLE_TYPE.name to "GP",
        UserType.FACEBOOK_TYPE.name to "FB",
        UserType.TWITTER_TYPE.name to "TW",
        UserType.LINE_TYPE.name to "LINE",
        UserType.NAVER_TYPE.name to "NAVER",
        UserType.HUAWEI_TYPE.name to "HW",
        UserType.VK_TYPE.name to "VK",
        UserType.GOOGLE_GAME_TYPE.name to "PGS",
        "EMAIL" to "EMAIL"
    )

    /**
     * Goes through the application context, so any context opens the same file.
     */
    private fun sp(context: Context?): SharedPreferences? =
        context?.applicationContext?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * The default covers both a null context and a missing key.
     */
    private fun getString(context: Context?, key: String, def: String): String =
        sp(context)?.getString(key, def) ?: def

    private fun putString(context: Context?, key: String, value: String) {
        sp(context)?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Example: data {"binds": {"GOOGLE_TYPE": "123", "EMAIL": {"name": "a", "account": "a@b"}},
     * "displayName": "d"} writes IS_BIND_GP "1" with GP_NAME and GP_ACCOUNT "123", and
     * IS_BIND_EMAIL "1" with EMAIL_NAME "a" and EMAIL_ACCOUNT "a@b". Every other platform gets "0"
     * and empty names, and the call also writes IS_BIND_THIRD "1" and DISPLAY_NAME "d". A null
     * data, or one without binds, sets every platform to "0".
     */
    @JvmStatic
    fun updateUserBindInfo(context: Context?, userType: UserType, data: JSONObject?) {
        // All the writes go into this one editor and are applied together at the end, so the bind
        // keys change in a single apply.
        val editor = sp(context)?.edit() ?: return
        val binds = data?.optJSONObject("binds")
        var bindThird = false
        for ((platform, code) in PLATFORMS) {
            // detail is set when the platform maps to an object. id is the value read as a string,
            // and it is empty when the platform is missing.
            val detail = binds?.optJSONObject(platform)
            val id = binds?.optString(platform).orEmpty()
            val bound = detail != null || id.isNotEmpty()
            // With an object, a missing name or account becomes "", because optString returns ""
            // for an absent field. With a plain id, that id fills both name and account.
            val name = detail?.optString("name") ?: id
            val account = detail?.optString("account") ?: id
            editor.putString("IS_BIND_$code", if (bound) "1" else "0")
                .putString("${code}_NAME", name)
                .putString("${code}_ACCOUNT", account)
            // EMAIL sets its own flag but not IS_BIND_THIRD, which becomes "1" when any other
            // platform is bound.
            if (bound && code != "EMAIL") {
                bindThird = true
            }
        }
        // displayName is "" when data is null or has no displayName.
        editor.putString("IS_BIND_THIRD", if (bindThird) "1" else "0")
            .putString(KEY_DISPLAY_NAME, data?.optString("displayName").orEmpty())
            .apply()
    }

    /**
     * Returns null until setUserType has been called.
     */
    @JvmStatic
    fun getUserType(context: Context): String? = sp(context)?.getString(KEY_USER_TYPE, null)

    /**
     * Stores the enum's toString(), which getUserType returns as a plain string.
     */
    @JvmStatic
    fun setUserType(context: Context, userType: UserType) = putString(context, KEY_USER_TYPE, userType.toString())

    /** Whether the next auto login may use the server's cached session. */
    @JvmStatic
    fun getAutoLoginV2(context: Context): Boolean = sp(context)?.getBoolean(KEY_AUTO_LOGIN_V2, false) ?: false

    @JvmStatic
    fun setAutoLoginV2(context: Context, enable: Boolean) {
        sp(context)?.edit()?.putBoolean(KEY_AUTO_LOGIN_V2, enable)?.apply()
    }

    /**
     * The bind getters return "1" or "0" as strings, and "0" until updateUserBindInfo has run.
     */
    @JvmStatic
    fun isBindGooglePlay(context: Context?): String = getString(context, "IS_BIND_GP", "0")

    @JvmStatic
    fun isBindFacebook(context: Context?): String = getString(context, "IS_BIND_FB", "0")

    @JvmStatic
    fun isBindTwitter(context: Context?): String = getString(context, "IS_BIND_TW", "0")

    @JvmStatic
    fun isBindLine(context: Context?): String = getString(context, "IS_BIND_LINE", "0")

    @JvmStatic
    fun isBindNaver(context: Context?): String = getString(context, "IS_BIND_NAVER", "0")

    @JvmStatic
    fun isBindHuawei(context: Context?): String = getString(context, "IS_BIND_HW", "0")

    @JvmStatic
    fun isBindVK(context: Context?): String = getString(context, "IS_BIND_VK", "0")

    @JvmStatic
    fun isBindPGS(context: Context?): String = getString(context, "IS_BIND_PGS", "0")

    @JvmStatic
    fun isBindEmail(context: Context?): String = getString(context, "IS_BIND_EMAIL", "0")

    @JvmStatic
    fun isBindThird(context: Context?): String = getString(context, "IS_BIND_THIRD", "0")

    /**
     * The name and account getters return "" when no bind info has been stored.
     */
    @JvmStatic
    fun getGPName(context: Context?): String = getString(context, "GP_NAME", "")

    @JvmStatic
    fun getFBName(context: Context?): String = getString(context, "FB_NAME", "")

    @JvmStatic
    fun getTWName(context: Context?): String = getString(context, "TW_NAME", "")

    @JvmStatic
    fun getLineName(context: Context?): String = getString(context, "LINE_NAME", "")

    @JvmStatic
    fun getNaverName(context: Context?): String = getString(context, "NAVER_NAME", "")

    @JvmStatic
    fun getHuaweiName(context: Context?): String = getString(context, "HW_NAME", "")

    @JvmStatic
    fun getVKName(context: Context?): String = getString(context, "VK_NAME", "")

    @JvmStatic
    fun getEmailName(context: Context?): String = getString(context, "EMAIL_NAME", "")

    @JvmStatic
    fun getGPAccount(context: Context?): String = getString(context, "GP_ACCOUNT", "")

    @JvmStatic
    fun getFBAccount(context: Context?): String = getString(context, "FB_ACCOUNT", "")

    @JvmStatic
    fun getTWAccount(context: Context?): String = getString(context, "TW_ACCOUNT", "")

    @JvmStatic
    fun getLineAccount(context: Context?): String = getString(context, "LINE_ACCOUNT", "")

    @JvmStatic
    fun getNaverAccount(context: Context?): String = getString(context, "NAVER_ACCOUNT", "")

    @JvmStatic
    fun getHuaweiAccount(context: Context?): String = getString(context, "HW_ACCOUNT", "")

    @JvmStatic
    fun getVKAccount(context: Context?): String = getString(context, "VK_ACCOUNT", "")

    @JvmStatic
    fun getDisplayName(context: Context?): String = getString(context, KEY_DISPLAY_NAME, "")

    /**
     * The DMM id and signature are written only by setDMMLoginInfo; updateUserBindInfo leaves them
     * as they are.
     */
    @JvmStatic
    fun getDMMGamesId(context: Context?): String = getString(context, KEY_DMM_ID, "")

    @JvmStatic
    fun getDMMGamesIdSignature(context: Context?): String = getString(context, KEY_DMM_SIGNATURE, "")

    @JvmStatic
    fun setDMMLoginInfo(context: Context?, dmmGamesId: String, dmmGamesIdSignature: String) {
        // Both values go in one edit, so they are stored together.
        sp(context)?.edit()?.putString(KEY_DMM_ID, dmmGamesId)?.putString(KEY_DMM_SIGNATURE, dmmGamesIdSignature)?.apply()
    }

    /** The privacy dialog rule from the server settings; 0 shows none. */
    @JvmStatic
    fun getShowPrivacyRule(context: Context): Int = sp(context)?.getInt(KEY_PRIVACY_RULE, 0) ?: 0

    @JvmStatic
    fun setShowPrivacyRule(context: Context, rule: Int) {
        sp(context)?.edit()?.putInt(KEY_PRIVACY_RULE, rule)?.apply()
    }

    /**
     * Returns false until setAgreementState stores true.
     */
    @JvmStatic
    fun getAgreementState(context: Context): Boolean = sp(context)?.getBoolean(KEY_AGREEMENT, false) ?: false

    @JvmStatic
    fun setAgreementState(context: Context, agreed: Boolean) {
        sp(context)?.edit()?.putBoolean(KEY_AGREEMENT, agreed)?.apply()
    }

    /** True until state 2 ("chosen, don't show again") is stored. */
    @JvmStatic
    fun getShowAgeClassificationDialog(context: Context): Boolean =
        (sp(context)?.getInt(KEY_AGE_DIALOG, 0) ?: 0) != 2

    /**
     * Only 2 hides the dialog; 0, 1 or any other stored value keeps it showing.
     */
    @JvmStatic
    fun setShowAgeClassificationDialog(context: Context, state: Int) {
        sp(context)?.edit()?.putInt(KEY_AGE_DIALOG, state)?.apply()
    }
}
