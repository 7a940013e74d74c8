// Stand-in for Google's User Messaging Platform (UMP) consent form used with AdMob (no Google consent service here).
package com.selvinex.stubs.consent;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Offers a consent form where consent is required (EEA, UK and Switzerland, by the device's region)
 * and hands back the answer: "1" consent, "0" no consent.
 */
public final class UmpConsent {

    public interface OnFormDismissed {
        void onDismissed(String consent);
    }

    private static final Set<String> CONSENT_REGIONS = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    private UmpConsent() {
    }

    public static boolean isConsentFormAvailable() {
        return CONSENT_REGIONS.contains(Locale.getDefault().getCountry());
    }

    public static void showForm(Activity activity, OnFormDismissed listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app asks for your consent to use your personal data for ads and measurement.")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> listener.onDismissed("1"))
                .setNegativeButton("Do not consent", (d, w) -> listener.onDismissed("0"))
                .show();
    }
}
