/*
 * Checks that the manifest's launcher intent resolves to AppActivity. It also checks that
 * AppActivity's destroy ends the purchase connection, so a later purchase is reported as code 4
 * (ITEM_UNAVAILABLE) for its SKU.
 */
package com.obralix;

import static com.obralix.ShadowAdmobHelper.NATIVE_CALLS;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.game.two.legend.ninja.warrior.AppActivity;
import com.game.two.legend.ninja.warrior.BuildConfig;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppActivityTest extends GameTestBase {

    @Test
    public void launcherIsAppActivityAndItsDestroyEndsPurchases() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(AppActivity.class.getName(), info.activityInfo.name);

        IapHelper.init("placeholder-key", new String[]{"coins-0"});
        idle();
        activity.pause().stop().destroy();
        IapHelper.purchase("coins");
        // Index 1, because index 0 holds the SKU details report that the idle() after init
        // delivered.
        assertEquals("purchaseUpdated 4 coins ", NATIVE_CALLS.get(1));
    }
}
