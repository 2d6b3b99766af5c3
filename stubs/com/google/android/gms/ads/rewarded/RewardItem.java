// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardItem (play-services-ads is not
// served by Maven Central). The app reads nothing from it, and the stand-ins never grant one.
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad grants. */
public interface RewardItem {
}
