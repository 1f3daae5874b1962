/*
 * Checks the reminders driven by MainService's scheduled checks. The common and day checks are
 * repeating alarms. A jump in memory use past 90 percent posts notification 11, but not again soon
 * after. A junk broadcast posts notification 7 once the install is more than a day old. A recent
 * memory notice holds memory reminders back. memoryCheck sends two COMMON checks at set memory
 * levels, and alarm and text read the scheduled alarms and notification views through Robolectric
 * shadows.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.MemoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;


@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * The actions below are matched against the saved intents of the scheduled alarms'
     * PendingIntents.
     */
    private static final String COMMON = "android.intent.action.COMMON_SCHEDULED_CHECK";
    private static final String DAY = "android.intent.action.DAY_SCHEDULED_CHECK";
    private ServiceController<MainService> service;
    private NotificationManager manager;

    @Before
    public void start() throws Exception {
        manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        service = AppStart.mainService();
        // the checks are scheduled once the service's managers are up
        assertTrue(Device.await(() -> alarm(DAY) != null));
    }

    @After
    public void close() {
        AppStart.closeAll();
        service.destroy();
    }

    @Test
    public void scheduledChecksPostMemoryReminderOnceInItsWindow() throws Exception {
        // The common check repeats every 30 s and the day check every 2 h.
        assertEquals(30000L, alarm(COMMON).interval);
        assertEquals(7200000L, alarm(DAY).interval);

        assertTrue(memoryCheck(50, 95)); // a jump over the 90 % threshold
        assertEquals("RAM used over 90%", text(manager, 11, R.id.a0s));

        // memoryCheck looks only at whether id 11 is present, so the earlier notice is cancelled
        // first.
        manager.cancel(11);
        assertTrue(!memoryCheck(50, 96)); // again within 30 minutes: no reminder
    }

    @Test
    public void junkAlarmRemindsAfterADayAndMemoryWaitsTwoHoursAfterItsLastNotice() throws Exception {
        SharedPreferences prefs = ApplicationEx.getPrefs(Device.app());
        long now = System.currentTimeMillis();
        prefs.edit().putLong("first_launch_time", now - 2 * 86400000L).commit(); // installed two days ago
        Device.app().sendBroadcast(new Intent("android.intent.action.RANDOM_JUNK"));
        shadowOf(Looper.getMainLooper()).idle();
        // The junk figure varies, so the pattern accepts any amount from 100 to 399 MB.
        assertTrue(text(manager, 7, R.id.a0r).matches("[1-3][0-9][0-9] MB junk found"));

        // 40 minutes later: past the 30-minute gap between any two notices, but a memory notice
        // was shown then too
        long earlier = now - 40 * 60000L;
        // The last notice time is kept in milliseconds and the memory notice time in seconds, both
        // set 40 minutes back.
        prefs.edit().putLong("lasttime_control_notification", earlier).putLong("notify_mem_showtime_toserver", earlier / 1000).commit();
        // A memory notice 40 minutes ago holds this reminder back.
        assertTrue(!memoryCheck(50, 95));
        // The memory notice is moved three hours back, past the two-hour wait, so the reminder
        // shows again.
        prefs.edit().putLong("notify_mem_showtime_toserver", (now - 3 * 3600000L) / 1000).commit();
        assertTrue(memoryCheck(50, 95));
    }

    /** Sends two checks, at {@code before} and then at {@code after} percent used; true if a reminder shows. */
    private boolean memoryCheck(int before, int after) {
        long total = MemoryUtil.getTotalMemory();
        for (int percent : new int[] {before, after}) {
            // Available memory is the unused share of total; for example, at 95 percent with a
            // 4000 MB total, 200 MB is left.
            Device.memory(total, total * (100 - percent) / 100);
            Device.app().sendBroadcast(new Intent(COMMON));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the presence of id 11 is checked, not its text.
        return shadowOf(manager).getNotification(11) != null;
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action, or null when none
     * does.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager alarms = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    static String text(NotificationManager manager, int id, int view) {
        Notification n = shadowOf(manager).getNotification(id);
        // apply inflates the notification's RemoteViews into a view tree, with a FrameLayout as
        // the parent, so its text can be read.
        View root = n.contentView.apply(Device.app(), new FrameLayout(Device.app()));
        return ((TextView) root.findViewById(view)).getText().toString();
    }
}
