/*
 * Checks the notification page of the charging screen. NotificationMonitorService is enabled as a
 * listener and two active notifications are added to its shadow. The charging activity must list
 * both. A delete tap on one row cancels it at the listener, and the list drops that row once
 * onNotificationRemoved is delivered by hand. close clears the service's static
 * filteredNotifications so a later test starts with none.
 */
package com.cyterex.clean.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.QuickChargingActivity;
import com.cyterex.clean.service.NotificationMonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The charging screen's notification page lists the current notifications and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class ChargingNotificationListTest {

    /**
     * The application context, taken once per test instance, serves both for the settings write
     * and for building notifications.
     */
    private final Context app = Privacy.app();

    @After
    public void close() {
        NotificationMonitorService.filteredNotifications.clear();
        AppStart.closeAll();
    }

    private Notification notification(String title) {
        // The notifications differ only in title, which rowTitled matches on.
        return new Notification.Builder(app).setSmallIcon(R.drawable.hf).setContentTitle(title).setContentText("text").build();
    }

    /**
     * Builds each adapter row fresh and returns the first whose q4 text equals the title, or null
     * when none does; contentEquals compares the CharSequence without converting it first.
     */
    private static View rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.q4);
            // A row without that text view is skipped rather than failing on null.
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsCurrentNotificationsAndDeletesOne() {
        // The flattened service component in this secure setting marks the listener as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        Privacy.installLauncherApp("com.example.chat", "Chat");
        Privacy.installLauncherApp("com.example.mail", "Mail");
        // create() runs the service's onCreate; its shadow then holds the notifications that
        // getActiveNotifications returns.
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(listener).addActiveNotification("com.example.chat", 7, notification("Dinner?"));
        shadowOf(listener).addActiveNotification("com.example.mail", 8, notification("Invoice"));

        // ChargingStateMonitor opens the charging screen like this when the screen goes off on charge
        Intent charging = new Intent(app, QuickChargingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QuickChargingActivity screen = AppStart.start(null, charging);
        // Idling the main looper lets the list fill before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.oa);
        assertEquals(2, list.getAdapter().getCount());

        // The test does not rely on the order of getActiveNotifications; the chat entry is picked
        // by package name.
        StatusBarNotification chat = listener.getActiveNotifications()[0];
        if (!"com.example.chat".equals(chat.getPackageName())) {
            chat = listener.getActiveNotifications()[1];
        }
        rowTitled(list, "Dinner?").findViewById(R.id.q6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete cancels the chat notification at the listener, leaving one active.
        assertEquals(1, listener.getActiveNotifications().length);
        // The removal callback is delivered by hand for the chat entry, and the list must update
        // from it to a single row.
        listener.onNotificationRemoved(chat);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertNull(rowTitled(list, "Dinner?"));
    }
}
