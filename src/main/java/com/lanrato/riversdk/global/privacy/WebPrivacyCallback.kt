package com.lanrato.riversdk.global.privacy

import android.app.Activity

/**
 * The answer to the backend-configured privacy page (rule 3).
 */
class WebPrivacyCallback(activity: Activity, processer: GamePrivacyProcesser, privacyType: Int) :
    PrivacyDialogCallback(activity, processer, privacyType)
