package com.lanrato.riversdk.core.callback;

/**
 * {@link ShowViewCallback}
 * Told when an SDK view (user center, FAQ, link page) is shown and when it is dismissed.
 */
public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
