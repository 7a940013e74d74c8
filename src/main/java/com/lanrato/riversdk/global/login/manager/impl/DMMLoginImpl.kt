/*
 * Logs in through DMM on top of DirectLoginImpl. autoLogin() defaults to the DMM user type when
 * none is stored, and requestServerForDMM() builds a signed request from the DMM id and signature,
 * game metadata and a timestamp, then hands it to the inherited coroutine request with the DMM
 * user type.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.model.GlobalUserInformation

class DMMLoginImpl : DirectLoginImpl() {


    override fun autoLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val userType = GlobalLoginDao.getUserType(activity)
        // An empty stored value or NULL_TYPE's string maps to DMM_TYPE; unlike DirectLoginImpl
        // there is no migrate-code remap or server-cache path, so every case ends in
        // doLoginAction.
        val loginType = if (StringUtils.isEmpty(userType) || UserType.NULL_TYPE.toString() == userType) {
            UserType.DMM_TYPE
        } else {
            UserType.toUserType(userType)
        }
        doLoginAction(activity, loginType, null, callback)
    }


    /**
     * 请求服务器接口
     */
    override fun requestServerForDMM(
        activity: Activity,
        dmmGamesId: String?,
        dmmGamesIdSignature: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        var dmmGamesId = dmmGamesId
        var gamesIdSignature = dmmGamesIdSignature
        UserInformation.getInstance().setThirdPlatform("dmm")
        val timeStamp = ActivityUtils.getTimestamp()
        val gamecode = ConfigManager.getInstance().getMetaData().getStringData("GAMECODE")
        val productId = ConfigManager.getInstance().getMetaData().getStringData("PRODUCTID")
        val secretkey = ConfigManager.getInstance().getMetaData().getStringData("SECRETKEY")
        // If either incoming value is empty, both are replaced by the cached pair from
        // GlobalUserInformation, even when the other was given; otherwise the given pair
        // overwrites the cache for later calls.
        if (StringUtils.isEmpty(dmmGamesIdSignature) || StringUtils.isEmpty(dmmGamesId)) {
            gamesIdSignature = GlobalUserInformation.dmmGamesIdSignature
            dmmGamesId = GlobalUserInformation.dmmGamesId
        } else {
            GlobalUserInformation.setDmmLoginInfo(dmmGamesId as String, dmmGamesIdSignature as String)
        }
        // 签名使用实际发送的签名参数（传入的或缓存的）
        val signString = SignUtils.sign(gamesIdSignature + dmmGamesId + gamecode + timeStamp + secretkey)
        // The signed string joins signature, id, GAMECODE, timestamp and SECRETKEY in that order,
        // e.g. "s", "42", "g", "100", "k" give "s42g100k"; the secret key itself is not put into
        // the params, only the sign, and gameId carries PRODUCTID.
        val params = Bundle(8)
        params.putString("dmmUserId", dmmGamesId)
        params.putString("dmmGamesIdSignature", gamesIdSignature)
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gamecode)
        params.putString("gameId", productId)
        params.putString("sign", signString)
        requestServerByCoroutine(
            activity,
            GlobalURLConstant.getDMMLoginUrl(),
            params,
            UserType.DMM_TYPE,
            dmmGamesId,
            callback
        )
    }

}
