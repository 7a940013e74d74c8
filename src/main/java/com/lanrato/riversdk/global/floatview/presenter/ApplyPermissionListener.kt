/*
 * Bridges the permission dialog's buttons into a suspended Int continuation.
 */
package com.lanrato.riversdk.global.floatview.presenter

import android.app.Activity
import com.lanrato.riversdk.core.callback.DialogCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 权限申请弹框的结果：同意恢复为 1，取消恢复为 -1，只恢复一次
 */
class ApplyPermissionListener(
        private val continuation: Continuation<Int>,
        presenter: GlobalFloatViewPresenter,
        activity: Activity
) : DialogCallback {

    private var resumed = false

    override fun onConfirm() {
        resume(1)
    }

    override fun onCancel() {
        resume(-1)
    }

    private fun resume(result: Int) {
        // The flag stops a second callback from resuming the continuation again, which would throw
        // IllegalStateException.
        if (!resumed) {
            resumed = true
            continuation.resume(result)
        }
    }
}
