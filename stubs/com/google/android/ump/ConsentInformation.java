// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentInformation (the UMP library
// is not served by Maven Central). Consent is never required: an update succeeds at once, and after it
// ads may be requested.
package com.google.android.ump;

import android.app.Activity;

/** The app's consent state, from UserMessagingPlatform.getConsentInformation. */
public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                  OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener);

    boolean canRequestAds();

    interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }
}
