/*
 * Checks the Sequences tab. find fills the source and target fields, clicks the button, settles
 * and renders each listed item from HTML. Full searches list matching schemes before shortest
 * paths, one field alone lists single reactions, and failures show a toast.
 */
package com.pelnono.chemadviser;

import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SequencesTest {
    private Host host;
    private View screen;

    @Before
    public void start() {
        host = new Host();
        host.launch();
        screen = host.tab(1);
    }

    // Searches as a user does; returns the found sequences as the list shows them.
    static String[] find(Host host, View screen, String source, String target) {
        ((EditText) screen.findViewById(R.id.source_compound)).setText(source);
        ((EditText) screen.findViewById(R.id.target_compound)).setText(target);
        screen.findViewById(R.id.find_sequences_button).performClick();
        host.settle();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.found_sequences)).getAdapter();
        String[] found = new String[adapter.getCount()];
        for (int i = 0; i < found.length; i++) {
            // Not trimmed, so the newline between a path's title and its equations stays and
            // startsWith can match across it.
            found[i] = Html.fromHtml((String) adapter.getItem(i)).toString();
        }
        return found;
    }

    @Test
    public void schemesComeFirstThenShortestPathsWithoutDuplicates() {
        // The first result is the scheme that contains V2O5, and the second is the three-step path
        // through SO2 and SO3.
        String[] found = find(host, screen, "S", "H2SO4");
        assertEquals(2, found.length);
        assertTrue(found[0].contains("V2O5"));
        assertTrue(found[1].startsWith("1) S → SO2"));
        assertTrue(found[1].contains("3) SO3 → H2SO4"));

        // the shortest path through NaOH is the scheme itself, so it is listed once
        found = find(host, screen, "Na", "NaCl");
        assertEquals(2, found.length);
        assertTrue(found[0].contains("2) NaOH → NaCl"));
        // The Na to NaCl path is a single direct reaction, listed after the scheme.
        assertTrue(found[1].startsWith("1) Na → NaCl\n2Na + Cl2 → 2NaCl"));
    }

    @Test
    public void sourceOrTargetAloneListsReactions() {
        // With only a source, the reactions with S on their left side are listed; with only a
        // target, those that produce SO2.
        String[] found = find(host, screen, "S", "");
        assertEquals(1, found.length);
        assertEquals("S + O2 → SO2", found[0].trim());

        found = find(host, screen, "", "SO2");
        assertEquals(2, found.length);
        assertTrue(found[0].startsWith("Cu + 2H2SO4 → CuSO4 + SO2"));
        assertTrue(found[1].startsWith("S + O2 → SO2"));
    }

    @Test
    public void noPathOrUnknownCompoundToasts() {
        // N2 has no path to Fe in the data, so the list is empty and a toast says so.
        assertEquals(0, find(host, screen, "N2", "Fe").length);
        assertEquals("No sequences found", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.source_compound)).setText("Xy");
        EditText target = screen.findViewById(R.id.target_compound);
        target.setText("NaCl");
        // Enter on the target field searches too, and the unknown source is named in the toast.
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.settle();
        assertEquals("Unknown compound: Xy", ShadowToast.getTextOfLatestToast());
    }
}
