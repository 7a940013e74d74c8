/*
 * Holds a platform's configuration, kept per platform in one shared map.
 */
package com.lanrato.riversdk.component.core.model

import com.lanrato.riversdk.core.login.model.UserType

/** 平台配置，按平台保存 */
class PlatformInfo(val platform: UserType) {
    companion object {
        @JvmField
        val platformInfoMap: MutableMap<UserType, PlatformInfo> = HashMap()
    }
}
