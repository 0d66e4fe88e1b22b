/*
 * Runs the whole app under Robolectric with native graphics, using Host to launch it and let six
 * seconds pass. It then dumps the visible view tree as text and renders the decor view into a PNG.
 * print recurses through view groups and stops at adapter views, listing their items from the
 * adapter instead.
 */
package com.pelnono.chemadviser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as Android would, lets the tutorial play, then prints what the screen shows and
 * writes it to target/screen.png. Run: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws IOException {
        Host host = new Host();
        Activity activity = host.launch();
        host.advance(6000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(screen);
        // The bitmap is sized from the laid-out decor view; with the native graphics mode, draw
        // renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working folder; FileOutputStream throws if no target folder
        // exists there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    // Each view on screen that shows a text, a hint, a description or list items.
    private static void print(View view) {
        // Views that are hidden, themselves or through an ancestor, or fully clipped off screen
        // are skipped along with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String name = view.getClass().getSimpleName();
        // Only ids whose top byte is 0x7f, the app package's resource ids, are looked up by name;
        // framework and generated ids are printed by class alone.
        boolean own = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f;
        if (own) {
            name += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint, and a view with neither prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + name + ": " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  " + name + " (hint): " + text.getHint());
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + name + " [" + view.getContentDescription() + "]");
        } else if (view instanceof AdapterView) {
            StringBuilder items = new StringBuilder();
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                items.append(" | ").append(list.getAdapter().getItem(i));
            }
            System.out.println("  " + name + items);
        } else if (own && !(view instanceof ViewGroup)) {
            System.out.println("  " + name);
        }
        // Adapter views are not descended into, since their items were already printed from the
        // adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
