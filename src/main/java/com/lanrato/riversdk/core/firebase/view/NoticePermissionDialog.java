/*
 * Base for notification-permission prompts. The subclass supplies the layout and finds the views
 * in initView; this class fills the texts from NoticeDialogParams and routes clicks to its
 * DialogCallback. This class registers no click listeners itself, so a subclass sets this dialog
 * as the listener of ivCancel and btnCommit.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.DialogCallback;

/**
 * {@link NoticePermissionDialog}
 * 通知权限引导弹框：子类在 initView 中设置布局并找到各控件，
 * 关闭按钮回调 onCancel，确认按钮回调 onConfirm，两者都会关闭弹框
 */
public abstract class NoticePermissionDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    protected NoticeDialogParams mParams;
    protected TextView tvTitle;
    protected TextView tvContent;
    protected TextView btnCommit;
    protected ImageView ivCancel;
    protected ImageView ivNoticeIcon;

    public NoticePermissionDialog(Context context, NoticeDialogParams params) {
        super(context);
        mContext = context;
        mParams = params;
        // Called in the constructor because a window feature has to be requested before onCreate
        // sets the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 子类的字段在构造完成后才可用，所以在 onCreate 中初始化 UI
        initView();
        // initView must assign tvTitle, tvContent and btnCommit, since they are used here whenever
        // params are given.
        if (mParams != null) {
            tvTitle.setText(mParams.title);
            tvContent.setText(mParams.content);
            btnCommit.setText(mParams.btnText);
        }
    }

    protected abstract void initView();

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first, even a click on another view or one made when no
        // callback is set.
        dismiss();
        DialogCallback callback = mParams == null ? null : mParams.callback;
        if (callback == null) {
            return;
        }
        if (v == ivCancel) {
            callback.onCancel();
        } else if (v == btnCommit) {
            callback.onConfirm();
        }
    }

    public static class NoticeDialogParams {
        public String title;
        public String content;
        public String btnText;
        public DialogCallback callback;
    }
}
