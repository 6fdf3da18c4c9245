/*
 * Drives IapHelper against the stub BillingClient and reads each outcome from the native calls
 * that ShadowIapHelper records. SKUs are given as "name-digit", and only the name reaches the
 * native side. Purchases made here carry the signature "unsigned", so with PLACEHOLDER_KEY the
 * signature check refuses them. Tests put purchases in BillingClient.OWNED or nextFlowPurchase
 * before the helper queries for them, and they use idle() or runOneTask() to choose how many of
 * the stub's posted answers are delivered.
 */
package com.obralix;

import static com.obralix.ShadowAdmobHelper.NATIVE_CALLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class IapHelperTest extends GameTestBase {

    /** Not the app's key: none is made here, so every signature check refuses (5). */
    private static final String PLACEHOLDER_KEY = "placeholder-key";

    /**
     * The token is "<sku>-token", so the stub's consume and acknowledge can find the purchase in
     * OWNED by token.
     */
    private static Purchase purchase(String sku, int state, boolean acknowledged) throws JSONException {
        JSONObject json = new JSONObject().put("productId", sku).put("purchaseToken", sku + "-token")
                .put("purchaseState", state).put("acknowledged", acknowledged);
        return new Purchase(json.toString(), "unsigned");
    }

    /**
     * The idle() delivers the connection setup and the details query; clearing the record
     * afterwards hides the details report from the test.
     */
    private static void initStore() {
        IapHelper.init(PLACEHOLDER_KEY, new String[]{"coins-0", "noads-1"});
        idle();
        NATIVE_CALLS.clear();
    }

    @Test
    public void initLoadsDetailsOfWellFormedSkusOnly() {
        // "gems" has no suffix and "a-b-0" has two dashes, so both are expected to be dropped,
        // leaving coins and noads in one report with code 0.
        IapHelper.init(PLACEHOLDER_KEY, new String[]{"coins-0", "gems", "a-b-0", "noads-1"});
        idle();
        assertEquals(1, NATIVE_CALLS.size());
        assertTrue(NATIVE_CALLS.get(0).startsWith("skuDetails 0 ["));
        String json = NATIVE_CALLS.get(0).substring("skuDetails 0 ".length());
        assertTrue(json.contains("\"productId\":\"coins\"") && json.contains("\"productId\":\"noads\""));
        // Splitting on n occurrences gives n + 1 pieces when the last occurrence is not at the
        // end; here 3 pieces mean exactly 2 products.
        assertEquals(2, json.split("productId").length - 1);
    }

    @Test
    public void requestProductsRetriesUntilDetailsAreLoaded() {
        // With no well-formed SKU, the stub is asked about an empty list and answers 5 with null
        // details; requestProducts asks again and gets the same answer.
        IapHelper.init(PLACEHOLDER_KEY, new String[]{"gems"});
        idle();
        IapHelper.requestProducts();
        idle();
        assertEquals(Arrays.asList("skuDetails 5 null", "skuDetails 5 null"), NATIVE_CALLS);

        initStore();
        IapHelper.requestProducts();
        idle();
        // Once the details have loaded, requestProducts is expected to report nothing more.
        assertEquals(Collections.emptyList(), NATIVE_CALLS);
    }

    @Test
    public void purchaseReportsTheFlowOutcomeForThatSku() {
        initStore();
        IapHelper.purchase("coins");
        idle();
        // With no nextFlowPurchase, the stub ends the flow as USER_CANCELED (1), and the purchase
        // JSON is empty, so the line ends in a space.
        assertEquals(Arrays.asList("purchaseUpdated 1 coins "), NATIVE_CALLS);
    }

    @Test
    public void purchaseIsUnavailableWhenUnknownOrNotConnected() {
        IapHelper.init(PLACEHOLDER_KEY, new String[]{"coins-0"});
        // Asked before idle() has delivered the setup result, so the purchase is expected to be
        // refused at once with code 4.
        IapHelper.purchase("coins");
        idle();
        // Drops the details report that idle() delivered after the first purchase line.
        NATIVE_CALLS.remove(1);
        // An SKU that init never named is also expected to be refused with code 4, without idle().
        IapHelper.purchase("gems");
        assertEquals(Arrays.asList("purchaseUpdated 4 coins ", "purchaseUpdated 4 gems "), NATIVE_CALLS);
    }

    @Test
    public void ownedNonConsumableIsReportedAsOwnedWithItsJson() throws JSONException {
        // An owned, acknowledged noads: the purchase is expected to answer at once with code 9 and
        // the owned purchase's JSON, without launching a flow.
        BillingClient.OWNED.add(purchase("noads", Purchase.PurchaseState.PURCHASED, true));
        initStore();
        IapHelper.purchase("noads");
        String call = NATIVE_CALLS.get(0);
        assertTrue(call.startsWith("purchaseUpdated 9 noads {"));
        JSONObject json = new JSONObject(call.substring("purchaseUpdated 9 noads ".length()));
        assertEquals("noads-token", json.getString("purchaseToken"));
        assertEquals("unsigned", json.getString("signature"));
        assertEquals(BillingClient.OWNED.get(0).getOriginalJson(), json.getString("originalJson"));
    }

    @Test
    public void boughtPurchaseMustPassTheSignatureCheckAndBeComplete() throws JSONException {
        initStore();
        // The bought coins fails the signature check and is expected as 5; the pending noads is
        // expected as 6.
        BillingClient.nextFlowPurchase = purchase("coins", Purchase.PurchaseState.PURCHASED, false);
        IapHelper.purchase("coins");
        idle();
        BillingClient.nextFlowPurchase = purchase("noads", Purchase.PurchaseState.PENDING, false);
        IapHelper.purchase("noads");
        idle();
        assertEquals(Arrays.asList("purchaseUpdated 5 coins ", "purchaseUpdated 6 noads "), NATIVE_CALLS);
    }

    @Test
    public void purchaseWaitingForItsAckIsReportedAgain() throws JSONException {
        BillingClient.OWNED.add(purchase("coins", Purchase.PurchaseState.PURCHASED, true));
        IapHelper.init(PLACEHOLDER_KEY, new String[]{"coins-0"});
        // Setup, then the details; the startup consume is still waiting.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        NATIVE_CALLS.clear();
        IapHelper.purchase("coins");
        // Reported without idle(): the coins that is still owned while its startup consume waits
        // is offered again, and the signature check refuses it (5).
        assertEquals(Arrays.asList("purchaseUpdated 5 coins "), NATIVE_CALLS);
    }

    @Test
    public void ackPurchaseConsumesConsumables() throws JSONException {
        BillingClient.OWNED.add(purchase("coins", Purchase.PurchaseState.PURCHASED, true));
        IapHelper.init(PLACEHOLDER_KEY, new String[]{"coins-0"});
        // Delivers only the setup, so the startup consume is still queued when ackPurchase asks
        // for a second one.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Asked again while the startup consume is on its way: the store no longer holds the token.
        IapHelper.ackPurchase("coins");
        idle();
        assertEquals(Collections.emptyList(), BillingClient.OWNED);
        // The startup consume removed the token first, so the second consume finds nothing and the
        // stub reports failure.
        assertEquals("consumeFinished false coins", NATIVE_CALLS.get(1));
        NATIVE_CALLS.clear();

        // With nothing owned, acking coins is still expected to report true, acking the unknown
        // gems reports nothing, and the new coins flow ends canceled.
        IapHelper.ackPurchase("coins");
        IapHelper.ackPurchase("gems");
        IapHelper.purchase("coins");
        idle();
        assertEquals(Arrays.asList("consumeFinished true coins", "purchaseUpdated 1 coins "), NATIVE_CALLS);
    }

    @Test
    public void resumeSettlesAnOutstandingFlow() throws JSONException {
        initStore();
        // No idle() in this test: each flow's posted result must be delivered by the resume that
        // follows it.
        activity.pause();
        IapHelper.purchase("coins");
        activity.resume();
        activity.pause();
        BillingClient.nextFlowPurchase = purchase("noads", Purchase.PurchaseState.PENDING, false);
        IapHelper.purchase("noads");
        activity.resume();
        assertEquals(Arrays.asList("purchaseUpdated 1 coins ", "purchaseUpdated 6 noads "), NATIVE_CALLS);
    }
}
