// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads is not served
// by Maven Central). Banner events; the stand-in AdView only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

/** Banner ad events, all empty by default. */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
