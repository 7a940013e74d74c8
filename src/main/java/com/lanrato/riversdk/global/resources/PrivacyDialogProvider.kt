package com.lanrato.riversdk.global.resources

import android.app.Activity
import android.app.Dialog
import com.lanrato.riversdk.global.privacy.PrivacyDialogCallback

/**
 * Builds the privacy-agreement dialog (a game may register its own at "/blanco/privacyDialog").
 */
interface PrivacyDialogProvider {
    fun getPrivacyDialog(activity: Activity, callback: PrivacyDialogCallback): Dialog
}
