// Stand-in for Google Play Billing's flow request, which no registry here serves; it is its own
// builder, and the flow it starts returns whatever the test set, for any SKU.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
