/* Stand-in for the User Messaging Platform (no consent forms here): holds the form-dismissed callback type. */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when no form was needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
