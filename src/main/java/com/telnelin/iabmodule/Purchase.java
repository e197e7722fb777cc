package com.telnelin.iabmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data that the billing service signed.
 */
public class Purchase {
    private String mSku;
    private String mToken;
    private String mDeveloperPayload;
    private String mSignature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.mSku = data.getString("productId");
        this.mToken = data.getString("purchaseToken");
        this.mDeveloperPayload = data.optString("developerPayload");
        this.mSignature = signature;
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
