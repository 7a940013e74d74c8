package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * {@link RiverDialogBuilder}
 * The SDK's alert dialog: an optional title, message or content view and up to two buttons. It
 * cannot be cancelled from outside, and a button does not close it: the listener calls dismiss.
 */
public class RiverDialogBuilder {

    private final AlertDialog.Builder builder;
    private Runnable positiveListener;
    private Runnable negativeListener;
    private AlertDialog dialog;

    public RiverDialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    public RiverDialogBuilder setTitle(int titleResId) {
        builder.setTitle(titleResId);
        return this;
    }

    public RiverDialogBuilder setMessage(int messageResId) {
        builder.setMessage(messageResId);
        return this;
    }

    public RiverDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public RiverDialogBuilder setContentView(View view) {
        builder.setView(view);
        return this;
    }

    public RiverDialogBuilder setPositiveButton(int textResId, Runnable listener) {
        builder.setPositiveButton(textResId, null);
        positiveListener = listener;
        return this;
    }

    public RiverDialogBuilder setNegativeButton(int textResId, Runnable listener) {
        builder.setNegativeButton(textResId, null);
        negativeListener = listener;
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
        // Listeners are set on the shown buttons, so a click does not dismiss the dialog.
        bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private void bind(int which, Runnable listener) {
        if (listener != null) {
            dialog.getButton(which).setOnClickListener(v -> listener.run());
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
