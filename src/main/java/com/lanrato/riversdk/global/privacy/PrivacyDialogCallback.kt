package com.lanrato.riversdk.global.privacy

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao

/**
 * The answer to a privacy dialog: agreeing stores the agreement and continues the chain, refusing
 * shows the refuse notice for the same rule.
 */
open class PrivacyDialogCallback(
    private val activity: Activity,
    private val processer: GamePrivacyProcesser,
    private val privacyType: Int = GamePrivacyProcesser.PRIVACY_LINK_DELAY
) {
    fun onAgree() {
        GlobalLoginDao.setAgreementState(activity, true)
        processer.apply(processer.event, 0)
    }

    fun onRefuse() {
        val content = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
        processer.showRefusePrivacyDialog(activity, privacyType, content)
    }
}
