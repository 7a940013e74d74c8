/*
 * Shows a server-configured prompt from DialogParams, with its views built in code rather than
 * inflated. The layout is a vertical column of the text, an optional link button and a close
 * button, with the title set on the dialog itself. The caller creates it with an Activity and
 * chains setOpenLinkAction and setTag before showing it. A link tap dismisses the dialog, then
 * passes the link and the browser flag to the listener.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.core.customdialog.model.DialogParams;

/**
 * The server-configured prompt: title, text, a link button and a close button. Tapping the link
 * hands it to the OpenLinkListener and closes the dialog.
 */
public class CustomDialog extends Dialog {

    /**
     * Receives the link and whether DialogParams asked for the browser; the dialog only forwards
     * them.
     */
    public interface OpenLinkListener {
        void openLink(Activity activity, String link, boolean openInBrowser);
    }

    /**
     * The activity the views are built in; it is also passed to the listener so that a page can be
     * opened from it.
     */
    private final Activity activity;
    private final DialogParams params;
    private OpenLinkListener openLinkListener;
    /**
     * Read only in onCreate, so a tag set after the dialog is first created does not reach the
     * view.
     */
    private String tag;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        this.params = params;
    }

    public CustomDialog setOpenLinkAction(OpenLinkListener listener) {
        this.openLinkListener = listener;
        return this;
    }

    public CustomDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp converted to pixels: at a density of 2.0 this gives 32 px of padding on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // The tag marks the dialog's view, e.g. "prompt_user_dialog".
        root.setTag(tag);
        setTitle(params.getTitle());
        TextView content = new TextView(activity);
        content.setText(params.getContent());
        root.addView(content);
        // With no link there is no link button; the close button is added in every case.
        if (!TextUtils.isEmpty(params.getLink())) {
            Button linkButton = new Button(activity);
            // An empty button text falls back to the link itself, so a link with no btnText shows
            // its url on the button.
            linkButton.setText(TextUtils.isEmpty(params.getBtnText()) ? params.getLink() : params.getBtnText());
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling out, so the dialog is already closing when the
                    // listener opens a page; with no listener, the tap only closes it.
                    dismiss();
                    if (openLinkListener != null) {
                        // Only the exact string "1" selects the browser; null or any other value
                        // gives false.
                        openLinkListener.openLink(activity, params.getLink(), "1".equals(params.getOpenInBrowser()));
                    }
                }
            });
            root.addView(linkButton);
        }
        Button closeButton = new Button(activity);
        closeButton.setText(android.R.string.cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(closeButton);
        setContentView(root);
    }
}
