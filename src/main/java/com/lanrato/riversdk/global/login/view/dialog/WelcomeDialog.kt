/*
 * Shows a message-only AlertDialog that greets the account, reports the show to RiverDataMonitor,
 * then posts a dismissal through ThreadHelper.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.app.AlertDialog
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ThreadHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Greets the account that just logged in, and closes itself after a moment.
 */
class WelcomeDialog(private val activity: Activity, private val account: String) {

    fun show() {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_welcome"), account))
            .create()
        RiverDataMonitor.getInstance().trackUIShow(this)
        dialog.show()
        // The dialog has no buttons; this posted dismiss closes it 2000 ms after it is shown.
        ThreadHelper.getInstance().postDelayed({ dialog.dismiss() }, 2000)
    }
}
