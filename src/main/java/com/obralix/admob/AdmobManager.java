/*
 * Construction starts the Mobile Ads SDK on the UI thread and passes its completion to
 * AdmobHelper.onInitialized. Each ad kind has an init method that creates its objects, and those
 * objects must exist before its load and show calls. Every request is handed to runOnUiThread, so
 * steps requested from one thread reach the UI thread in the order they were asked. Every load
 * outcome, close and earned amount goes back to AdmobHelper keyed by the ad's index. The lifecycle
 * methods pause, resume and destroy act on the banner only.
 */
package com.obralix.admob;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obralix.AdmobHelper;

/**
 * Holds the banner, the interstitials and the rewarded ads, one ad unit per index, and reports
 * every outcome through AdmobHelper. Requests arrive from the GL thread and run on the UI thread.
 */
public class AdmobManager {

    private Activity mActivity;
    private FrameLayout mLayout;
    /**
     * Null until initBanner's runnable has run; loadBanner, showBanner and hideBanner need that to
     * have happened first.
     */
    private AdView mBannerView;
    /**
     * One ad per unit id, indexed by its position in the array given to initInterstitials.
     */
    private InterstitialAd[] mInterstitials;
    /**
     * Kept because a RewardedAd takes its unit id when it is built, and loadRewarded builds a new
     * one each time.
     */
    private String[] mRewardedAdUnitIds;
    /** A rewarded ad serves one show, so each load makes a new one. */
    private RewardedAd[] mRewardeds;

    public AdmobManager(Activity activity, FrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        AdmobHelper.onInitialized();
                    }
                });
            }
        });
    }

    /**
     * Only the banner follows the activity's lifecycle; the null checks let this run before
     * initBanner.
     */
    public void pause() {
        if (mBannerView != null) {
            mBannerView.pause();
        }
    }

    public void resume() {
        if (mBannerView != null) {
            mBannerView.resume();
        }
    }

    public void destroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    /** The banner sits at the bottom centre of the layout, hidden until showBanner(). */
    public void initBanner(final String adUnitId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerView = new AdView(mActivity);
                mBannerView.setAdSize(AdSize.BANNER);
                mBannerView.setAdUnitId(adUnitId);
                // GONE rather than INVISIBLE, so the banner takes no room until showBanner.
                mBannerView.setVisibility(View.GONE);
                mBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AdmobHelper.onBannerLoaded(true);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The error code is dropped; the native side learns only that the load
                        // failed.
                        AdmobHelper.onBannerLoaded(false);
                    }
                });
                // Added as the last child, so the FrameLayout draws it above the views added
                // before it, such as the game's surface.
                mLayout.addView(mBannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
        });
    }

    public void loadBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading does not change visibility, so a loaded banner stays hidden until
                // showBanner.
                mBannerView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void showBanner() {
        setBannerVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        setBannerVisibility(View.GONE);
    }

    /**
     * Show and hide also go through runOnUiThread, so they keep their order behind an initBanner
     * asked for earlier.
     */
    private void setBannerVisibility(final int visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerView.setVisibility(visibility);
            }
        });
    }

    public void initInterstitials(final String[] adUnitIds) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call replaces the whole array, together with the listeners the previous
                // ads reported through.
                mInterstitials = new InterstitialAd[adUnitIds.length];
                for (int i = 0; i < adUnitIds.length; i++) {
                    // A final copy of i for each listener, so a load of the second unit reports
                    // index 1 and not the loop's last value.
                    final int idx = i;
                    mInterstitials[i] = new InterstitialAd(mActivity);
                    mInterstitials[i].setAdUnitId(adUnitIds[i]);
                    mInterstitials[i].setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            AdmobHelper.onInterstitialLoaded(idx, true);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdmobHelper.onInterstitialLoaded(idx, false);
                        }

                        @Override
                        public void onAdClosed() {
                            // Nothing is reloaded here; the caller must call loadInterstitial
                            // again before the next show.
                            AdmobHelper.onInterstitialClosed(idx);
                        }
                    });
                }
            }
        });
    }

    public void loadInterstitial(final int idx) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is not checked, and an out-of-range one throws on the UI thread, not
                // in the caller.
                mInterstitials[idx].loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void showInterstitial(final int idx) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An ad that has not loaded is skipped without any callback, so the caller gets no
                // close for that show.
                if (mInterstitials[idx].isLoaded()) {
                    mInterstitials[idx].show();
                }
            }
        });
    }

    public void initRewardeds(final String[] adUnitIds) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardedAdUnitIds = adUnitIds;
                // Every slot starts null, which showRewarded treats as not loaded.
                mRewardeds = new RewardedAd[adUnitIds.length];
            }
        });
    }

    public void loadRewarded(final int idx) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new RewardedAd replaces the slot on every load, because a shown one cannot be
                // shown again.
                mRewardeds[idx] = new RewardedAd(mActivity, mRewardedAdUnitIds[idx]);
                mRewardeds[idx].loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        AdmobHelper.onRewardedLoaded(idx, true);
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        AdmobHelper.onRewardedLoaded(idx, false);
                    }
                });
            }
        });
    }

    /** The close reports the amount earned, 0 when the user left before the reward. */
    public void showRewarded(final int idx) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A slot that was never loaded, or whose load has not finished, returns without
                // reporting anything.
                if (mRewardeds[idx] == null || !mRewardeds[idx].isLoaded()) {
                    return;
                }
                mRewardeds[idx].show(mActivity, new RewardedAdCallback() {
                    // A new callback for each show, so the amount starts at 0 and one show's
                    // reward cannot carry over to the next.
                    private int mAmount;

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        // A second reward during the same show overwrites the first; it is not
                        // added to it.
                        mAmount = reward.getAmount();
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // For example, unit 0 closed after a reward of 1 reports (0, 1).
                        AdmobHelper.onRewardedClosed(idx, mAmount);
                    }
                });
            }
        });
    }
}
