package com.lanrato.riversdk.global.privacy

import android.app.Activity

/**
 * The answer to the Korean terms and privacy pages (rules 4 and 5).
 */
class KoreaWebPrivacyCallback(activity: Activity, processer: GamePrivacyProcesser, privacyType: Int) :
    PrivacyDialogCallback(activity, processer, privacyType)
