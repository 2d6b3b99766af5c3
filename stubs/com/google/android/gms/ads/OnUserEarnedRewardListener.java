// Stand-in for Google Mobile Ads' com.google.android.gms.ads.OnUserEarnedRewardListener (play-services-ads
// is not served by Maven Central).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Called when the user has earned the reward of a rewarded ad. */
public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
