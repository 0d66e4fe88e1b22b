/*
 * Keeps one process-wide in-app billing helper as an enum singleton and turns its asynchronous
 * callbacks into broadcasts. initBilling starts setup once, and only a successful setup stores the
 * helper in mHelper and queries owned items. Every later query or purchase call does nothing while
 * mHelper is null. Each finished inventory query broadcasts INVENTORY_UPDATED with the owned SKUs,
 * and each successful purchase triggers a new query, so listeners learn of purchases through the
 * same broadcast.
 */
package com.pelnono.chemadviser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnono.billing.IabHelper;
import com.pelnono.billing.IabResult;
import com.pelnono.billing.Inventory;
import com.pelnono.billing.Purchase;

import java.util.ArrayList;

enum BillingProvider {
    INSTANCE;

    private static final String TAG = "CABillingProvider";
    /**
     * Set on the first initBilling call, before setup finishes, so any later call is ignored even
     * when that setup failed.
     */
    private boolean initialized = false;
    IabHelper mHelper;
    static final String START_PURCHASE = "com.pelnono.chemadviser.START_PURCHASE";
    static final int RC_REQUEST = 10001;
    static final String INVENTORY_UPDATED = "com.pelnono.chemadviser.INVENTORY_UPDATED";
    /**
     * Failed queries are only logged, so no broadcast is sent and receivers keep their last
     * inventory.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory successful.");
            if (mHelper != null) {

                final Intent intent = new Intent(INVENTORY_UPDATED);
                // Owned SKUs are sent as a string list under the "inventory" extra through the
                // helper's context.
                intent.putStringArrayListExtra("inventory", new ArrayList<String>(inventory.getAllOwnedSkus()));
                mHelper.getContext().sendBroadcast(intent);
            }
        }
    };
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                return;
            }

            Log.d(TAG, "Purchase successful. Querying inventory.");
            queryInventoryAsync();
        }
    };
    public IabHelper getHelper() {
        return mHelper;
    }

    public boolean available() {
        return mHelper != null;
    }

    public void initBilling(Context c) {
        if (initialized) {
            return;
        }
        initialized = true;
        final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        final IabHelper helper = new IabHelper(c, base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    helper.disposeWhenFinished();
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Stored only here, so available() stays false until setup succeeds, and stays
                // false for good after a failed setup.
                mHelper = helper;
                queryInventoryAsync();
            }
        });
    }

    // Starts an asynchronous query of the items we own
    public void queryInventoryAsync() {
        try {
            if (mHelper != null ) {
                // If another async operation is running, the helper throws; the query is then
                // logged and dropped, not retried.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    public void startPurchase(Activity act, String skuId, int requestCode) {
        try {
            if (mHelper != null ) {
                // The empty string is the developer payload. An overlapping call is logged and
                // dropped, and on success mPurchaseFinishedListener re-queries inventory.
                mHelper.launchPurchaseFlow(act, skuId, requestCode,
                        mPurchaseFinishedListener, "");
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }
}
