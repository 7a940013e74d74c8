package com.lanrato.riversdk.core.callback;

/**
 * {@link DialogCallback}
 * Confirm and cancel of an SDK dialog; onConfirm(String) carries a result value where a dialog has
 * one.
 */
public interface DialogCallback {
    void onConfirm();

    default void onConfirm(String value) {
    }

    void onCancel();
}
