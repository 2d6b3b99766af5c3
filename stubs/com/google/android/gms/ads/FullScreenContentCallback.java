// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (play-services-ads
// is not served by Maven Central). Events of a shown full-screen ad; the stand-ins never show one.
package com.google.android.gms.ads;

/** Events of a full-screen ad that is shown. */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
