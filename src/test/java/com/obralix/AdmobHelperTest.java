/*
 * Drives AdmobHelper the way the game does and checks the native callbacks that ShadowAdmobHelper
 * writes into NATIVE_CALLS, in order. Work that is posted to the main looper runs only at idle(),
 * so the calls made before an idle() run together. The tests cover the wait for init, each ad
 * kind's load and close reports, ads that are not loaded, empty unit ids and the activity
 * lifecycle.
 */
package com.obralix;

import static com.obralix.ShadowAdmobHelper.NATIVE_CALLS;
import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class AdmobHelperTest extends GameTestBase {

    /**
     * Clears the record after init, so later assertions see only ad events and not the
     * "initialized" entry.
     */
    private static void initAds() {
        AdmobHelper.init();
        NATIVE_CALLS.clear();
    }

    @Test
    public void requestsWaitForInitWhichReportsTheSdkReady() {
        AdmobHelper.initBanner("banner-unit");
        AdmobHelper.loadBanner();
        AdmobHelper.initInterstitials(new String[]{"interstitial-unit"});
        AdmobHelper.loadInterstitial(0);
        AdmobHelper.initRewardeds(new String[]{"rewarded-unit"});
        AdmobHelper.loadRewarded(0);
        idle();
        // Even after the looper has run, none of the six requests made before init may report a
        // load or a failure.
        assertEquals(Collections.emptyList(), NATIVE_CALLS);

        AdmobHelper.init();
        // Checked without idle(), so the report is expected during the init call itself, and the
        // earlier requests still add nothing.
        assertEquals(Arrays.asList("initialized"), NATIVE_CALLS);
    }

    @Test
    public void bannerLoadsAtTheBottomCentreAndShowsOnRequest() {
        initAds();
        AdmobHelper.initBanner("banner-unit");
        AdmobHelper.loadBanner();
        idle();
        assertEquals(Arrays.asList("bannerLoaded true"), NATIVE_CALLS);

        // The banner is found as the last child of the layout that holds the game's GL view.
        ViewGroup layout = (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
        AdView banner = (AdView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        // Checked without idle(): a visibility change asked for from the main thread is expected
        // to apply at once.
        AdmobHelper.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdmobHelper.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialReportsItsLoadAndClose() {
        initAds();
        AdmobHelper.initInterstitials(new String[]{"interstitial-unit-0", "interstitial-unit-1"});
        // Only the second of two units is loaded, so both expected reports carry index 1.
        AdmobHelper.loadInterstitial(1);
        idle();
        AdmobHelper.showInterstitial(1);
        idle();
        assertEquals(Arrays.asList("interstitialLoaded 1 true", "interstitialClosed 1"), NATIVE_CALLS);
    }

    @Test
    public void rewardedReportsItsLoadAndTheAmountEarned() {
        initAds();
        AdmobHelper.initRewardeds(new String[]{"rewarded-unit"});
        AdmobHelper.loadRewarded(0);
        idle();
        AdmobHelper.showRewarded(0);
        idle();
        // The close is expected to carry the amount earned before it, here 1.
        assertEquals(Arrays.asList("rewardedLoaded 0 true", "rewardedClosed 0 1"), NATIVE_CALLS);
    }

    @Test
    public void adsNotLoadedAreNotShown() {
        initAds();
        AdmobHelper.initInterstitials(new String[]{"interstitial-unit"});
        AdmobHelper.initRewardeds(new String[]{"rewarded-unit"});
        // Shown without any load, so neither a show nor a close may be reported.
        AdmobHelper.showInterstitial(0);
        AdmobHelper.showRewarded(0);
        idle();
        assertEquals(Collections.emptyList(), NATIVE_CALLS);
    }

    @Test
    public void loadWithEmptyAdUnitFails() {
        initAds();
        // An empty unit id is expected to fail each kind's load, reported in the order the loads
        // were made.
        AdmobHelper.initBanner("");
        AdmobHelper.initInterstitials(new String[]{""});
        AdmobHelper.initRewardeds(new String[]{""});
        AdmobHelper.loadBanner();
        AdmobHelper.loadInterstitial(0);
        AdmobHelper.loadRewarded(0);
        idle();
        assertEquals(Arrays.asList("bannerLoaded false", "interstitialLoaded 0 false", "rewardedLoaded 0 false"), NATIVE_CALLS);
    }

    @Test
    public void activityLifecycleReachesTheBanner() {
        initAds();
        AdmobHelper.initBanner("banner-unit");
        // While the activity is paused, the banner load is expected to report nothing until the
        // resume.
        activity.pause();
        AdmobHelper.loadBanner();
        idle();
        assertEquals(Collections.emptyList(), NATIVE_CALLS);
        activity.resume();
        idle();
        assertEquals(Arrays.asList("bannerLoaded true"), NATIVE_CALLS);

        activity.pause();
        AdmobHelper.loadBanner();
        // After destroy, the load asked for while paused must not report again, even after
        // AdmobHelper.resume.
        activity.stop().destroy();
        AdmobHelper.resume();
        idle();
        assertEquals(Arrays.asList("bannerLoaded true"), NATIVE_CALLS);
    }
}
