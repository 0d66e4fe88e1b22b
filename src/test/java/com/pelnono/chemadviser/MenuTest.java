/*
 * Clicks the two toolbar menu items. Tutorial must fire an implicit ACTION_VIEW of the
 * tutorial_url string, which Host records as external, and Info must bring InfoActivity to the
 * top.
 */
package com.pelnono.chemadviser;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void tutorialOpensItsPageAndInfoOpensInfoScreen() {
        Host host = new Host();
        Activity main = host.launch();

        shadowOf(main).clickMenuItem(R.id.action_tutorial);
        host.settle();
        // Index 0 holds, since nothing else external is started in this test before it.
        Intent view = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.tutorial_url), view.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_info);
        host.settle();
        assertEquals(InfoActivity.class, host.current().getClass());
    }
}
