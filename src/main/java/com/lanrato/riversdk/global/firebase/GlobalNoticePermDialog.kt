/*
 * Shows a prompt asking the user to enable notifications. It inflates its own layout by resource
 * name, dims what lies behind it, and widens the content area when the title would not fit. The
 * constructor hands context and params to NoticePermissionDialog. initView then binds the title,
 * content, button, close and icon views into the parent's fields and registers this object as the
 * click listener of the button and close icon. It calls adaptTitleTooLong last. The onClick
 * handling itself is inherited, since none is declared here.
 */
package com.lanrato.riversdk.global.firebase

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog

class GlobalNoticePermDialog : NoticePermissionDialog, View.OnClickListener {

    private val TAG="GlobalNoticePermDialog"

    constructor(context: Context?, params: NoticeDialogParams?) : super(context, params)

    init {
        // 对话框背景置灰色
        window?.attributes?.dimAmount = 0.4f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * 根据标题长度调整弹框宽度
     */
    private fun adaptTitleTooLong(rl_content: RelativeLayout) {
        // mParams!! throws if the dialog was built with null params; the width is changed only for
        // a non-empty title.
        if (StringUtils.isNotEmpty(mParams!!.title)) {
            val paint = Paint()
            paint.textSize = context.resources.getDimensionPixelSize(
                ResourceUtils.getDimenId(
                    context,
                    "g1_sp_18"
                )
            ).toFloat()
            // The title is measured in pixels at the text size of g1_sp_18 with a default Paint.
            // For example, if g1_dp_205 resolves to 410 px and the title measures 450 px, then 450
            // > 410 and the content width is widened.
            val titleLen = paint.measureText(mParams!!.title)
            val contentWidth =
                context.resources.getDimensionPixelSize(ResourceUtils.getDimenId(context, "g1_dp_205"))
            if (titleLen > contentWidth) {
                LogHelper.d(TAG,"adaptTitleTooLong titleLen:$titleLen contentWidth:$contentWidth")
                val layoutParams = rl_content.layoutParams
                // The new width is the truncated title width plus 5 dp in pixels. At density 2 the
                // example title gives 450 + 10 = 460 px.
                layoutParams.width = titleLen.toInt() + DisPlayUtil.dip2px(mContext,5f)
                rl_content.layoutParams = layoutParams
            }
        }
    }

    /**
     * 初始化UI
     */
    override fun initView() {
        val contentView = LayoutInflater.from(
            mContext
        ).inflate(
            ResourceUtils.getLayoutId(mContext, "g1_sdk_notice_permission_dialog"),
            null
        )
        // The listeners and adaptTitleTooLong depend on views from this inflated layout, so
        // setContentView and the lookups must come first.
        setContentView(contentView)
        tvContent = contentView.findViewById(
            ResourceUtils.getResourceId(mContext, "tv_content")
        )
        tvTitle = contentView.findViewById(
            ResourceUtils.getResourceId(mContext, "tv_title")
        )
        btnCommit = contentView.findViewById(
            ResourceUtils.getResourceId(mContext, "btn_commit")
        )
        ivCancel = contentView.findViewById(
            ResourceUtils.getResourceId(mContext, "iv_close_btn")
        )
        ivNoticeIcon = contentView.findViewById(
            ResourceUtils.getResourceId(mContext, "iv_notice_icon")
        )
        ivCancel.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        val rl_content = contentView.findViewById<RelativeLayout>(
            ResourceUtils.getResourceId(mContext, "rl_content")
        )
        // This runs after rl_content is found, so it adjusts the already inflated container before
        // the dialog is shown.
        adaptTitleTooLong(rl_content)
    }
}
