// Stand-in for Google Play Billing's product details, which no registry here serves.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject mJson;

    SkuDetails(JSONObject json) {
        mJson = json;
    }

    public String getOriginalJson() {
        return mJson.toString();
    }

    public String getSku() {
        return mJson.optString("productId");
    }
}
