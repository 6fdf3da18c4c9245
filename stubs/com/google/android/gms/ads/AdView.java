// Stand-in for the Google Mobile Ads SDK's banner, which no registry here serves: a plain view
// whose load is answered on the main looper, filled when an ad unit id is set. A paused banner
// answers once resumed, a destroyed one never.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View {

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mPaused;
    private boolean mDestroyed;
    private boolean mLoadPending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mLoadPending = !mDestroyed;
        answerLoad();
    }

    private void answerLoad() {
        if (!mLoadPending || mPaused) {
            return;
        }
        mLoadPending = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        answerLoad();
    }

    public void destroy() {
        mDestroyed = true;
        mLoadPending = false;
    }
}
