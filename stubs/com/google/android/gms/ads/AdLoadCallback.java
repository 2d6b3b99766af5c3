// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoadCallback (play-services-ads is not
// served by Maven Central). Base of the full-screen ads' load callbacks.
package com.google.android.gms.ads;

/** Result of a full-screen ad load: the ad, or the error. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
