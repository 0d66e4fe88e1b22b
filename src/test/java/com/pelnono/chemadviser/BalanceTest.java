/*
 * Drives the Balance tab through its widgets. The button balances the two sides into the result
 * view. Enter on the right side starts the same balance, which on failure shows a toast and leaves
 * the previous result in place.
 */
package com.pelnono.chemadviser;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    @Test
    public void balancesBothSidesAndKeepsTheLastResultOnFailure() {
        Host host = new Host();
        host.launch();
        View screen = host.tab(2);
        EditText left = screen.findViewById(R.id.equation_left_side);
        EditText right = screen.findViewById(R.id.equation_right_side);
        TextView result = screen.findViewById(R.id.balanced_reaction_view);

        left.setText("H2 + O2");
        right.setText("H2O");
        screen.findViewById(R.id.balance_button).performClick();
        assertEquals("2H2 + O2 → 2H2O", result.getText().toString());

        left.setText("Fe");
        right.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // settle runs whatever the key press queued on the main looper, and any service it
        // started, before the toast is checked.
        host.settle();
        assertEquals("This equation can't be balanced", ShadowToast.getTextOfLatestToast());
        assertEquals("2H2 + O2 → 2H2O", result.getText().toString());
    }
}
