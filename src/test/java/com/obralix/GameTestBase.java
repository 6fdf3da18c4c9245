/*
 * Before each test, this clears the static state that would otherwise carry over between tests:
 * both helpers' managers, the stub store's owned purchases and queued flow result, and the
 * recorded native calls. It then builds a fresh AppActivity and takes it through setup, so each
 * test starts with the activity resumed.
 */
package com.obralix;

import static com.obralix.ShadowAdmobHelper.NATIVE_CALLS;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.game.two.legend.ninja.warrior.AppActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game's activity with the native side played by the shadows, and nothing owned. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdmobHelper.class, ShadowIapHelper.class})
public abstract class GameTestBase {

    protected ActivityController<AppActivity> activity;

    @Before
    public void startGame() {
        // Cleared by reflection because the helpers keep their managers in static fields, which
        // would still point at the previous test's activity.
        ReflectionHelpers.setStaticField(AdmobHelper.class, "sAdmobManager", null);
        ReflectionHelpers.setStaticField(IapHelper.class, "sBillingManager", null);
        BillingClient.OWNED.clear();
        BillingClient.nextFlowPurchase = null;
        NATIVE_CALLS.clear();
        // setup() takes the activity through create, start and resume, which reaches
        // AppActivity.onResume and the helpers' resume.
        activity = Robolectric.buildActivity(AppActivity.class).setup();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including the answers that the stub
        // BillingClient posts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
