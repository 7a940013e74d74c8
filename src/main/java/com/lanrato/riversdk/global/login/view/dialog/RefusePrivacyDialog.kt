/*
 * Builds the refuse notice on RiverDialogBuilder with the caller's text as its message, and turns
 * each button press into one call on RefusePrivacyCallback: back leads to onBack, exit to onExit.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.RiverDialogBuilder
import com.lanrato.riversdk.global.privacy.RefusePrivacyCallback

/**
 * Tells the player that the game cannot be played without the agreement: back or exit.
 */
class RefusePrivacyDialog(
    private val activity: Activity,
    private val content: String,
    private val callback: RefusePrivacyCallback
) {
    fun show() {
        val builder = RiverDialogBuilder(activity)
        builder.setTitle(ResourceUtils.getStringId(activity, "g1_sdk_dialog_notice"))
        builder.setMessage(content)
        // Each button dismisses the notice before calling back, so it is already closed when
        // onBack shows a privacy dialog again or onExit ends the chain.
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_back")) {
            builder.dismiss()
            callback.onBack()
        }
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_exit")) {
            builder.dismiss()
            callback.onExit()
        }.show()
    }
}
