/*
 * Adds a custom age-band step to a BaseProcesser chain for Korean-language users. onProcess shows
 * AgeClassificationDialog only when the app language is "ko-KR", the Korea age level is at least
 * 15 and the stored flag asks for the dialog. It then returns 2 and resumes later through the
 * callbacks, with apply 0 when the requirement is met and 1 when it is not. In every other case it
 * defers to super.onProcess.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity

import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.process.BaseProcesser
import com.lanrato.riversdk.process.ProcessEvent
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.model.GlobalUserInformation

/**
 * 韩国用户的自定义年龄段选择
 */
class AgePrivacyProcesser(activity: Activity, processer: BaseProcesser): BaseProcesser(activity, processer), AgeClassificationCallback {

    override fun onProcess(event: ProcessEvent?): Int {
        val language = UserInformation.getInstance().getAppLanguage()
        val koreaAgeLevel = GlobalUserInformation.getRiverSDKSettings(mActivity).getKoreaAgeLevel()
        // A null level falls back to 12, below the threshold, so no dialog is shown; a level of
        // "15" gives 15 and passes the check.
        val age = koreaAgeLevel?.toInt() ?: 12
        if ("ko-KR".equals(language) && age >= 15) {
            // 需要显示自定义年龄选择弹窗时
            return if (GlobalLoginDao.getShowAgeClassificationDialog(mActivity)) {
                AgeClassificationDialog(mActivity, this).show()
                // 2 leaves the chain waiting until a callback calls apply.
                2
            } else {
                super.onProcess(event)
            }
        }
        return super.onProcess(event)
    }

    /**
     * 自定义年龄段符合
     */
    override fun satifyRequiredAge() {
         // 选择完成关闭自定义年龄段弹框
        GlobalLoginDao.setShowAgeClassificationDialog(mActivity, 2)
        // 0 reports that the requirement is met and is sent after the stored flag is set to 2.
        apply(event, 0)
    }

    /**
     * 自定义年龄不符合
     */
    override fun underRequiredAge() {
        // 1 reports that the requirement is not met; unlike satifyRequiredAge, the stored flag is
        // not changed here.
        apply(event, 1)
    }
}
