// Stand-in for Google Play Billing's consume request, which no registry here serves; it is its own builder.
package com.android.billingclient.api;

public class ConsumeParams {

    private String mPurchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
