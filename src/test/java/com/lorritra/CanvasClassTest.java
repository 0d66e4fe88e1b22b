/*
 * Checks how CanvasClass.getSymbols groups strokes into symbols, using the number of strokes in
 * each symbol as the result; distances below 30 join strokes, and joining carries through a shared
 * neighbour.
 */
package com.lorritra;

import android.graphics.PointF;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CanvasClassTest {
    // A vertical stroke of height 100 at x.
    private static Stroke line(float x) {
        Stroke stroke = new Stroke();
        stroke.addPoint(new PointF(x, 0));
        stroke.addPoint(new PointF(x, 100));
        return stroke;
    }

    private static int[] symbolSizes(Stroke... strokes) {
        ArrayList<Symbol> symbols = CanvasClass.getSymbols(new ArrayList<>(Arrays.asList(strokes)));
        int[] sizes = new int[symbols.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = symbols.get(i).getStrokes().length;
        }
        return sizes;
    }

    @Test
    public void strokesCloserThan30MakeOneSymbol() {
        // Lines at 0 and 20 are 20 apart and join; the line at 60 is 40 from its nearest neighbour
        // and stands alone.
        assertEquals("[2, 1]", Arrays.toString(symbolSizes(line(0), line(20), line(60))));
        assertEquals("[1, 1]", Arrays.toString(symbolSizes(line(0), line(30)))); // 30 is not closer
        assertEquals("[3]", Arrays.toString(symbolSizes(line(0), line(50), line(25)))); // joined through the middle one
    }

    @Test
    public void distanceCountsThePointsBetweenVertices() {
        Stroke bar = new Stroke();
        bar.addPoint(new PointF(0, 50));
        bar.addPoint(new PointF(200, 50));
        Stroke dot = new Stroke();
        dot.addPoint(new PointF(100, 75));
        dot.addPoint(new PointF(100, 76));
        // Both bar points are 100 or more from the dot, yet the bar passes 25 from it at x 100, so
        // the segment itself, not only its end points, is measured.
        assertEquals("[2]", Arrays.toString(symbolSizes(bar, dot)));
    }
}
