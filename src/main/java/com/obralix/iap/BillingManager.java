/*
 * Wraps the Play Billing client for one-time (INAPP) products. The constructor parses product ids
 * tagged with a consumable or non-consumable type, connects, then loads product details and
 * reconciles existing purchases. Purchases arrive through initiatePurchaseFlow, onPurchasesUpdated
 * or resume and go to handlePurchase, which verifies the signature, records unacknowledged tokens
 * in mUnAckPurchases and reports to IapHelper. The game then calls ackPurchase, which consumes or
 * acknowledges the purchase by type and drops the token on success. Service calls go through
 * executeServiceRequest, which reconnects first when the connection flag is false.
 */
package com.obralix.iap;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obralix.IapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    /**
     * These type codes are read from the part after the dash in each configured product id.
     */
    private static final int CONSUMABLE = 0;
    private static final int NON_CONSUMABLE = 1;

    private Activity mActivity;
    private BillingClient mBillingClient;
    private String mLicenseKey;
    /**
     * Set true only when setup reports OK and cleared on disconnect; it gates purchases and
     * executeServiceRequest.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Filled by the first successful details query. A non-empty map stops querySkuDetails from
     * querying again, and a product missing from it cannot be bought.
     */
    private Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    private Map<String, Integer> mSkuTypes = new HashMap<>();
    /**
     * Maps a product id to the purchase token that still needs consuming or acknowledging. It
     * holds one token per product, so a later put for the same id replaces the earlier one.
     */
    private Map<String, String> mUnAckPurchases = new HashMap<>();
    /**
     * Holds products found already acknowledged at startup that are not typed CONSUMABLE; these
     * report ownership instead of launching a new flow.
     */
    private List<String> mAckSkuIds = new ArrayList<>();
    private List<String> mSkuIds = new ArrayList<>();
    /**
     * Holds the product whose billing flow was launched; onPurchasesUpdated or resume clears it
     * after handling.
     */
    private String mPurchasingSkuId;

    public interface IAckPurchaseCallback {
        void onAckPurchaseFinished(boolean isOK);
    }

    public BillingManager(Activity activity, String base64EncodedPublicKey, List<String> skuIds) {
        mActivity = activity;
        mLicenseKey = base64EncodedPublicKey;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Each id must split into exactly two parts on '-'. For example, "coins-0" gives id coins
        // with type CONSUMABLE, while "a-b-1" or "coins" is skipped. A non-numeric type part makes
        // Integer.valueOf throw.
        for (String id: skuIds) {
            String[] parts = id.split("-");
            if (parts.length == 2) {
                mSkuIds.add(parts[0]);
                mSkuTypes.put(parts[0], Integer.valueOf(parts[1]));
            }
        }

        // Runs after a successful connection. It requests details, then walks the existing INAPP
        // purchases: unacknowledged ones go through handlePurchase and are reported to native
        // code, acknowledged consumables are queued and consumed with no callback so they can be
        // bought again, and the rest are remembered as owned.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetails();
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getPurchasesList() != null) {
                    for (Purchase purchase: result.getPurchasesList()) {
                        if (!purchase.isAcknowledged()) {
                            handlePurchase(purchase);
                        } else {
                            Integer skuType = mSkuTypes.get(purchase.getSku());
                            if (skuType != null && skuType == CONSUMABLE) {
                                mUnAckPurchases.put(purchase.getSku(), purchase.getPurchaseToken());
                                ackPurchase(purchase.getSku(), null);
                            } else {
                                mAckSkuIds.add(purchase.getSku());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "Purchases updated: " + billingResult.getResponseCode());
        // Only a single-item result is matched to its own product. A null or empty list, or
        // several purchases, is reported against mPurchasingSkuId with the raw response code.
        if (purchases != null && purchases.size() == 1) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchase(purchases.get(0));
            } else {
                IapHelper.onPurchaseUpdated(billingResult.getResponseCode(), purchases.get(0).getSku(), "");
            }
        } else {
            IapHelper.onPurchaseUpdated(billingResult.getResponseCode(), mPurchasingSkuId, "");
        }
        // Cleared here so that resume does not report the same flow a second time.
        mPurchasingSkuId = null;
    }

    public void querySkuDetails() {
        // Skipped once details are cached; a failed query leaves the map empty, so the next call
        // tries again.
        if (mBillingClient != null && mSkuDetails.size() <= 0) {
            querySkuDetailsAsync(mSkuIds, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "SkuDetails response: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        int len = skuDetailsList.size();
                        // Each product's raw JSON is sent to native code in list order, while the
                        // SkuDetails objects are cached by id for launching flows.
                        String[] skuDetailsJson = new String[len];
                        for (int i = 0; i < len; i++) {
                            skuDetailsJson[i] = skuDetailsList.get(i).getOriginalJson();
                            mSkuDetails.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                        }

                        IapHelper.onSkuDetailsResponse(billingResult.getResponseCode(), skuDetailsJson);
                    } else {
                        IapHelper.onSkuDetailsResponse(billingResult.getResponseCode(), null);
                    }
                }
            });
        }
    }

    /**
     * Runs a synchronous query of INAPP purchases and returns the first one whose product id
     * matches, or null if there is none or the client is gone.
     */
    private Purchase getPurchaseBySkuId(final String skuId) {
        Purchase result = null;
        if (mBillingClient != null) {
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase: purchasesResult.getPurchasesList()) {
                    if (purchase.getSku().equals(skuId)) {
                        result = purchase;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void initiatePurchaseFlow(final String skuId) {
        if (mBillingClient == null) {
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, skuId, "");
            return;
        }

        // Each early exit reports ITEM_UNAVAILABLE for the requested id, so native code gets a
        // result instead of waiting.
        if (!mIsServiceConnected) {
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, skuId, "");
            return;
        }

        if (!mSkuDetails.containsKey(skuId)) {
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, skuId, "");
            return;
        }

        // A token still pending consume or acknowledge means the product was already paid for, so
        // it is re-reported through handlePurchase instead of starting a new charge.
        if (mUnAckPurchases.containsKey(skuId)) {
            Purchase purchase = getPurchaseBySkuId(skuId);
            if (purchase != null) {
                handlePurchase(purchase);
            } else {
                IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, skuId, "");
            }
            return;
        }

        // Only ids recorded at startup as acknowledged and typed NON_CONSUMABLE take this branch;
        // acknowledged consumables are never added to mAckSkuIds, so they fall through to a new
        // flow.
        if (mAckSkuIds.contains(skuId)) {
            Integer skuType = mSkuTypes.get(skuId);
            if (skuType != null && skuType == NON_CONSUMABLE) {
                Purchase purchase = getPurchaseBySkuId(skuId);
                if (purchase != null) {
                    // Already owned non-consumable: report it with its purchase data
                    IapHelper.onPurchaseUpdated(9, skuId, purchaseToJsonString(purchase));
                } else {
                    IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, skuId, "");
                }
                return;
            }
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // launchBillingFlow is posted to the UI thread, and mPurchasingSkuId is set after
                // the launch so resume or onPurchasesUpdated can tie the outcome to this product.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mSkuDetails.get(skuId))
                                .build();
                        mBillingClient.launchBillingFlow(mActivity, flowParams);
                        mPurchasingSkuId = skuId;
                    }
                });
            }
        });

        if (!mIsServiceConnected) {
            IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, skuId, "");
        }
    }

    /**
     * Handles a return from the purchase screen while a flow is pending. An unacknowledged
     * purchase of that product is processed; otherwise the flow counts as USER_CANCELED. Either
     * way the pending id is cleared.
     */
    public void resume() {
        if (mPurchasingSkuId != null) {
            Purchase purchase = null;
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getPurchasesList() != null) {
                for (Purchase tempPurchase: purchasesResult.getPurchasesList()) {
                    if (tempPurchase.getSku().equals(mPurchasingSkuId) && !tempPurchase.isAcknowledged()) {
                        purchase = tempPurchase;
                        break;
                    }
                }
            }

            if (purchase != null) {
                handlePurchase(purchase);
            } else {
                IapHelper.onPurchaseUpdated(BillingClient.BillingResponseCode.USER_CANCELED, mPurchasingSkuId, "");
            }
            mPurchasingSkuId = null;
        }
    }

    /**
     * The client is ended and dropped only when it reports ready; after that the methods that
     * check mBillingClient for null do nothing.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * executeOnSuccess runs from the listener only when setup returns OK. On any other code it is
     * discarded and the connection flag is left untouched.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing setup finished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing disconnected");
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Details are requested for the INAPP type only, which matches the purchase queries elsewhere
     * in this class.
     */
    private void querySkuDetailsAsync(final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(), listener);
            }
        });
    }

    private void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    private void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        });
    }

    /**
     * When connected, the request runs immediately on the calling thread; otherwise it runs only
     * if the new connection's setup succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Products with no configured type are ignored. For consumables, a missing token counts as
     * already done and reports success. Other types are acknowledged without any callback. In both
     * cases the token leaves mUnAckPurchases only on an OK response, so a failure can be retried.
     */
    public void ackPurchase(final String skuId, final IAckPurchaseCallback callback) {
        Integer skuType = mSkuTypes.get(skuId);
        if (skuType == null) {
            return;
        }

        if (skuType == CONSUMABLE) {
            String purchaseToken = mUnAckPurchases.get(skuId);
            if (purchaseToken == null) {
                if (callback != null) {
                    callback.onAckPurchaseFinished(true);
                }
                return;
            }

            consumeAsync(purchaseToken, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The token is removed only on OK, so a failed consume leaves it for
                        // initiatePurchaseFlow or a later ackPurchase to pick up.
                        mUnAckPurchases.remove(skuId);
                    }
                    if (callback != null) {
                        callback.onAckPurchaseFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                    }
                }
            });
        } else {
            String purchaseToken = mUnAckPurchases.get(skuId);
            if (purchaseToken == null) {
                return;
            }

            acknowledgePurchase(purchaseToken, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mUnAckPurchases.remove(skuId);
                    }
                }
            });
        }
    }

    /**
     * Only PURCHASED purchases get through; pending or other states are reported as ERROR. A
     * signature that fails verification is reported as DEVELOPER_ERROR, and its token is not
     * recorded.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                IapHelper.onPurchaseUpdated(
                        BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                        purchase.getSku(), "");
                return;
            }

            // The token is recorded before reporting so that ackPurchase can find it when native
            // code confirms delivery.
            if (!purchase.isAcknowledged()) {
                mUnAckPurchases.put(purchase.getSku(), purchase.getPurchaseToken());
            }

            IapHelper.onPurchaseUpdated(
                    BillingClient.BillingResponseCode.OK,
                    purchase.getSku(), purchaseToJsonString(purchase));
        } else {
            IapHelper.onPurchaseUpdated(
                    BillingClient.BillingResponseCode.ERROR,
                    purchase.getSku(), "");
        }
    }

    /**
     * Delegates to Security.verifyPurchase with the stored public key; an IOException from it
     * counts as an invalid signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(mLicenseKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Validate signature exception: " + e);
            return false;
        }
    }

    /**
     * Builds the payload sent to native code from the purchase's own JSON fields, plus
     * originalJson, signature (an empty string when absent) and developerPayload when present. On
     * any exception, the plain original JSON is returned instead.
     */
    private String purchaseToJsonString(Purchase purchase) {
        try {
            JSONObject rootObj = new JSONObject(purchase.getOriginalJson());
            rootObj.put("originalJson", purchase.getOriginalJson());
            if (purchase.getSignature() != null) {
                rootObj.put("signature", purchase.getSignature());
            } else {
                rootObj.put("signature", "");
            }
            String devPayload = purchase.getDeveloperPayload();
            if (devPayload != null) {
                rootObj.put("developerPayload", devPayload);
            }
            return rootObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return purchase.getOriginalJson();
        }
    }
}
