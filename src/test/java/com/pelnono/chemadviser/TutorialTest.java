/*
 * Checks on the first tab that the tutorial draws the strokes of H2O into the drawing area over
 * time, as Robolectric's clock is moved forward by hand. It also checks that recognition then
 * offers H2O as the first suggestion.
 */
package com.pelnono.chemadviser;

import android.view.View;
import android.widget.GridView;

import com.pelnono.canvas.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void tutorialStrokesAppearOneAfterAnotherAndAreRecognized() {
        Host host = new Host();
        host.launch();
        View screen = host.tab(0);
        DrawingView area = screen.findViewById(R.id.drawing_area);
        assertTrue(area.mStrokes.isEmpty());

        // After 1.5 s only some of the five strokes may be drawn; after 6 s in all, every one must
        // be.
        host.advance(1500);
        int early = area.mStrokes.size();
        assertTrue(early > 0 && early < 5);

        host.advance(4500);
        assertEquals(5, area.mStrokes.size()); // H's three, 2 and O
        assertEquals("H2O", ((GridView) screen.findViewById(R.id.search_suggestions)).getAdapter().getItem(0));
    }
}
