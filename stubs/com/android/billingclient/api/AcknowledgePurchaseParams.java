// Stand-in for Google Play Billing's acknowledge request, which no registry here serves; it is its own builder.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private String mPurchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
