/* Stand-in for the User Messaging Platform (no consent forms here): forms are never shown. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /** No form is required here: the listener gets a null error on the main Looper. */
    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(listener, null);
    }

    /** No privacy options form exists here: the listener gets a FormError on the main Looper. */
    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(listener, new FormError(FormError.CODE_FORM_UNAVAILABLE,
                "no privacy options form here"));
    }

    private static void post(ConsentForm.OnConsentFormDismissedListener listener, FormError error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
