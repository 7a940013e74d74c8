package com.lanrato.riversdk.global.privacy;

import android.app.Activity;

/**
 * {@link RefusePrivacyCallback}
 * The refuse notice's answer: back shows the refused dialog again, exit stops the chain.
 */
public class RefusePrivacyCallback {

    private final Activity activity;
    private final GamePrivacyProcesser processer;
    private final int privacyType;

    public RefusePrivacyCallback(Activity activity, GamePrivacyProcesser processer, int privacyType) {
        this.activity = activity;
        this.processer = processer;
        this.privacyType = privacyType;
    }

    public void onBack() {
        switch (privacyType) {
            case GamePrivacyProcesser.PRIVACY_LINK_LOAD:
                processer.showWebPrivacyDialog(activity, privacyType);
                break;
            case GamePrivacyProcesser.KOREA_PRIVACY_LINK_LOAD_LOGIN:
            case GamePrivacyProcesser.KOREA_PRIVACY_LINK_LOAD_USERCENTER:
                processer.showKoreaWebPrivacyDialog(activity, privacyType);
                break;
            case GamePrivacyProcesser.DMA_PRIVACY_LINK_LOAD_LOGIN:
                // The DMA dialogs are private to the step, which shows them again when run again.
                processer.onProcess(processer.event);
                break;
            default:
                processer.showPrivacyDialog(activity);
        }
    }

    public void onExit() {
        processer.apply(processer.event, 1);
    }
}
