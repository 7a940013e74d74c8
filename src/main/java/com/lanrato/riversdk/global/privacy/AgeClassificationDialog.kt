/*
 * Asks the user to pick an age band from a radio group and reports the result to an
 * AgeClassificationCallback. The init block builds the main dialog, and its confirm button
 * compares the checked button id with three resource ids. Under-age opens a notice whose confirm
 * calls underRequiredAge. The middle band opens a yes/no parental-agreement dialog that calls
 * satifyRequiredAge or underRequiredAge. The top band calls satifyRequiredAge at once. Each
 * confirm tracks a "custom_age_classification" event and dismisses the main dialog, and show only
 * displays it while the activity is valid.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity
import android.view.LayoutInflater
import android.widget.RadioGroup
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.RiverDialogBuilder

internal class AgeClassificationDialog(private val activity: Activity, private val callback: AgeClassificationCallback
) {
    /**
     * Built once when the object is constructed; show and dismiss both act on this same instance.
     */
    private val dialog: RiverDialogBuilder = RiverDialogBuilder(activity)

    init {
        // 设置子View
        val contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_age_classification_dialog_layout"), null)
        // Looked up before the listener is registered so the confirm lambda can read the selection
        // when it is pressed, not when the dialog is built.
        val ageRadioGroup = contentView.findViewById<RadioGroup>(ResourceUtils.getResourceId(activity, "rg_age"))
        dialog.setContentView(contentView)
        // 设置按钮
        dialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text")) {
            val checkedRadioButtonId = ageRadioGroup.checkedRadioButtonId
            // Kept only on the top-band branch; the other two branches overwrite it before
            // tracking.
            var eventKey = "adult_age"
            if (checkedRadioButtonId == ResourceUtils.getResourceId(activity, "rb_under_age")) {
                // The follow-up dialog is opened before the main dialog is dismissed, and the
                // callback fires later from that dialog's own button, not here.
                showUnderAgeDialog(activity, callback)
                eventKey = "under_required_age"
            } else if (checkedRadioButtonId == ResourceUtils.getResourceId(activity, "rb_between_age")) {
                showBetweenAgeDialog(activity, callback)
                eventKey = "need_parent_agreement_age"
            } else if (checkedRadioButtonId == ResourceUtils.getResourceId(activity, "rb_above_age")) {
                callback.satifyRequiredAge()
            }
            // One event per confirm, keyed by the branch taken; the middle-band dialog tracks a
            // second event when the user answers it.
            RiverDataMonitor.getInstance().trackEvent(
                "custom_age_classification", eventKey, HashMap(0))
            dialog.dismiss()
        }
    }

    /**
     * 选择未达年龄时，显示不能继续游戏
     */
    private fun showUnderAgeDialog(activity: Activity, callback: AgeClassificationCallback) {
        // A fresh builder on every call, which dismisses itself from its own button.
        val builder = RiverDialogBuilder(activity)
        builder.setTitle(ResourceUtils.getStringId(activity, "g1_sdk_dialog_notice"))
        builder.setMessage(ResourceUtils.getStringId(activity, "g1_sdk_cant_continue_game"))
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text")) {
            callback.underRequiredAge()
            builder.dismiss()
        }.show()
    }

    /**
     * 选择中间年龄段时，询问是否有监护人同意
     */
    private fun showBetweenAgeDialog(activity: Activity, callback: AgeClassificationCallback) {
        val builder = RiverDialogBuilder(activity)
        val contentView = LayoutInflater.from(activity)
            .inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_tip_dialog_content_layout"), null)
        // Title and message go into the inflated layout's text views instead of through setTitle
        // and setMessage as in the under-age notice.
        contentView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_title")).
            text = ResourceUtils.getString(activity, "g1_sdk_dialog_notice")
        contentView.findViewById<TextView>(ResourceUtils.getResourceId(activity, "tv_message")).
            text = ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement")
        builder.setContentView(contentView)

        // Answering yes counts as meeting the age requirement.
        builder.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_yes")) {
            RiverDataMonitor.getInstance().trackEvent(
                "custom_age_classification", "with_parent_agreement", HashMap(0))
            callback.satifyRequiredAge()
            builder.dismiss()
        }

        // Answering no takes the same path as under-age.
        builder.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_no")) {
            RiverDataMonitor.getInstance().trackEvent(
                "custom_age_classification", "without_parent_agreement", HashMap(0))
            callback.underRequiredAge()
            builder.dismiss()
        }.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * When the activity is not valid, both the UI-show tracking and the display are skipped.
     */
    fun show() {
        if (ActivityUtils.isActivityValid(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(this)
            dialog.show()
        }
    }
}
