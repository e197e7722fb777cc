package com.telnelin.iabmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data that the billing service signed and the helper verified.
 */
public class Purchase {
    private String mSku;
    private String mToken;
    private String mDeveloperPayload;

    public Purchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.mSku = data.getString("productId");
        this.mToken = data.getString("purchaseToken");
        this.mDeveloperPayload = data.optString("developerPayload");
    }

    public String getSku() {
        return this.mSku;
    }

    public String getToken() {
        return this.mToken;
    }

    public String getDeveloperPayload() {
        return this.mDeveloperPayload;
    }
}
