package com.telnelin.iabmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one SKU, read from an entry of the service's DETAILS_LIST.
 */
public class SkuDetails {
    private String mSku;
    private String mPrice;
    private String mTitle;

    public SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        this.mSku = details.getString("productId");
        this.mPrice = details.optString("price");
        this.mTitle = details.optString("title");
    }

    public String getSku() {
        return this.mSku;
    }

    public String getPrice() {
        return this.mPrice;
    }

    public String getTitle() {
        return this.mTitle;
    }
}
