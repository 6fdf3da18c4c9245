/*
 * Records IapHelper's native callbacks in the NATIVE_CALLS list that ShadowAdmobHelper holds, one
 * line per call with its arguments separated by spaces.
 */
package com.obralix;

import static com.obralix.ShadowAdmobHelper.NATIVE_CALLS;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the game's native library for IapHelper: records each native call, in order. */
@Implements(IapHelper.class)
public class ShadowIapHelper {

    @Implementation
    protected static void nativeOnSkuDetailsResponse(int responseCode, String[] skuDetailsJsonArr) {
        // Arrays.toString gives "null" for a null array, as in "skuDetails 5 null", and otherwise
        // gives the JSON strings in brackets separated by commas.
        NATIVE_CALLS.add("skuDetails " + responseCode + " " + Arrays.toString(skuDetailsJsonArr));
    }

    @Implementation
    protected static void nativeOnPurchaseUpdated(int responseCode, String skuId, String purchaseJson) {
        // An empty purchaseJson leaves a trailing space, as in "purchaseUpdated 1 coins ".
        NATIVE_CALLS.add("purchaseUpdated " + responseCode + " " + skuId + " " + purchaseJson);
    }

    @Implementation
    protected static void nativeOnConsumeFinished(boolean isOk, String skuId) {
        NATIVE_CALLS.add("consumeFinished " + isOk + " " + skuId);
    }
}
