/*
 * Plays the system's part for Robolectric tests: activities are built from their started intents
 * and kept in a stack, IntentService jobs run synchronously, and time advances in 50 ms steps.
 * settle is the core loop. It drains the main looper and the queues of started services and
 * activities, and tears down finishing activities, until a pass finds nothing. launch, tab and
 * advance all end in it.
 */
package com.pelnono.chemadviser;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android, which Robolectric leaves to its caller: it starts the activities
 * that were asked for, runs started services, delivers broadcasts and lets time pass.
 */
final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of live activities, oldest first; the last one is the top activity.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    // The activities started, in order, and the started intents that no activity of this app
    // handles, such as ACTION_VIEW.
    final List<Class<?>> history = new ArrayList<>();
    final List<Intent> external = new ArrayList<>();

    /** Starts MainActivity as the launcher does, then follows what it starts. */
    Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        start(MainActivity.class, intent);
        settle();
        return current();
    }

    /** The activity on top. */
    Activity current() {
        // Requires at least one running activity; otherwise the index is -1 and get throws.
        return running.get(running.size() - 1).get();
    }

    /** Selects a tab of the main screen, as a tap on it does, and returns that page's view. */
    View tab(int position) {
        MainActivity main = (MainActivity) current();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        settle();
        // Positions map to pages in tab order: 0 Reactions, 1 Sequences, 2 Balance; the page is
        // then found by type among the fragments the activity holds.
        Class<?> page = new Class<?>[] {ReactionsFragment.class, SequencesFragment.class, BalanceFragment.class}[position];
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No page " + position);
    }

    /** Lets time pass in small steps, doing the host's part after each. */
    void advance(long millis) {
        // Rounds up to whole 50 ms steps: a request of 60 ms runs two steps, 100 ms in all.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Does the host's part until nothing is left to do. */
    @SuppressWarnings("unchecked")
    void settle() {
        boolean busy = true;
        while (busy) {
            // Looper work runs first, since it can start services or activities that the checks
            // below then pick up; each pass takes at most one service and one activity, so new
            // work they cause is seen in order.
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                busy = true;
                run(service);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                busy = true;
                // An intent with no component is implicit, such as ACTION_VIEW, and is only
                // recorded.
                if (started.getComponent() == null) {
                    external.add(started);
                } else {
                    try {
                        Class<? extends Activity> cls = (Class<? extends Activity>)
                                Class.forName(started.getComponent().getClassName());
                        start(cls, started);
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            // Iterates a copy because finished controllers are removed from running inside the
            // loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
                if (c.get().isFinishing()) {
                    busy = true;
                    c.pause().stop().destroy();
                    running.remove(c);
                }
            }
        }
    }

    private void start(Class<? extends Activity> cls, Intent intent) {
        history.add(cls);
        // setup drives the new activity through create, start, resume and visible.
        running.add(Robolectric.buildActivity(cls, intent).setup());
    }

    // As the IntentService's worker thread would: onHandleIntent, then the service ends.
    @SuppressWarnings("unchecked")
    private void run(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>)
                    Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            // onHandleIntent is protected, so it is reached by reflection; the service must extend
            // IntentService or invoke fails.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
