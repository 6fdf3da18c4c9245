// Stand-in for the Google Mobile Ads SDK's rewarded show callback, which no registry here serves.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
