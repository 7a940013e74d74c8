/*
 * Holds the optional bind info, result, message and login path.
 */
package com.lanrato.riversdk.global.webview.model

import com.lanrato.riversdk.global.login.model.BindInfo

data class JSParams(
    val data: BindInfo? = null,
    val result: String? = null,
    val msg: String? = null,
    val loginPath: String? = null
)
