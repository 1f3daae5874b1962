/*
 * Checks that an app on the memory-boost ignore list survives a boost and is stopped once it is
 * removed. setUp installs one package with a single running process in the shadow ActivityManager,
 * starts the main screen and the service, and waits until the EventBus has a CounterRecord
 * subscriber. boost() starts the boost activity the way the status-bar button does. It reports the
 * package last passed to killBackgroundProcesses, so null means nothing was stopped. The test adds
 * the app through the add screen, reopens the list to see it counted, boosts, removes the app and
 * boosts again.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.ToolBarBoostActivity;
import com.cyterex.clean.activity.WhiteListAddActivity;
import com.cyterex.clean.activity.WhiteListViewActivity;
import com.cyterex.clean.model.event.CounterRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** The memory-boost ignore list: apps on it are left running by the boost. */
@RunWith(RobolectricTestRunner.class)
public class BoostIgnoreTest {
    private MainActivity main;
    /**
     * Shadow of the application's ActivityManager: it holds the fake process list and records the
     * package passed to killBackgroundProcesses, which boost() reads back.
     */
    private ShadowActivityManager activities;

    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
        JunkTests.install("com.example.keep", "Keep");
        // A process named after the installed package, with pid 4242 and no package list;
        // setProcesses makes it the only entry the shadow returns.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.keep", 4242, null);
        activities = shadowOf((ActivityManager) JunkTests.app().getSystemService(Context.ACTIVITY_SERVICE));
        activities.setProcesses(Collections.singletonList(process));
        main = AppStart.main();
        JunkTests.startService();
        // The tests start only once the bus has a CounterRecord subscriber; JunkTests.waitFor
        // throws an AssertionError after 20 s without one.
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().hasSubscriberForEvent(CounterRecord.class);
            }
        });
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    /** The status bar's boost button, as its notification starts it; returns the stopped app. */
    private String boost() throws Exception {
        Intent intent = new Intent(main, ToolBarBoostActivity.class);
        intent.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", true);
        AppStart.start(main, intent);
        // Advances the looper clock 1.5 s so delayed posts run. Then it sleeps 0.5 s of real time
        // for work off the main thread, and idles again to run what that work posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the last killed package and is not cleared between calls, so the first
        // boost must return null for the test's first check to hold.
        return activities.getBackgroundPackage();
    }

    private WhiteListViewActivity openList() throws Exception {
        final WhiteListViewActivity list = AppStart.openSetting(main, "ignore_list_for_memory_boost");
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void appOnTheListIsLeftRunningUntilRemoved() throws Exception {
        WhiteListViewActivity list = openList();
        assertEquals("0", ((TextView) list.findViewById(R.id.wl_count)).getText().toString());
        list.findViewById(R.id.wl_add).performClick();
        final WhiteListAddActivity add = AppStart.follow(list);
        final ListView apps = (ListView) add.findViewById(R.id.q1);
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return apps.getAdapter() != null && apps.getAdapter().getCount() > 0;
            }
        });
        // Every row is checked: the last one whose texts contain "Keep" wins, and row stays -1 if
        // none matches.
        int row = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (JunkTests.texts(apps.getAdapter().getView(i, null, apps)).contains("Keep")) {
                row = i;
            }
        }
        apps.getAdapter().getView(row, null, apps).findViewById(R.id.rk).performClick();
        // Finishing the add screen and reopening the list makes a fresh list screen read the
        // stored entries.
        add.finish();

        list = openList();
        final WhiteListViewActivity shown = list;
        // The count is polled until it reads "1", so the test tolerates it being filled in after
        // the screen opens.
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) shown.findViewById(R.id.wl_count)).getText().toString());
            }
        });
        ListView listed = (ListView) list.findViewById(R.id.q1);
        assertTrue(JunkTests.texts(listed.getAdapter().getView(0, null, listed)).contains("Keep"));
        // null here means the boost killed no process while the package was on the list.
        assertNull(boost());

        listed.getAdapter().getView(0, null, listed).findViewById(R.id.rk).performClick();
        // Removal is checked right away, with no wait: the count must already read "0" after the
        // tap.
        assertEquals("0", ((TextView) list.findViewById(R.id.wl_count)).getText().toString());
        // 300 ms of real time pass before the second boost, which must now kill com.example.keep.
        Thread.sleep(300);
        assertEquals("com.example.keep", boost());
    }
}
