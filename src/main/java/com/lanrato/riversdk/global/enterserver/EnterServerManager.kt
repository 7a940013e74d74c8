/*
 * Sends two signed POST reports about a game role: one when a character is created, and one after
 * entering the game with server and role details. Both methods take the account and user id from
 * UserInformation and the game code, product id and secret from ConfigManager. They sign these
 * with a timestamp, pack everything into a Bundle, and queue a RequestBuilder on RequestManager.
 * Neither method waits for a reply; handling of the response is left to the callback set on the
 * builder.
 */
package com.lanrato.riversdk.global.enterserver

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.ConfigManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.RequestBuilder
import com.lanrato.riversdk.core.net.RequestManager
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/**
 * 上报服务器信息相关
 */
class EnterServerManager {
    companion object {

        private const val TAG = "EnterServerManager"

        //　创建角色信息埋点
        fun reportCreateCharacter(roleData: RoleData) {
            LogHelper.i(TAG,"reportCreateCharacter roleData=${StringUtils.objectToString(roleData)}")
            val account = UserInformation.getInstance().loginAccount
            val userId = UserInformation.getInstance().userId
            val timeStamp = ActivityUtils.getTimestamp()
            val gameCode = ConfigManager.getInstance().config.getStringData("GAMECODE")
            val secret = ConfigManager.getInstance().config.getStringData("SECRETKEY")
            // The sign input is account, userId, gameCode, timeStamp and secret joined in exactly
            // this order, so changing the order or any part changes the signature. The secret is
            // used only as sign input and is not put into the Bundle.
            val sign = SignUtils.sign(account + userId + gameCode + timeStamp + secret)
            // Bundle(16) is only an initial capacity; this report puts nine keys.
            val parameters = Bundle(16)
            //构建游戏服务器信息本体
            parameters.putString("gameId", ConfigManager.getInstance().config.getStringData("PRODUCTID"))
            parameters.putString("gameCode", gameCode)
            // The timeStamp sent must be the same value that went into the sign, which is why it
            // is read once into a local and reused.
            parameters.putString("timeStamp", timeStamp)
            parameters.putString("sign", sign)

            parameters.putString("gameServerId", roleData.serverId)
            parameters.putString("loginName", account)
            parameters.putString("uid", userId)
            parameters.putString("roleId", roleData.roleId)
            parameters.putString("roleName", roleData.roleName)

            val builder = RequestBuilder.create()
            builder.type = RequestBuilder.TYPE_POST
            builder.setUrl(GlobalURLConstant.reportCreateCharacterUrl)
            builder.mode = RequestBuilder.MODE_MAIN_THREAD
            builder.entity = RequestEntity.obtain(parameters)
            // The callback receives both the role and the exact parameters that were sent, so it
            // can work with the same values the request carried.
            builder.callback = ReportCreateCharacterCallback(roleData, parameters)
            RequestManager.getInstance().addRequest(builder)
        }

        /**
         * 进入游戏后上传服务器和角色信息，完成登录流程
         */
        fun reportServerCodeAndRoleInfo(context: Context, roleData:RoleData){
            LogHelper.d(TAG, "reportServerCodeAndRoleInfo context=$context roleData=$roleData")
            val account = UserInformation.getInstance().loginAccount
            val userId = UserInformation.getInstance().userId
            val timeStamp = ActivityUtils.getTimestamp()
            val gameCode = ConfigManager.getInstance().config.getStringData("GAMECODE")
            val secret = ConfigManager.getInstance().config.getStringData("SECRETKEY")
            val sign = SignUtils.sign(account + userId + gameCode + timeStamp + secret)
            val parameters = Bundle(16)
            parameters.putString("gameId", ConfigManager.getInstance().config.getStringData("PRODUCTID"))
            parameters.putString("gameCode", gameCode)
            parameters.putString("timeStamp", timeStamp)
            parameters.putString("sign", sign)
            parameters.putString("gameServerId",roleData.serverId)
            parameters.putString("loginName", account)
            parameters.putString("uid", userId)
            parameters.putString("roleId", roleData.roleId)
            parameters.putString("roleName",roleData.roleName)
            // Beyond the fields of the create report, this one adds role level, VIP level,
            // diamonds and castle level, thirteen keys in all.
            parameters.putString("roleLevel",roleData.roleLevel)
            parameters.putString("vipLevel", roleData.vipLevel)
            parameters.putString("diamonds", roleData.diamonds)
            parameters.putString("castleLevel",roleData.castleLevel)

            val builder = RequestBuilder.create()
            // Unlike reportCreateCharacter, this request passes the caller's Context to the
            // builder.
            builder.setContext(context)
            builder.type = RequestBuilder.TYPE_POST
            builder.mode = RequestBuilder.MODE_MAIN_THREAD
            builder.setUrl(GlobalURLConstant.reportServerUrl)
            builder.entity = RequestEntity.obtain(parameters)
            builder.callback = ReportServerCallback(parameters)
            RequestManager.getInstance().addRequest(builder)
        }

    }
}
