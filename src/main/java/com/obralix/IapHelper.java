/*
 * Static bridge between native game code and BillingManager for one-time purchases. init stores
 * the current Cocos2dxActivity and builds the manager from the public key and the product id
 * strings; until then the other requests are dropped by their null checks. Results return through
 * onSkuDetailsResponse, onPurchaseUpdated and the ack callback, and each of these reposts onto the
 * GL thread before calling the native handler.
 */
package com.obralix;

import com.obralix.iap.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IapHelper {

    private static Cocos2dxActivity sActivity;
    private static BillingManager sBillingManager;

    public static void init(String base64EncodedPublicKey, String[] skuIds) {
        sActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // The ids are copied into a mutable ArrayList because Arrays.asList only gives a
        // fixed-size view of the array. BillingManager expects each entry as id-type, for example
        // "gems-0", and parses it in its constructor.
        List<String> skuList = new ArrayList<>(Arrays.asList(skuIds));
        sBillingManager = new BillingManager(sActivity, base64EncodedPublicKey, skuList);
    }

    public static void requestProducts() {
        if (sBillingManager != null) {
            sBillingManager.querySkuDetails();
        }
    }

    public static void purchase(String skuId) {
        if (sBillingManager != null) {
            sBillingManager.initiatePurchaseFlow(skuId);
        }
    }

    /**
     * The result reaches native code as nativeOnConsumeFinished with the skuId captured here.
     * BillingManager invokes this callback only on its consumable path, so for other product types
     * nothing comes back.
     */
    public static void ackPurchase(final String skuId) {
        if (sBillingManager != null) {
            sBillingManager.ackPurchase(skuId, new BillingManager.IAckPurchaseCallback() {
                @Override
                public void onAckPurchaseFinished(final boolean isOK) {
                    sActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeOnConsumeFinished(isOK, skuId);
                        }
                    });
                }
            });
        }
    }

    public static void resume() {
        if (sBillingManager != null) {
            sBillingManager.resume();
        }
    }

    public static void destroy() {
        if (sBillingManager != null) {
            sBillingManager.destroy();
        }
    }

// @formatter:off
    public static void onSkuDetailsResponse(final int responseCode, final String[] skuDetailsJsonArr) {
        // skuDetailsJsonArr is null when the query failed or returned no list; it is passed
        // through as it is.
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSkuDetailsResponse(responseCode, skuDetailsJsonArr);
            }
        });
    }

    /**
     * purchaseJson is an empty string on BillingManager's failure paths and the enriched purchase
     * JSON on success.
     */
    public static void onPurchaseUpdated(final int responseCode, final String skuId, final String purchaseJson) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseUpdated(responseCode, skuId, purchaseJson);
            }
        });
    }

    private static native void nativeOnSkuDetailsResponse(int responseCode, String[] skuDetailsJsonArr);
    private static native void nativeOnPurchaseUpdated(int responseCode, String skuId, String purchaseJson);
    private static native void nativeOnConsumeFinished(boolean isOk, String skuId);
// @formatter:on
}
