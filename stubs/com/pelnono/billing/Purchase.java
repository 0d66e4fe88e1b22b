/* Stand-in for Google Play in-app billing (not rebuilt here): one owned item. */
package com.pelnono.billing;

public class Purchase {
    private final String mSku;

    /**
     * Holds only a SKU, whereas the library's Purchase is built from Play's purchase JSON and
     * signature.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
