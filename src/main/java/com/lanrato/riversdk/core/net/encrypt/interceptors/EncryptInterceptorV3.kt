/*
 * Wraps an OkHttp call so that a qualifying request is sent encrypted and its reply is decrypted
 * with the same key. Each step that can opt out forwards the original request unchanged: no body
 * parameters, needEncrypt false, no key, or encryption not done. Otherwise the service's extra
 * headers are added and the body is replaced by the encrypted form parameters. The response text
 * then goes through decryptV3 before being rewrapped.
 */
package com.lanrato.riversdk.core.net.encrypt.interceptors

import android.text.TextUtils
import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService
import com.lanrato.riversdk.net.BaseEncryptInterceptor
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * @Description 网络加密、解密拦截器
 */
class EncryptInterceptorV3(private val encryptService: BaseEncryptService) :
    BaseEncryptInterceptor(encryptService) {
    private val TAG = "EncryptInterceptorV3"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val rawRequest = chain.request()

        val url = rawRequest.url()
        val method = rawRequest.method()
        val url_str = url.toString()
        val host = url.host()
        val path = url.encodedPath()

        val params =
            getRequestParams(rawRequest.body())//获取requestBody中的参数
        if (params.isEmpty()) {//没有参数，不加密
            return chain.proceed(rawRequest)
        }

        if (!encryptService.needEncrypt(url_str, method)) {//判断是否需要加密
            return chain.proceed(rawRequest)
        }

        val encryptKey = encryptService.generateEncryptKey(url_str, method)
        if (encryptKey.isNullOrEmpty()) {//生成加密秘钥失败, 不加密
            return chain.proceed(rawRequest)
        }

        val encryptedResult =
            encryptService.encryptV3(url_str, host, path, method, encryptKey, params)!!
        if (!encryptedResult.encrypted) {//加密失败，不加密
            return chain.proceed(rawRequest)
        }

        val builder = rawRequest.newBuilder()

        //添加额外的请求头
        val extraHeaders = encryptedResult.headers
        if (extraHeaders != null) {
            addExtraHeads(builder, extraHeaders)
        }

        //设置加密后的raw body
        builder.post(createNewFormBody(encryptedResult.params))

        //执行HTTP请求
        val rawResponse: Response = chain.proceed(builder.build())

        val rawRespBody = rawResponse.body()
        var body = ""
        if (null != rawRespBody) {
            // string() reads and closes the body, so every path below returns a newly built body.
            body = rawRespBody.string()
        }

        // An empty body skips decryption; the consumed body is replaced by an empty one.
        if (TextUtils.isEmpty(body)) {
            return rawResponse.newBuilder().body(ResponseBody.create(rawRespBody?.contentType(), body)).build()
        }

        val body_decrypted = encryptService.decryptV3(
            url_str,
            host,
            path,
            method,
            encryptKey,
            body
        )

        // The decrypted reply is labelled text/plain whatever type the server sent, and decryptV3
        // must not return null.
        val type: MediaType? = MediaType.get("text/plain")
        val resBody = ResponseBody.create(type, body_decrypted!!)

        return rawResponse.newBuilder()
            .body(resBody)
            .build()
    }

}
