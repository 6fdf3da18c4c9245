// Stand-in for the Google Mobile Ads SDK's rewarded ad, which no registry here serves: a load is
// answered on the main looper, filled when an ad unit id is set; a shown ad rewards 1, then closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private boolean mLoaded;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (mLoaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
