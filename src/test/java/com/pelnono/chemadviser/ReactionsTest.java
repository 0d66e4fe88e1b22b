/*
 * Tests the Reactions tab's search box from a fresh launch on tab 0. A search by button lists
 * matching reactions and switches from the drawing to the results. An unknown compound entered
 * with Enter only shows a toast, and undo trims the query one compound at a time.
 */
package com.pelnono.chemadviser;

import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReactionsTest {
    private Host host;
    private View screen;
    private EditText query;

    @Before
    public void start() {
        host = new Host();
        host.launch();
        screen = host.tab(0);
        query = screen.findViewById(R.id.search_text);
    }

    @Test
    public void searchListsReactionsHoldingEveryCompoundOnTheLeft() {
        query.setText("Na+H2O");
        screen.findViewById(R.id.search_button).performClick();
        // settle runs any service the search starts before the results are read.
        host.settle();

        ListView found = screen.findViewById(R.id.found_reactions);
        assertEquals(1, found.getAdapter().getCount());
        // Items are HTML; rendering and trimming them gives the text a user reads, with the arrow
        // as a character.
        assertEquals("2Na + 2H2O → 2NaOH + H2", Html.fromHtml((String) found.getAdapter().getItem(0)).toString().trim());
        assertEquals("1 reaction found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.drawing_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.results_layout).getVisibility());
    }

    @Test
    public void enterWithUnknownCompoundKeepsDrawingArea() {
        query.setText("Na+Xy");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.settle();

        assertEquals("Unknown compound: Xy", ShadowToast.getTextOfLatestToast());
        // The drawing area stays shown because the search failed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drawing_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.results_layout).getVisibility());
    }

    @Test
    public void undoDropsLastCompoundAndThePlusAfterIt() {
        query.setText("Na+H2O+");
        View undo = screen.findViewById(R.id.undo_button);
        undo.performClick();
        // From Na+H2O+, one undo removes H2O+ at once; from Na+, the next removes Na+ and leaves
        // the text empty.
        assertEquals("Na+", query.getText().toString());
        undo.performClick();
        assertEquals("", query.getText().toString());
    }
}
