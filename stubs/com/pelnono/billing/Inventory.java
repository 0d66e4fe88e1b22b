/*
 * Stand-in for Google Play in-app billing (not rebuilt here): the owned purchases. It owns nothing
 * unless a test's own call to addPurchase puts a purchase there.
 */
package com.pelnono.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public void erasePurchase(String sku) {
        mPurchases.remove(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchases.keySet());
    }
}
