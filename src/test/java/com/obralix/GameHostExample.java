package com.obralix;

import static com.obralix.ShadowAdmobHelper.NATIVE_CALLS;

import org.junit.Test;

/**
 * The README's example: plays the game's native side, calling the helpers as the game does, and
 * prints each native call that came back, in order. The plain test run skips it.
 */
public class GameHostExample extends GameTestBase {

    @Test
    public void playTheGame() {
        AdmobHelper.init();
        AdmobHelper.initBanner("banner-unit");
        AdmobHelper.loadBanner();
        AdmobHelper.showBanner();
        AdmobHelper.initInterstitials(new String[]{"interstitial-unit"});
        AdmobHelper.loadInterstitial(0);
        AdmobHelper.initRewardeds(new String[]{"rewarded-unit"});
        AdmobHelper.loadRewarded(0);
        idle();
        AdmobHelper.showInterstitial(0);
        AdmobHelper.showRewarded(0);

        IapHelper.init("placeholder-key", new String[]{"coins-0", "noads-1"});
        idle();
        IapHelper.requestProducts();
        IapHelper.purchase("coins");
        IapHelper.ackPurchase("coins");
        idle();
        activity.pause();
        activity.resume();
        idle();

        for (String call: NATIVE_CALLS) {
            System.out.println(call);
        }
    }
}
