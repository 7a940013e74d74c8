package com.lanrato.riversdk.global.coroutine

/**
 * The result of a ResultCallback2<Map<String, String>> for suspend callers: isSuccess exactly when
 * onSuccess fired.
 */
data class MapServerResponse(
    val isSuccess: Boolean,
    val code: Int,
    val msg: String?,
    val data: Map<String, String>
)
