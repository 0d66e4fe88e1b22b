/*
 * Stand-in for Google Play in-app billing (not rebuilt here): hands a received
 * com.android.vending.billing.PURCHASES_UPDATED broadcast to its listener.
 */
package com.pelnono.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the purchases-updated action reaches the listener here, whereas the sample
        // library's receiver passes on any broadcast and skips a null listener.
        if (ACTION.equals(intent.getAction())) {
            mListener.receivedBroadcast();
        }
    }
}
