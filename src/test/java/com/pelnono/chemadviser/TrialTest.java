/*
 * Robolectric tests of the search trial on the second tab. Each test starts from a freshly
 * launched Host and reads how many searches remain from the sequences header. The first test
 * spends the ten trial searches and then checks two things: pressing Enter in the target field and
 * the buy button are both refused, and the count stays at zero. The second test puts the unlimited
 * item into the billing inventory, announces it with the purchases-updated broadcast, and checks
 * that the limit is gone.
 */
package com.pelnono.chemadviser;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnono.billing.IabException;
import com.pelnono.billing.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    private Host host;
    private View screen;

    @Before
    public void start() {
        host = new Host();
        host.launch();
        // Both tests and header() read from this one tab view, which is taken once per test right
        // after launch.
        screen = host.tab(1);
    }

    private String header() {
        return ((TextView) screen.findViewById(R.id.sequences_header)).getText().toString();
    }

    @Test
    public void trialCountsDownToZeroAndBuyStaysUnpaid() {
        assertTrue(header().contains("10 searches left"));
        SequencesTest.find(host, screen, "N2", "Fe"); // finds nothing, uses nothing
        assertTrue(header().contains("10 searches left"));
        for (int i = 9; i >= 0; i--) {
            SequencesTest.find(host, screen, "S", "H2SO4");
            // The count runs from 9 down to 0 after each search. The singular wording is expected
            // only at 1, so 0 still reads "0 searches left".
            assertTrue(header().contains(i + (i == 1 ? " search left" : " searches left")));
        }
        assertEquals(View.GONE, screen.findViewById(R.id.find_sequences_button).getVisibility());
        View buy = screen.findViewById(R.id.buy_unlimited_sequences_button);
        assertEquals(View.VISIBLE, buy.getVisibility());

        EditText target = screen.findViewById(R.id.target_compound);
        // Once the find button is gone, Enter in the target field is the only way left to ask for
        // a search, and it must answer with the trial-over toast.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The trial is over"));

        buy.performClick();
        host.settle();
        // The billing stub answers every purchase as unavailable, so the refusal shows only as an
        // "Error purchasing" line logged under this tag. Any one such line among the tag's logs is
        // enough.
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CABillingProvider")) {
            refused |= item.msg.startsWith("Error purchasing");
        }
        assertTrue(refused);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(header().contains("0 searches left"));
    }

    @Test
    public void ownedUnlimitedSchemesLiftTheLimit() throws IabException {
        // The inventory starts empty. Adding the item directly and then sending the action the
        // billing receiver listens for imitates a purchase made outside the app.
        BillingProvider.INSTANCE.getHelper().queryInventory()
                .addPurchase(new Purchase(SequencesFragment.SKU_UNLIMITED_SEQUENCES));
        host.current().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        host.settle();

        // Once the trial wording is gone, a search no longer hides the find button, and the buy
        // button stays hidden.
        assertFalse(header().contains("Trial"));
        SequencesTest.find(host, screen, "S", "H2SO4");
        assertFalse(header().contains("Trial"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.find_sequences_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buy_unlimited_sequences_button).getVisibility());
    }
}
