package com.lanrato.riversdk.core.net.encrypt

/**
 * @Description V3请求加密结果
 *
 * encrypted == false means the original params are sent. Otherwise params are the new form fields
 * (base params + encData) and headers the extra request headers.
 */
class EncryptedResult(
    val encrypted: Boolean,
    val params: Map<String, String>,
    val headers: Map<String, String>? = null
)
