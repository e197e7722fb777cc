/*
 * Holds verified purchases and SKU details in two maps keyed by SKU; IabHelper.queryInventory
 * fills them and callers read them through the getters. TreeMaps keep keys sorted, so toString
 * prints them in order, for example "owned [coin, gem], details []". A second entry for a SKU
 * replaces the first, and a SKU that is not in a map gives null.
 */
package com.telnelin.iabmodule;

import java.util.Map;
import java.util.TreeMap;

/**
 * What an inventory query found: the owned purchases and the store's details, both by SKU.
 */
public class Inventory {
    private Map<String, Purchase> mPurchases = new TreeMap<String, Purchase>();
    private Map<String, SkuDetails> mSkuDetails = new TreeMap<String, SkuDetails>();

    void addPurchase(Purchase purchase) {
        this.mPurchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails skuDetails) {
        this.mSkuDetails.put(skuDetails.getSku(), skuDetails);
    }

    public Purchase getPurchase(String sku) {
        return this.mPurchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.mPurchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return this.mSkuDetails.get(sku);
    }

    @Override
    public String toString() {
        return "owned " + this.mPurchases.keySet() + ", details " + this.mSkuDetails.keySet();
    }
}
