/*
 * Draws H, 2 and O on the Reactions tab with synthetic touch events and waits for recognition. It
 * checks that the top suggestion is H2O and that tapping it appends H2O+ to the search text and
 * clears the drawing. It then checks that the drawing area can be shown again after a search.
 */
package com.pelnono.chemadviser;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.pelnono.canvas.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    @Test
    public void drawnSymbolsBecomeSuggestionsAndATapAddsOne() {
        Host host = new Host();
        host.launch();
        View screen = host.tab(0);
        DrawingView area = screen.findViewById(R.id.drawing_area);
        host.advance(6000); // the tutorial drawing plays first
        screen.findViewById(R.id.clear_button).performClick();
        // Clearing first removes the tutorial's strokes, so only the strokes drawn below are
        // recognized.
        assertTrue(area.mStrokes.isEmpty());

        // H, 2 and O, drawn apart
        stroke(area, 30, 60, 30, 150);
        stroke(area, 90, 60, 90, 150);
        stroke(area, 30, 105, 90, 105);
        stroke(area, 130, 75, 150, 60, 175, 62, 185, 80, 178, 100, 130, 150, 190, 150);
        // Thirteen points make a full turn, i from 0 to 12 in steps of 30 degrees, tracing an
        // ellipse centred at 270, 105 with half widths 35 and 45; the point at i 12 closes it at
        // 270, 60.
        float[] circle = new float[26];
        for (int i = 0; i <= 12; i++) {
            circle[2 * i] = 270 - 35 * (float) Math.sin(Math.PI * i / 6);
            circle[2 * i + 1] = 60 + 45 * (1 - (float) Math.cos(Math.PI * i / 6));
        }
        stroke(area, circle);
        // The H ends at x 90 and the 2 starts at 130, and the 2 ends at 190 while the O starts at
        // 235, so gaps of 40 and 45 keep each glyph its own symbol.
        host.advance(600);

        GridView suggestions = screen.findViewById(R.id.search_suggestions);
        assertEquals("H2O", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("H2O+", ((EditText) screen.findViewById(R.id.search_text)).getText().toString());
        assertTrue(area.mStrokes.isEmpty());

        screen.findViewById(R.id.search_button).performClick();
        host.settle();
        screen.findViewById(R.id.show_drawing_area_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drawing_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.results_layout).getVisibility());
    }

    // One stroke through the points x0, y0, x1, y1, ... as a finger draws it.
    private static void stroke(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // ACTION_UP repeats the last point; xy needs at least one pair.
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }
}
