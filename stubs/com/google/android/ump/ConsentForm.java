// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentForm (the UMP library is not
// served by Maven Central). Only its dismissal listener is used; no form is ever shown.
package com.google.android.ump;

/** The consent form; holds the listener called when the form flow ends. */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
