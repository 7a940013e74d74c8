/*
 * Adapts a ResultCallback2 that delivers a string map to a suspended caller, turning whichever
 * callback fires into a MapServerResponse.
 */
package com.lanrato.riversdk.global.coroutine

import com.lanrato.riversdk.core.callback.ResultCallback2
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation once with the first outcome; later outcomes are dropped.
 */
class MapResultCallback(private val continuation: Continuation<MapServerResponse>) :
    ResultCallback2<Map<String, String>> {

    private val resumed = AtomicBoolean(false)

    private fun resume(response: MapServerResponse) {
        // compareAndSet lets only one outcome through, even across threads; resuming a
        // continuation twice would throw IllegalStateException.
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(response)
        }
    }

    override fun onSuccess(statusCode: Int, data: Map<String, String>) {
        // The msg of a success is read from the map's "msg" entry and is null if that entry is
        // absent.
        resume(MapServerResponse(true, statusCode, data["msg"], data))
    }

    override fun onFailure(statusCode: Int, errorMsg: String?) {
        resume(MapServerResponse(false, statusCode, errorMsg, emptyMap()))
    }

    override fun onError(statusCode: Int, errorMsg: String?) {
        resume(MapServerResponse(false, statusCode, errorMsg, emptyMap()))
    }
}
