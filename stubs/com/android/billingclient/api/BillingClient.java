// Stand-in for Google Play Billing's client, which no registry here serves. It connects at once,
// answers every listener on the main looper after the call returns, knows every SKU it is asked
// about and answers unpaid: it owns nothing and a flow ends as USER_CANCELED, unless a test puts
// purchases in OWNED or sets nextFlowPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    /** The purchases the account owns, shared by every client as the store's are. */
    public static final List<Purchase> OWNED = new ArrayList<>();
    /** The purchase the next flow returns; null ends it as USER_CANCELED. */
    public static Purchase nextFlowPurchase;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener mListener;
    private boolean mReady;

    /**
     * Returns the client itself and ignores the context; the library's newBuilder returns a
     * separate BillingClient.Builder.
     */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        mListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    /**
     * Builds without checks; the library's builder throws when no listener was set or when pending
     * purchases were not enabled.
     */
    public BillingClient build() {
        return this;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Ready at once; the library's client becomes ready only after it has bound to the store's
        // service.
        mReady = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(OWNED));
    }

    /** An empty SKU list is a DEVELOPER_ERROR with no details. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku: params.getSkusList()) {
            Map<String, String> json = new HashMap<>();
            json.put("productId", sku);
            json.put("type", params.getSkuType());
            skuDetailsList.add(new SkuDetails(new JSONObject(json)));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (skuDetailsList.isEmpty()) {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR), null);
                } else {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
                }
            }
        });
    }

    /**
     * Ignores the activity and params and shows no purchase screen; the outcome comes from
     * nextFlowPurchase alone.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = nextFlowPurchase;
        nextFlowPurchase = null;
        if (purchase != null) {
            OWNED.add(purchase);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
                } else {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = ownedPurchase(params.getPurchaseToken());
                OWNED.remove(purchase);
                listener.onConsumeResponse(result(purchase), params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = ownedPurchase(params.getPurchaseToken());
                if (purchase != null) {
                    purchase.mAcknowledged = true;
                }
                listener.onAcknowledgePurchaseResponse(result(purchase));
            }
        });
    }

    private static Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase: OWNED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase ownedPurchase) {
        return new BillingResult(ownedPurchase != null ? BillingResponseCode.OK : BillingResponseCode.ERROR);
    }
}
