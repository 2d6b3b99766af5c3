// Stand-in for Google Mobile Ads'
// com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback (play-services-ads is
// not served by Maven Central).
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Load callback of RewardedInterstitialAd.load. */
public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
