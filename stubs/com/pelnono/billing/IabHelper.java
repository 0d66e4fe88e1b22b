/*
 * Stand-in for Google Play in-app billing, which is not rebuilt here. Setup succeeds, the
 * inventory owns nothing unless a test's own call puts a purchase there, and a purchase can't be
 * paid: it always answers unpaid. Listeners are called at once.
 */
package com.pelnono.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final Context mContext;
    private final Inventory mInventory = new Inventory();

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup succeeds at once here, where the library first binds to the Play billing service
        // and reports asynchronously.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    // The owned purchases, the same inventory every query reports.
    public Inventory queryInventory() throws IabException {
        return mInventory;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), mInventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Every purchase fails as billing unavailable with a null purchase, where the library
        // opens the Play purchase screen.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing is unavailable here: " + sku + " not bought."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(Purchase purchase) throws IabException {
        mInventory.erasePurchase(purchase.getSku());
    }

    public void disposeWhenFinished() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
