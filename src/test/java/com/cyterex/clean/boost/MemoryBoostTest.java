/*
 * Checks the memory boost page with three running apps, one of them a system app. The system app
 * is listed last and starts unticked, and unticking Radio leaves Notes as the only app stopped,
 * with its bytes reported to the result page. On a second boost Radio starts unticked because it
 * went on the ignore list. Ticking Radio again and boosting frees its memory and takes it off that
 * list. ShadowPss records each freed pid in Device.freed.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.TaskActivity;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPss.class)
public class MemoryBoostTest {
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        // The service may still be null if the test failed before starting it.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void listsRunningAppsAndStopsTheTickedOnes() throws Exception {
        // The fourth element marks Phone as a system app. The pids are Notes 1001, Radio 1002 and
        // Phone 1003.
        Device.running(new Object[] {"com.example.notes", "Notes", 40960},
                new Object[] {"com.example.radio", "Radio", 20480}, new Object[] {"com.android.phone", "Phone", 30720, true});
        Device.memory(4L << 30, 1L << 30);
        service = AppStart.mainService();
        MainActivity main = AppStart.main();
        main.findViewById(R.id.nc).performClick();
        final TaskActivity task = AppStart.follow(main);

        final ListView list = (ListView) task.findViewById(R.id.le);
        assertTrue(Device.await(() -> list.getAdapter().getCount() == 4)); // three rows and the footer
        View phone = list.getAdapter().getView(2, null, list); // a system app: listed last, not ticked
        assertEquals("Phone", ((TextView) phone.findViewById(R.id.y9)).getText().toString());
        assertFalse(((AppItem) list.getAdapter().getItem(2)).selected);
        View radio = list.getAdapter().getView(1, null, list);
        assertEquals("Radio", ((TextView) radio.findViewById(R.id.y9)).getText().toString());
        // 20480 kB is 20 MB, shown with one decimal.
        assertEquals("20.0MB", ((TextView) radio.findViewById(R.id.a4c)).getText().toString());
        radio.findViewById(R.id.gk).performClick(); // untick Radio: Notes alone stays ticked

        task.findViewById(R.id.dr).performClick();
        CleanResultActivity result = AppStart.follow(task);
        // 40L << 20 is 41943040 bytes, exactly Notes' 40960 kB of PSS, so only Notes was counted.
        assertEquals(40L << 20, result.getIntent().getLongExtra("results", 0));
        // getBackgroundPackage holds the last package killed, which must be Notes.
        assertTrue(Device.await(() -> "com.example.notes".equals(shadowOf(Device.activityManager()).getBackgroundPackage())));

        // unticked, Radio went on the ignore list: the next boost starts with it unticked
        main.findViewById(R.id.nc).performClick();
        final TaskActivity again = AppStart.follow(main);
        final ListView rows = (ListView) again.findViewById(R.id.le);
        assertTrue(Device.await(() -> rows.getAdapter().getCount() == 4));
        int at = 0;
        // The rows may be ordered differently on the second run, so Radio is found by its label
        // rather than by a fixed index.
        while (!"Radio".equals(((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.y9)).getText().toString())) {
            at++;
        }
        assertFalse(((AppItem) rows.getAdapter().getItem(at)).selected);
        // Radio's pid was not freed by the first boost, which confirms it was not stopped then.
        assertFalse(Device.freed.contains(1002));
        rows.getAdapter().getView(at, null, rows).findViewById(R.id.gk).performClick(); // ticked again
        again.findViewById(R.id.dr).performClick();
        AppStart.follow(again);
        // ShadowPss adds a pid to freed only when its package is stopped, so this shows Radio was
        // stopped this time.
        assertTrue(Device.await(() -> Device.freed.contains(1002)));
        // Ticking Radio again took it off the ignore list.
        assertFalse(IgnoreListManager.getInstance(main).getIgnoreList().contains("com.example.radio"));
    }
}
