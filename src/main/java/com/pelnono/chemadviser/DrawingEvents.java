/*
 * Holds the recorded drawing events; loadDrawingEvents fills the list once from text lines and
 * then marks the instance loaded.
 */
package com.pelnono.chemadviser;

import java.util.ArrayList;
import java.util.List;

// Singleton storing information about drawing events
public enum DrawingEvents {
    INSTANCE;

    boolean loaded = false;
    private List<DrawingEvent> events = new ArrayList<>();

    // Check if data need to be loaded
    boolean needLoadData() {
        return !loaded;
    }

    List<DrawingEvent> getEvents() {
        return events;
    }

    public static class DrawingEvent {
        // Action, coordinates and time difference
        public final int action;
        public final float rx, ry;
        final long timeDiff;

        DrawingEvent(int action, long timeDiff, float rx, float ry) {
            this.action = action;
            this.rx = rx;
            this.ry = ry;
            this.timeDiff = timeDiff;
        }
    }

    /**
     * Each line holds whitespace-separated action, time difference, x and y, in that order. A line
     * with fewer than four fields or a bad number throws, and loaded stays false.
     */
    void loadDrawingEvents(List<String> drawingEventsData) {
        for (String curLine : drawingEventsData) {
            String[] components = curLine.split("\\s+");
            DrawingEvent curEvent = new DrawingEvent(Integer.parseInt(components[0]),
                    Long.parseLong(components[1]), Float.parseFloat(components[2]),
                    Float.parseFloat(components[3]));
            events.add(curEvent);
        }
        loaded = true;
    }
}
