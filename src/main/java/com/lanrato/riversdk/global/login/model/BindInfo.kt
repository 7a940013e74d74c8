package com.lanrato.riversdk.global.login.model

/**
 * 页面与SDK之间传递的第三方绑定信息：页面请求时给出平台type与回调callback，
 * SDK回复时带上失败码code与绑定状态info（IS_BIND_*、*_NAME 等）
 */
data class BindInfo(
    val type: String? = null,
    val callback: String? = null,
    val code: Int? = null,
    val info: Map<String, String>? = null
)
