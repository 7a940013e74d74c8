/*
 * Holds a step of the processing chain behind a privacy or consent dialog. onProcess reads the
 * stored privacy rule and passes straight on when the rule is 0 or the user has already agreed.
 * Otherwise it tracks "show_privacy_dialog" and lets showPrivacy pick a dialog from the rule and
 * the event's trigger position. When a dialog is shown it returns 2, and the chain resumes through
 * apply, either from the DMA callbacks here or from the callback objects that receive this
 * processer. The DMA path uses the AdMob consent form when it can be shown and the banner
 * otherwise, and updateDMAConfig records the result and marks the agreement as given.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.DialogCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.process.BaseProcesser
import com.lanrato.riversdk.process.ProcessEvent
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebDMADialog
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebPrivacyDialog
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog
import com.lanrato.riversdk.global.login.view.dialog.RefusePrivacyDialog
import com.lanrato.riversdk.global.shield.GlobalEnvReportTask
import com.lanrato.riversdk.global.utils.RouterUtils
import com.lanrato.riversdk.consent.AdmobConsentHelper

/**
 * 游戏隐私政策弹框
 */
open class GamePrivacyProcesser(activity: Activity, processer: BaseProcesser?) : BaseProcesser(activity, processer) {

    /**
     * Rule codes compared with the stored privacy rule; a value not listed here, such as 2,
     * reaches the else branch and gets the default privacy dialog.
     */
    companion object {
        const val PRIVACY_CLOSE = 0// 不弹隐私政策
        const val PRIVACY_LINK_DELAY = 1// 展示隐私政策弹框
        const val PRIVACY_LINK_LOAD = 3// 加载链接地址
        const val KOREA_PRIVACY_LINK_LOAD_LOGIN = 4// 登录时加载
        const val KOREA_PRIVACY_LINK_LOAD_USERCENTER = 5// 用户中心加载
        const val DMA_PRIVACY_LINK_LOAD_LOGIN = 6// 登录时加载DMA广告弹框

        /**
         * Tag stored and reported with the consent value to record which dialog produced it.
         */
        const val DMA_TYPE_BANNER = "1"
        const val DMA_TYPE_UMP = "2"
        private const val TAG = "GamePrivacyProcesser"
    }

    override fun onProcess(event: ProcessEvent): Int {
        // 1. 未配置隐私弹框规则时，不弹隐私政策。
        val privacyType = GlobalLoginDao.getShowPrivacyRule(mActivity)
        if (privacyType == PRIVACY_CLOSE) {
            return super.onProcess(event)
        }
        // 2. 没有同意隐私弹框时
        val agreed = GlobalLoginDao.getAgreementState(mActivity)
        // updateDMAConfig sets this state to true, so after DMA consent later runs skip the
        // dialog.
        if (!agreed) {
            val properties = HashMap<String, Any>(4)
            properties["privacyDialogType"] = privacyType
            RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", properties)
            return showPrivacy(event, privacyType)
        }
        // 以上条件都不满足，执行下一步逻辑
        return super.onProcess(event)
    }

    /**
     * 展示隐私政策弹框
     * @param event
     * @param privacyType
     */
    private fun showPrivacy(event: ProcessEvent, privacyType: Int): Int {
        // 2 is returned whenever a dialog is shown, and it is replaced by super's result when the
        // trigger position does not fit the rule; for example, rule 4 with trigger position 2 logs
        // and passes on.
        var state = 2

        when (privacyType) {
            PRIVACY_LINK_DELAY -> {
                showPrivacyDialog(mActivity)
            }
            PRIVACY_LINK_LOAD -> {
                showWebPrivacyDialog(mActivity, privacyType)
            }
            KOREA_PRIVACY_LINK_LOAD_LOGIN -> {
                // Position 1 matches the login rule and 2 the user-centre rule, as the constant
                // comments name them.
                if (event.getParams().getTriggerPosition() == 1) {
                    showKoreaWebPrivacyDialog(mActivity, privacyType)
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!privacyRule:$privacyType triggerPosition:${event.getParams().getTriggerPosition()}"
                    )
                    state = super.onProcess(event)
                }
            }
            KOREA_PRIVACY_LINK_LOAD_USERCENTER -> {
                if (event.getParams().getTriggerPosition() == 2) {
                    showKoreaWebPrivacyDialog(mActivity, privacyType)
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!privacyRule:$privacyType triggerPosition:${event.getParams().getTriggerPosition()}"
                    )
                    state = super.onProcess(event)
                }
            }
            DMA_PRIVACY_LINK_LOAD_LOGIN -> {
                if (event.getParams().getTriggerPosition() == 1) {
                    // 仅登录时展示广告弹框
                    showDMAWebPrivacyDialog(mActivity, privacyType)
                } else {
                    LogHelper.d(
                        TAG,
                        "not a great time to show privacy ignore!!!!privacyRule:$privacyType triggerPosition:${event.getParams().getTriggerPosition()}"
                    )
                    state = super.onProcess(event)
                }
            }

            else -> showPrivacyDialog(mActivity)
        }
        return state
    }

    /**
     * 展示隐私政策
     * @param activity
     */
    protected fun showPrivacyDialog(activity: Activity) {
        LogHelper.i(TAG, "showPrivacyDialog")
        // The dialog comes from the router's provider, and the callback receives this processer so
        // it can resume the chain.
        val privacyDialog = RouterUtils.getPrivacyDialogProvider().getPrivacyDialog(activity, PrivacyDialogCallback(activity, this))
        privacyDialog.show()
    }

    /**
     * 展示后台隐私政策配置的网页
     * @param activity
     * @param privacyType
     */
    protected fun showWebPrivacyDialog(activity: Activity, privacyType: Int) {
        LogHelper.i(TAG, "showWebPrivacyDialog")
        // privacyType is handed to the callback so the dialog's outcome can be tied to the rule
        // that produced it.
        val webPrivacyDialog = GlobalWebPrivacyDialog(activity, WebPrivacyCallback(activity, this, privacyType))
        webPrivacyDialog.show()
    }

    /**
     * 展示后台隐私政策配置的网页。
     * @param activity
     * @param privacyType
     */
    protected fun showKoreaWebPrivacyDialog(activity: Activity, privacyType: Int) {
        LogHelper.i(TAG, "showKoreaWebPrivacyDialog")
        val koreaWebPrivacyDialog = KoreaWebPrivacyDialog(activity, KoreaWebPrivacyCallback(activity, this, privacyType))
        koreaWebPrivacyDialog.show()
    }

    /**
     * 展示拒绝隐私政策的提示弹框
     */
    internal fun showRefusePrivacyDialog(activity: Activity, privacyType: Int, refusePrivacyContent: String) {
        LogHelper.i(TAG, "showRefusePrivacyDialog")
        // Reached from the DMA banner's cancel, with the localized refusal tip as its text.
        val refuseDialog = RefusePrivacyDialog(activity, refusePrivacyContent, RefusePrivacyCallback(activity, this, privacyType))
        refuseDialog.show()
    }

    /**
     * 展示DMA广告弹框
     * @param activity
     * @param privacyType
     */
    private fun showDMAWebPrivacyDialog(activity: Activity, privacyType: Int) {
        LogHelper.d(TAG, "showDMAWebPrivacyDialog")
        val admobConsentHelper = AdmobConsentHelper()
        // The helper alone decides between the AdMob form and the banner.
        if (admobConsentHelper.canShowConsentForm()) {
            showAdmobDMADialog(activity, admobConsentHelper, privacyType)
        } else {
            showOurDMADialog(activity, admobConsentHelper, privacyType)
        }
    }

    /**
     * 展示admob的DMA同意弹框
     * @param activity
     * @param admobConsentHelper
     * @param privacyType
     */
    private fun showAdmobDMADialog(activity: Activity, admobConsentHelper: AdmobConsentHelper, privacyType: Int) {
        admobConsentHelper.showConsentForm(activity, object : DialogCallback {
            override fun onConfirm(value: String) {
                // An empty value skips the update, but the chain still continues with 0.
                if (StringUtils.isNotEmpty(value)) {
                    updateDMAConfig(activity, DMA_TYPE_UMP, value)
                }
                apply(event, 0)
            }

            override fun onConfirm() {
                apply(event, 0)
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * 展示own的DMA横幅
     * @param activity
     * @param admobConsentHelper
     * @param privacyType
     */
    private fun showOurDMADialog(activity: Activity, admobConsentHelper: AdmobConsentHelper, privacyType: Int) {
        val dmaDialog = GlobalWebDMADialog(activity, object : DialogCallback {
            override fun onConfirm(value: String) {
                // Unlike the AdMob path, the banner stores the value without an emptiness check.
                updateDMAConfig(activity, DMA_TYPE_BANNER, value)
                apply(event, 0)
            }

            // For the banner, only the value-carrying confirm resumes the chain; the no-argument
            // confirm does nothing.
            override fun onConfirm() {
            }

            override fun onCancel() {
                // Cancel opens the refusal dialog instead of resuming the chain.
                val content = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips")
                showRefusePrivacyDialog(activity, privacyType, content)
            }
        })
        dmaDialog.show()
    }

    /**
     * dmaStatus carries the consent value itself, while dmaType only tags which dialog produced it.
     */
    private fun updateDMAConfig(activity: Activity, dmaType: String, dmaStatus: String) {
        // 记录DMA结果
        val envReportTask = GlobalEnvReportTask()
        val properties = HashMap<String, Any>(2)
        properties["dmaType"] = dmaType
        properties["dmaStatus"] = dmaStatus
        // The result is reported first, then applied to Firebase consent mode and the stored user
        // information.
        envReportTask.onlyReportTask(activity, properties)

        // Firebase receives the raw status string exactly as the dialog returned it.
        FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.applicationContext, dmaStatus)
        UserInformation.getInstance().setDMAType(dmaType)
        UserInformation.getInstance().setDMAStatus(dmaStatus)
        // 记录同意隐私启动弹框以后不再展示
        GlobalLoginDao.setAgreementState(activity.applicationContext, true)
    }
}
