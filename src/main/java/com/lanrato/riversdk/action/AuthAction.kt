/*
 * Pairs a platform with an optional callback for one authorization; the companion's codes name the
 * kind of authorization passed beside it: login, bind or delete.
 */
package com.lanrato.riversdk.action

import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.login.model.UserType

/**
 * 一次授权请求：平台与回调。成功时回调平台账号 "userId"、"userName"、"token"、"secret"
 */
class AuthAction(val platform: UserType, val callback: ResultCallback2<Map<String, String>>?) {
    companion object {
        const val AUTH_LOGIN = 1
        const val AUTH_BIND = 2
        /** 删除保存的授权，下次授权时重新获取 */
        const val AUTH_DELETE = 3
    }
}
