package com.lanrato.riversdk.core.customdialog.model;

/**
 * The custom dialog config the server sends for the current role (the "data" of sdkDialog/getInfo).
 */
public class CustomConfig {
    /** Delay before the dialog shows, in ms. */
    private long showDelay;
    private DialogParams dialogParams;
    private WebviewParams webviewParams;

    public long getShowDelay() {
        return showDelay;
    }

    public DialogParams getDialogParams() {
        return dialogParams;
    }

    public WebviewParams getWebviewParams() {
        return webviewParams;
    }
}
