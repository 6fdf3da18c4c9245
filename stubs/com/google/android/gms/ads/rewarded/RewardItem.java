// Stand-in for the Google Mobile Ads SDK's reward, which no registry here serves.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
