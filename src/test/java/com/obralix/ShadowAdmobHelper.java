/*
 * Stands in for AdmobHelper's native methods under Robolectric and records each call in
 * NATIVE_CALLS as one line: the event name, then its arguments separated by spaces, such as
 * "interstitialLoaded 1 true". ShadowIapHelper writes to the same list, so a test sees ad and
 * purchase events in one order, and GameTestBase clears the list before each test.
 */
package com.obralix;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the game's native library for AdmobHelper: records each native call, in order. */
@Implements(AdmobHelper.class)
public class ShadowAdmobHelper {

    /** The native calls of both helpers, in the order they arrived. */
    public static final List<String> NATIVE_CALLS = new ArrayList<>();

    @Implementation
    protected static void nativeOnInitialized() {
        NATIVE_CALLS.add("initialized");
    }

    @Implementation
    protected static void nativeOnBannerLoaded(boolean isOk) {
        NATIVE_CALLS.add("bannerLoaded " + isOk);
    }

    @Implementation
    protected static void nativeOnInterstitialLoaded(int idx, boolean isOk) {
        NATIVE_CALLS.add("interstitialLoaded " + idx + " " + isOk);
    }

    @Implementation
    protected static void nativeOnInterstitialClosed(int idx) {
        NATIVE_CALLS.add("interstitialClosed " + idx);
    }

    @Implementation
    protected static void nativeOnRewardedLoaded(int idx, boolean isOk) {
        NATIVE_CALLS.add("rewardedLoaded " + idx + " " + isOk);
    }

    @Implementation
    protected static void nativeOnRewardedClosed(int idx, int amount) {
        // A close before any reward records an amount of 0, as in "rewardedClosed 0 0".
        NATIVE_CALLS.add("rewardedClosed " + idx + " " + amount);
    }
}
