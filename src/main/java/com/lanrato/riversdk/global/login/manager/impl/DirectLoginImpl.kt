/*
 * Base login flow for direct accounts: autoLogin() turns the user type stored by GlobalLoginDao
 * into a login route, and handleAutoLoginFailed() reports an auto-login failure through an error
 * dialog.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager

open class DirectLoginImpl : BaseLoginImpl() {

    override fun autoLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val userType = GlobalLoginDao.getUserType(activity)
        var loginType: UserType = UserType.toUserType(userType)
        // Three routes: no stored type or NULL_TYPE becomes anonymous; MIGRATE_CODE becomes
        // anonymous and is saved back, so later launches skip this remap; any other type uses
        // serverCacheLogin when the "RiverSDK.OpenServerCache" flag (default true) and the V2
        // auto-login flag are both set, else doLoginAction with the stored type.
        if (!StringUtils.isEmpty(userType) && UserType.NULL_TYPE.toString() != userType) {
            // 迁移码类型改为匿名登录
            if (loginType === UserType.MIGRATE_CODE) {
                loginType = UserType.ANYNOMOUS_TYPE
                GlobalLoginDao.setUserType(activity, loginType)
            } else {
                val enableServerCache =
                    ConfigManager.getInstance().getDataStore().getBoolData("RiverSDK.OpenServerCache", true)
                if (enableServerCache && GlobalLoginDao.getAutoLoginV2(activity)) {
                    serverCacheLogin(activity, loginType, callback)
                    return
                }
            }
        } else {
            loginType = UserType.ANYNOMOUS_TYPE
        }
        doLoginAction(activity, loginType, null, callback)
    }

    override fun handleAutoLoginFailed(
        activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        LogHelper.w(
            "GlobalBaseLoginManager",
            "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg"
        )
        // A callback registered for LOGIN in SDKCallbackInstance takes precedence; the passed
        // callback is used only when none is registered.
        val loginCallback: ResultCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
        // Both dialog actions report the same errorCode with an empty map, so the receiver cannot
        // tell which one the user chose.
        GlobalLoginManager.showLoginErrorDialog(
            activity,
            errorMsg,
            {
                loginCallback.onResult(errorCode, HashMap<String, String>())
            },
            {
                loginCallback.onResult(errorCode, HashMap<String, String>())
            }
        )
    }
}
