package com.lanrato.riversdk.core.customdialog.model;

/**
 * What the custom dialog shows: a title, a text and one link button. openInBrowser "1" opens the
 * link in the browser, anything else in the SDK web view.
 */
public class DialogParams {
    private String title;
    private String content;
    private String btnText;
    private String link;
    private String openInBrowser;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getLink() {
        return link;
    }

    public String getOpenInBrowser() {
        return openInBrowser;
    }
}
