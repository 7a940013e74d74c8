/*
 * Builds a non-cancelable AlertDialog from string resources whose two buttons route to
 * PrivacyDialogCallback: agree stores the agreement and continues the chain, refuse shows the
 * refuse notice.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.global.privacy.PrivacyDialogCallback

/**
 * The SDK's plain privacy-agreement dialog: agree or refuse, no way around it.
 */
class DefaultPrivacyDialogProvider : PrivacyDialogProvider {
    override fun getPrivacyDialog(activity: Activity, callback: PrivacyDialogCallback): Dialog {
        // setCancelable(false) stops the back key and outside touches from closing it, so only a
        // button answers; the dialog is returned unshown for the caller to show.
        return AlertDialog.Builder(activity)
            .setTitle(ResourceUtils.getStringId(activity, "g1_sdk_privacy_title"))
            .setMessage(ResourceUtils.getStringId(activity, "g1_sdk_privacy_content"))
            .setCancelable(false)
            .setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_agree")) { _, _ -> callback.onAgree() }
            .setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_refuse")) { _, _ -> callback.onRefuse() }
            .create()
    }
}
