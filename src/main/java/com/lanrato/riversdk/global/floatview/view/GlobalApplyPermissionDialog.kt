/*
 * An alert dialog whose message and button labels are looked up by resource name through
 * ResourceUtils; each choice is forwarded to a DialogCallback.
 */
package com.lanrato.riversdk.global.floatview.view

import android.app.Activity
import android.app.AlertDialog
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.DialogCallback

/**
 * 说明为什么需要悬浮窗权限，同意或取消（含返回键）都通过 listener 回调
 */
class GlobalApplyPermissionDialog(activity: Activity, listener: DialogCallback) : AlertDialog(activity) {

    init {
        setMessage(ResourceUtils.getString(activity, "g1_sdk_float_permission_content"))
        setButton(BUTTON_POSITIVE, ResourceUtils.getString(activity, "g1_sdk_float_permission_agree")) { _, _ ->
            listener.onConfirm()
        }
        setButton(BUTTON_NEGATIVE, ResourceUtils.getString(activity, "g1_sdk_float_permission_cancel")) { _, _ ->
            listener.onCancel()
        }
        // This listener is needed so that a cancel which bypasses the buttons still calls
        // onCancel.
        setOnCancelListener { listener.onCancel() }
    }
}
