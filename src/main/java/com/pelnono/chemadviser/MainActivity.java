/*
 * Hosts the app's three tabs (reactions, sequences and balance) and passes purchase requests to
 * BillingProvider. onCreate first checks whether data is loaded; if not, it hands over to
 * LoadingActivity and finishes. Otherwise it builds the toolbar, tab pager and tab colours and
 * registers two receivers: one for START_PURCHASE broadcasts from the app and one for Play billing
 * purchase updates. Billing results reach onActivityResult, which gives the billing helper the
 * first chance, and onDestroy unregisters whichever receivers were created.
 */
package com.pelnono.chemadviser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnono.billing.IabBroadcastReceiver;
import com.pelnono.billing.IabHelper;

public class MainActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = "CAMainActivity";
    BroadcastReceiver mStartPurchaseReceiver;
    IabBroadcastReceiver mGotPurchaseReceiver;
    /**
     * Set only when data is loaded; it stays null on the redirect path.
     */
    public SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When data still needs loading the rest of setup is skipped, so both receivers stay null
        // and onDestroy's null checks matter.
        if (Utility.needLoadData()) {
            startActivity(new Intent(MainActivity.this, LoadingActivity.class));
            finish();
        } else {
            sharedPref = getPreferences(Context.MODE_PRIVATE);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            AppViewPager container = findViewById(R.id.container);
            container.setAdapter(pagerAdapter);
            // tabColors is indexed by tab position; entry 0 colours the first tab's indicator, and
            // a missing entry falls back to 0.
            final TypedArray tabColors = getResources().obtainTypedArray(R.array.tabColors);
            final TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(container);
            tabLayout.setSelectedTabIndicatorColor(tabColors.getColor(0, 0));
            // Extending ViewPagerOnTabSelectedListener keeps the pager switching pages; this only
            // adds the indicator colour change before delegating.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(container) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int selColor = tabColors.getColor(tab.getPosition(), 0);
                    tabLayout.setSelectedTabIndicatorColor(selColor);
                    super.onTabSelected(tab);
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnono.chemadviser.START_PURCHASE");
            mStartPurchaseReceiver = new BroadcastReceiver() {
                // The sender supplies the item and a requestCode, which defaults to -1 when
                // absent; the request is dropped silently when billing is not available.
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Launching purchase flow.");
                    if (BillingProvider.INSTANCE.available()) {
                        String item = intent.getStringExtra("item");
                        int requestCode = intent.getIntExtra("requestCode", -1);
                        BillingProvider.INSTANCE.startPurchase(MainActivity.this, item, requestCode);
                    }
                }
            };
            registerReceiver(mStartPurchaseReceiver, intentFilter);
            // Notifies when purchase was complete
            mGotPurchaseReceiver = new IabBroadcastReceiver(this);
            // IabBroadcastReceiver is given this activity as its listener, so receivedBroadcast
            // below handles these purchase updates.
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            registerReceiver(mGotPurchaseReceiver, broadcastFilter);
            BillingProvider.INSTANCE.initBilling(this);
        }
    }

    // We're being notified that data in the Google Play account has been
    // changed
    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        // Each update triggers a fresh inventory query through BillingProvider.
        BillingProvider.INSTANCE.queryInventoryAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);
        // The billing helper sees the result first; only results it does not claim go to the
        // default handling.
        boolean handled = false;
        if (BillingProvider.INSTANCE.available()) {
            IabHelper mHelper = BillingProvider.INSTANCE.getHelper();
            handled = mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Each receiver is unregistered only if onCreate created it.
        if (mGotPurchaseReceiver != null) {
            unregisterReceiver(mGotPurchaseReceiver);
            mGotPurchaseReceiver = null;
        }
        if (mStartPurchaseReceiver != null) {
            unregisterReceiver(mStartPurchaseReceiver);
            mStartPurchaseReceiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Tutorial opens the URL stored in resources in an external viewer, info opens
        // InfoActivity, and other items get the default handling.
        switch (item.getItemId()) {
            case R.id.action_tutorial:
                result = true;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.tutorial_url))));
                break;
            case R.id.action_info:
                result = true;
                startActivity(new Intent(this, InfoActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Positions 0 to 2 map to the reactions, sequences and balance fragments; getCount, getItem
     * and getPageTitle must cover the same positions.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            switch (position) {
                case 0:
                    result =  ReactionsFragment.newInstance();
                    break;
                case 1:
                    result =  SequencesFragment.newInstance();
                    break;
                case 2:
                    result =  BalanceFragment.newInstance();
                    break;
                default:
                    result = null;
            }
            return result;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result;
            switch (position) {
                case 0:
                    result = getString(R.string.reactions_tab_title);
                    break;
                case 1:
                    result = getString(R.string.sequences_tab_title);
                    break;
                case 2:
                    result = getString(R.string.balance_tab_title);
                    break;
                default:
                    result = null;
            }
            return result;
        }
    }
}
