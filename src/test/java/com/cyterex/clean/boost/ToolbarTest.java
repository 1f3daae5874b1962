/*
 * Starts MainService on a faked device with two running apps, a quarter of memory free and a CPU
 * sensor reading 41. The test then inflates the custom view of the service's ongoing notification
 * and checks its figures. A click on the view's boost button starts ToolBarBoostActivity, whose
 * result page must report both apps stopped and how much memory was freed, along with one app
 * still left for power boost.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ToolBarBoostActivity;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.MemoryUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPss.class)
public class ToolbarTest {
    /**
     * Set inside the test and destroyed in close() after each run.
     */
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        service.destroy();
    }

    @Test
    public void ongoingBarShowsFiguresAndItsBoostStopsBackgroundApps() throws Exception {
        // Music uses 5 % of the free memory, above the 3 % that power boost still lists
        int musicKb = (int) (MemoryUtil.getTotalMemory() / 4 / 1024 / 20);
        Device.running(new Object[] {"com.example.mail", "Mail", 20480},
                new Object[] {"com.example.music", "Music", musicKb});
        Device.memory(MemoryUtil.getTotalMemory(), MemoryUtil.getTotalMemory() / 4);
        Device.cpuSensor(41);
        service = AppStart.mainService();
        final NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand the inflated view out to the asserts after the
        // wait.
        final View[] bar = new View[1];
        // the bar is refreshed every 2 s; wait for one with the sampled speed and CPU reading
        assertTrue(Device.await(() -> {
            Notification n = shadowOf(manager).getNotification(1);
            if (n == null) {
                return false;
            }
            // Inflates the notification's RemoteViews into a throwaway parent, so that its texts
            // can be read like ordinary views.
            bar[0] = n.contentView.apply(Device.app(), new FrameLayout(Device.app()));
            return text(bar[0], R.id.s5).endsWith("/s") && text(bar[0], R.id.rx).startsWith("41");
        }));
        assertEquals("75%", text(bar[0], R.id.rr));
        // The notification must also carry FLAG_ONGOING_EVENT.
        assertTrue((shadowOf(manager).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        bar[0].findViewById(R.id.rp).performClick();
        final ToolBarBoostActivity quick = AppStart.start(null, shadowOf(Device.app()).getNextStartedActivity());
        assertTrue(Device.await(() -> quick.findViewById(R.id.j1).getVisibility() == View.VISIBLE));
        // Mail's 20480 KB is 20 MB, and Music adds musicKb / 1024 with integer division; with the
        // 26214 KB example that is 25, so the page reads "freed 45 MB".
        assertEquals("Stopped 2 apps, freed " + (20 + musicKb / 1024) + " MB", text(quick.getWindow().getDecorView(), R.id.ps));
        assertEquals("1 more apps can be boosted", text(quick.getWindow().getDecorView(), R.id.pt));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.pu).getVisibility()); // detail: on to power boost
        // The last package the activity manager was asked to stop in the background must be
        // Music's.
        assertTrue(shadowOf(Device.activityManager()).getBackgroundPackage().startsWith("com.example.mu"));
    }

    /**
     * Assumes the id exists in root and names a TextView; otherwise the lookup or the cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
