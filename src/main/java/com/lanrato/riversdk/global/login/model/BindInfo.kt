package com.lanrato.riversdk.global.login.model

/** 页面与SDK间的绑定信息：请求的平台type与回调callback，回复的失败码code与绑定状态info */
data class BindInfo(val type: String? = null, val callback: String? = null, val code: Int? = null, val info: Map<String, String>? = null)
