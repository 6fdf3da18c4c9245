// Stand-in for the Google Mobile Ads SDK's interstitial, which no registry here serves: a load is
// answered on the main looper, filled when an ad unit id is set; a shown ad is closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (mLoaded) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdClosed();
            }
        });
    }
}
