// Stand-in for Google Play Billing's purchase, which no registry here serves: read from its JSON
// and signature.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {

        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;
    boolean mAcknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
        // A missing "acknowledged" key reads as false in this stub, while Google Play Billing's
        // isAcknowledged treats a missing key as true.
        mAcknowledged = mJson.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload", null);
    }
}
