/*
 * Static bridge between the Cocos2d-x game's native code and an AdmobManager instance. init must
 * run first: it captures the running Cocos2dxActivity and builds the manager on the layout that
 * holds the GL surface view. Until then, the null checks silently drop every lifecycle and ad
 * request. Requests go out as plain static calls. Results come back through the on* methods, which
 * move onto the GL thread before invoking the matching native callback, so native code receives
 * them on its own thread.
 */
package com.obralix;

import android.widget.FrameLayout;

import com.obralix.admob.AdmobManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AdmobHelper {

    /**
     * Set by init and used by every on* callback to post work to the GL thread; those callbacks
     * dereference it without a check, so they depend on init having run.
     */
    private static Cocos2dxActivity sActivity;
    private static AdmobManager sAdmobManager;

    public static void init() {
        sActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();

        // The GL surface view's parent is cast to FrameLayout, and that container of the game view
        // is what the manager receives.
        sAdmobManager = new AdmobManager(sActivity, (FrameLayout) glSurfaceView.getParent());
    }

    /**
     * The lifecycle forwards are no-ops before init because the manager is still null.
     */
    public static void pause() {
        if (sAdmobManager != null) {
            sAdmobManager.pause();
        }
    }

    public static void resume() {
        if (sAdmobManager != null) {
            sAdmobManager.resume();
        }
    }

    public static void destroy() {
        if (sAdmobManager != null) {
            sAdmobManager.destroy();
        }
    }

    /**
     * Each banner, interstitial and rewarded request is forwarded unchanged; before init it is
     * dropped and no load callback follows, so native code waiting on a result receives none.
     */
    public static void initBanner(String adUnitId) {
        if (sAdmobManager != null) {
            sAdmobManager.initBanner(adUnitId);
        }
    }

    public static void loadBanner() {
        if (sAdmobManager != null) {
            sAdmobManager.loadBanner();
        }
    }

    public static void showBanner() {
        if (sAdmobManager != null) {
            sAdmobManager.showBanner();
        }
    }

    public static void hideBanner() {
        if (sAdmobManager != null) {
            sAdmobManager.hideBanner();
        }
    }

    public static void initInterstitials(String[] adUnitIds) {
        if (sAdmobManager != null) {
            sAdmobManager.initInterstitials(adUnitIds);
        }
    }

    public static void loadInterstitial(int idx) {
        if (sAdmobManager != null) {
            sAdmobManager.loadInterstitial(idx);
        }
    }

    public static void showInterstitial(int idx) {
        if (sAdmobManager != null) {
            sAdmobManager.showInterstitial(idx);
        }
    }

    public static void initRewardeds(String[] adUnitIds) {
        if (sAdmobManager != null) {
            sAdmobManager.initRewardeds(adUnitIds);
        }
    }

    public static void loadRewarded(int idx) {
        if (sAdmobManager != null) {
            sAdmobManager.loadRewarded(idx);
        }
    }

    public static void showRewarded(int idx) {
        if (sAdmobManager != null) {
            sAdmobManager.showRewarded(idx);
        }
    }

    /**
     * Each callback captures its arguments as finals, queues a Runnable with runOnGLThread and
     * returns at once, so the native call happens later on the GL thread rather than on the
     * caller's thread.
     */
    public static void onInitialized() {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInitialized();
            }
        });
    }

    public static void onBannerLoaded(final boolean isOk) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnBannerLoaded(isOk);
            }
        });
    }

    public static void onInterstitialLoaded(final int idx, final boolean isOk) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInterstitialLoaded(idx, isOk);
            }
        });
    }

    public static void onInterstitialClosed(final int idx) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInterstitialClosed(idx);
            }
        });
    }

    public static void onRewardedLoaded(final int idx, final boolean isOk) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRewardedLoaded(idx, isOk);
            }
        });
    }

    /**
     * Both the index and the amount are carried across the thread hop and handed to native code as
     * received.
     */
    public static void onRewardedClosed(final int idx, final int amount) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnRewardedClosed(idx, amount);
            }
        });
    }

// @formatter:off
    private static native void nativeOnInitialized();
    /**
     * These are implemented in the game's native library and are reached only from the GL-thread
     * runnables above.
     */
    private static native void nativeOnBannerLoaded(boolean isOk);
    private static native void nativeOnInterstitialLoaded(int idx, boolean isOk);
    private static native void nativeOnInterstitialClosed(int idx);
    private static native void nativeOnRewardedLoaded(int idx, boolean isOk);
    private static native void nativeOnRewardedClosed(int idx, int amount);
// @formatter:on
}
