/*
 * Drives the global login for the host: auto login and the login view first run the privacy and
 * age chain, and only a pass leads to the login, whose result returns to the host's SDKCallback.
 * The login implementation is chosen on each call from the publish platform metadata. Logout and
 * account switch share clearSession, which wipes the session before their event is posted.
 * Activity results go to the platform sign-in that BaseLoginImpl keeps pending.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.auth.RiverAuthHandler
import com.lanrato.riversdk.core.callback.CallbackHelper
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.RiverDialogBuilder
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.DMMLoginImpl
import com.lanrato.riversdk.global.login.manager.impl.DirectLoginImpl
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.privacy.AgePrivacyProcesser
import com.lanrato.riversdk.global.privacy.GamePrivacyProcesser
import com.lanrato.riversdk.process.BaseProcesser
import com.lanrato.riversdk.process.ProcessEvent

/**
 * The global login entry points: auto login and the login view behind the privacy and age gates,
 * logout and account switch, and the login error dialog.
 */
object GlobalLoginManager {

    private const val TAG = "GlobalLoginManager"

    /** Status of a login the player cancelled. */
    private const val LOGIN_CANCELLED = 10001

    /**
     * DMMLoginImpl where the publish platform is DMM, DirectLoginImpl everywhere else.
     */
    private fun loginImpl(): BaseLoginImpl {
        // A new implementation is built on every call; the match ignores case, so "dmm" also
        // selects DMM, and a missing value falls to DirectLoginImpl.
        val platform = ConfigManager.getInstance().getMetaData().getStringData("RiverSDK.PublishPlatform")
        return if ("DMM".equals(platform, true)) DMMLoginImpl() else DirectLoginImpl()
    }

    /**
     * The callback is registered as the LOGIN callback before the chain runs, and the auto login
     * starts only when the chain at trigger position 1 ends with code 0.
     */
    @JvmStatic
    fun autoLogin(activity: Activity, callback: SDKCallback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackType.LOGIN, callback)
        runChain(activity, 1, callback) { loginImpl().autoLogin(activity, loginResult(callback)) }
    }

    @JvmStatic
    fun presentLoginView(activity: Activity, callback: SDKCallback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackType.LOGIN, callback)
        runChain(activity, 1, callback) { showLoginView(activity, callback) }
    }

    /**
     * A user id alone is not enough; the login token must also be non-empty.
     */
    @JvmStatic
    fun hasLogin(): Boolean {
        val user = UserInformation.getInstance()
        return StringUtils.isNotEmpty(user.userId) && StringUtils.isNotEmpty(user.loginToken)
    }

    @JvmStatic
    fun logout(activity: Activity, callback: SDKCallback) {
        // The session is cleared before the LOGOUT event is posted, and the callback then gets
        // status 1 with an empty map.
        clearSession(activity)
        RiverEventBus.post(SDKEvent("LOGOUT"))
        callback.onResult(1, HashMap())
    }

    /**
     * Ends the session; a logout is reported at once with isLogout "1", a switch when the player
     * has logged in again from the login view, with isLogout "0".
     */
    @JvmStatic
    fun switchAccount(activity: Activity, isLogout: Boolean) {
        clearSession(activity)
        RiverEventBus.post(SDKEvent("SWITCH_ACCOUNT"))
        // The session is cleared and the event posted even when no SWITCH_ACCOUNT callback is
        // registered; only the report is skipped then.
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH_ACCOUNT) ?: return
        if (isLogout) {
            switchCallback.onResult(1, hashMapOf("isLogout" to "1"))
            return
        }
        showLoginView(activity, object : SDKCallback() {
            override fun onResult(statusCode: Int, dataMap: MutableMap<String, String>) {
                // On success the map is the HashMap copy made by loginResult, so the extra key can
                // be added.
                dataMap["isLogout"] = "0"
                switchCallback.onResult(statusCode, dataMap)
            }
        })
    }

    /**
     * Runs the privacy step, then the age step; onPassed runs when both let the player through.
     */
    /** The host activity's results reach the platform sign-in of a login under way. */
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        RiverAuthHandler.getInstance().handleActivityResult(activity, requestCode, resultCode, data, BaseLoginImpl.pendingAuth)
    }

    @JvmStatic
    fun runPrivacyChain(activity: Activity, triggerPosition: Int, onPassed: Runnable) {
        // The same chain as the login entry points, but with no SDKCallback; onPassed runs only
        // for code 0.
        runChain(activity, triggerPosition, null) { onPassed.run() }
    }

    /**
     * The game privacy step wraps the age step, which wraps the base step. A returned 2 leaves
     * completing the event to the chain later; any other code completes it here, where 0 runs
     * onPassed and any other value reports status 0 to the callback.
     */
    private fun runChain(activity: Activity, triggerPosition: Int, callback: SDKCallback?, onPassed: () -> Unit) {
        val chain = GamePrivacyProcesser(activity, AgePrivacyProcesser(activity, BaseProcesser(activity, null)))
        val event = ProcessEvent(triggerPosition) { code ->
            LogHelper.i(TAG, "privacy chain at $triggerPosition ended with $code")
            if (code == 0) {
                onPassed()
            } else {
                CallbackHelper.notifyResult(0, "privacy or age check not passed", callback)
            }
        }
        val code = chain.process(event)
        if (code != 2) {
            event.complete(code)
        }
    }

    /**
     * A plain list of the login types the settings offer; the chosen one logs in.
     */
    private fun showLoginView(activity: Activity, callback: SDKCallback) {
        // Labels drop the "_TYPE" suffix, e.g. "FACEBOOK_TYPE" shows as "FACEBOOK", but the login
        // uses the full name at the same index. A non-null Bundle is passed, so a DMM login from
        // here counts as not automatic.
        val types = GlobalUserInformation.getRiverSDKSettings(activity).thirdLoginList.orEmpty()
        AlertDialog.Builder(activity)
            .setTitle(ResourceUtils.getStringId(activity, "g1_sdk_login_title"))
            .setItems(types.map { it.removeSuffix("_TYPE") }.toTypedArray()) { _, which ->
                loginImpl().doLoginAction(activity, UserType.toUserType(types[which]), Bundle(), loginResult(callback))
            }
            .setOnCancelListener { CallbackHelper.notifyResult(LOGIN_CANCELLED, "login cancelled", callback) }
            .show()
    }

    /**
     * Success copies the read-only map into a HashMap because SDKCallback takes a mutable map;
     * failure and error keep their status code and go through CallbackHelper.
     */
    private fun loginResult(callback: SDKCallback) = object : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, data: Map<String, String>) {
            callback.onResult(statusCode, HashMap(data))
        }

        override fun onFailure(statusCode: Int, errorMsg: String?) {
            CallbackHelper.notifyResult(statusCode, errorMsg, callback)
        }

        override fun onError(statusCode: Int, errorMsg: String?) {
            CallbackHelper.notifyResult(statusCode, errorMsg, callback)
        }
    }

    /**
     * Resets the in-memory user, then the login cache that serverCacheLogin reads, then sets the
     * stored user type and bind info to NULL_TYPE, then resets the global user info.
     */
    private fun clearSession(activity: Activity) {
        UserInformation.getInstance().resetUserInfo()
        LoginCacheManager.clear()
        GlobalLoginDao.setUserType(activity, UserType.NULL_TYPE)
        GlobalLoginDao.updateUserBindInfo(activity, UserType.NULL_TYPE, null)
        GlobalUserInformation.resetUserInformation()
    }

    /**
     * The two-button login error dialog; it closes before either action runs.
     */
    @JvmStatic
    fun showLoginErrorDialog(activity: Activity, message: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        val builder = RiverDialogBuilder(activity)
        builder.setTitle(ResourceUtils.getStringId(activity, "g1_sdk_dialog_notice"))
        builder.setMessage(message)
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text")) {
            builder.dismiss()
            onConfirm()
        }
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_cancel")) {
            builder.dismiss()
            onCancel()
        }.show()
    }
}
