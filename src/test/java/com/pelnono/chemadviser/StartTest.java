/*
 * Follows the first launch through data loading: MainActivity hands off to LoadingActivity, which
 * returns to MainActivity once the data is in place. The test then checks the copied files, the
 * toolbar menu and the three tabs, and that reopening the loading screen goes straight back.
 */
package com.pelnono.chemadviser;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartLoadsDataThenOpensThreeTabs() {
        Host host = new Host();
        Activity main = host.launch();

        assertEquals(Arrays.asList(MainActivity.class, LoadingActivity.class, MainActivity.class), host.history);
        assertFalse(Utility.needLoadData());
        // Loading must leave the recognizer's template file under the external files folder.
        assertTrue(new File(main.getExternalFilesDir(null), "projects/alphanumeric/config/templates.txt").isFile());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_tutorial));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_info));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Reactions", tabs.getTabAt(0).getText());
        assertEquals("Sequences", tabs.getTabAt(1).getText());
        assertEquals("Balance", tabs.getTabAt(2).getText());

        // The loading screen opened again once the data is loaded goes on to the main screen.
        main.startActivity(new Intent(main, LoadingActivity.class));
        host.settle();

        assertEquals(Arrays.asList(MainActivity.class, LoadingActivity.class, MainActivity.class,
                LoadingActivity.class, MainActivity.class), host.history);
        // The loading screen finished and was torn down, so MainActivity is on top again.
        assertTrue(host.current() instanceof MainActivity);
    }
}
