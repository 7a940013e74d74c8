package com.lanrato.riversdk.consent;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.model.UserInformation;
import com.selvinex.stubs.consent.UmpConsent;

/**
 * {@link AdmobConsentHelper}
 * The AdMob (UMP) consent form: whether one is offered, and showing it.
 */
public class AdmobConsentHelper {

    public boolean canShowConsentForm() {
        return UmpConsent.isConsentFormAvailable();
    }

    /**
     * The form's answer arrives as onConfirm(value), "1" consent and "0" no consent.
     */
    public void showConsentForm(Activity activity, DialogCallback callback) {
        UmpConsent.showForm(activity, callback::onConfirm);
    }

    /**
     * Shows the form again when a page asks for it, and applies the new answer as the DMA status.
     */
    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        UmpConsent.showForm(activity, consent -> {
            UserInformation.getInstance().setDMAStatus(consent);
            FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.getApplicationContext(), consent);
        });
    }
}
