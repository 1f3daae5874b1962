/*
 * Exercises quiet notifications under Robolectric. Access is granted by writing the
 * enabled_notification_listeners secure setting. NotificationMonitorService is built by hand and
 * fed posts through its shadow, then expected to cancel the clearable notifications of quieted
 * apps and keep them in its static quietNotifications list and in NotificationStore. The inbox
 * lists those entries, and clearing or swiping removes them. Because quietNotifications is static,
 * close() clears it after each test. close() also destroys the main service when a test started it
 * and closes open activities.
 */
package com.cyterex.clean.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.model.bean.NotificationDeleteRequest;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.quietnotifications.QuietNotificationPrefs;
import com.cyterex.clean.quietnotifications.QuietNotificationSettingsActivity;
import com.cyterex.clean.quietnotifications.QuietNotificationsActivity;
import com.cyterex.clean.quietnotifications.QuietNotificationsIntroActivity;
import com.cyterex.clean.quietnotifications.database.NotificationStore;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.service.NotificationMonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Quiet notifications: intro, settings, the listener quieting an app, the inbox and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class QuietNotificationsTest {

    private static final String CHAT = "com.example.chat";

    private final Context app = Privacy.app();
    /**
     * Set only by the first test; close() destroys it when present.
     */
    private ServiceController<MainService> mainService;

    @After
    public void close() {
        if (mainService != null) {
            mainService.destroy();
        }
        NotificationMonitorService.quietNotifications.clear();
        AppStart.closeAll();
    }

    /**
     * The store is the table the registry holds at index 1.
     */
    private static NotificationStore store() {
        return (NotificationStore) TableRegistry.getInstance().getTable(1);
    }

    @Test
    public void uncheckedAppIsQuietedStoredListedAndCleared() throws Exception {
        Privacy.installLauncherApp(CHAT, "Chat");
        MainActivity main = AppStart.main();
        mainService = AppStart.mainService();

        // drawer → intro (no access yet) → "open now" opens the listener settings
        main.findViewById(R.id.a1k).performClick();
        // The intro is built from the intent the drawer item started.
        ActivityController<QuietNotificationsIntroActivity> intro = Robolectric.buildActivity(
                QuietNotificationsIntroActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The os view asks for the listener settings screen and expects a result.
        intro.get().findViewById(R.id.os).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(intro.get()).getNextStartedActivityForResult().intent.getAction());
        // Granting access by writing the secure setting, then pausing and resuming the intro,
        // leads on to the settings screen.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        intro.pause().resume();
        final QuietNotificationSettingsActivity settings = AppStart.follow(intro.get());
        // The intro is finished with pause, stop and destroy before the settings screen is used.
        intro.pause().stop().destroy();

        // the app list loads; Chat stays unchecked, so applying quiets it
        final ListView apps = (ListView) settings.findViewById(R.id.o7);
        // The app list fills in asynchronously; more than one row means the installed Chat app is
        // among them.
        Privacy.await(new Callable<Boolean>() {
            public Boolean call() {
                return apps.getAdapter().getCount() > 1;
            }
        });
        // Applying with Chat unchecked turns the quiet switch on.
        settings.findViewById(R.id.b5).performClick();
        assertTrue(QuietNotificationPrefs.getPrefs(app).getBoolean("quiet_notifications_switch", false));

        // the system hands the listener a notification from Chat
        ServiceController<NotificationMonitorService> listener = Robolectric.buildService(NotificationMonitorService.class).create();
        Notification posted = new Notification.Builder(app).setSmallIcon(R.drawable.hf)
                .setContentTitle("Dinner?").setContentText("at eight").build();
        // The notification is added as active, then the same notification is handed to the
        // listener as posted.
        shadowOf(listener.get()).addActiveNotification(CHAT, 7, posted);
        listener.get().onNotificationPosted(listener.get().getActiveNotifications()[0]);
        // The listener cancelled it, so none stay active.
        assertEquals(0, listener.get().getActiveNotifications().length);
        // The store write happens in the background, so the test waits for the single row.
        Privacy.await(new Callable<Boolean>() {
            public Boolean call() {
                return store().getAllNotifications().size() == 1;
            }
        });

        // its status-bar entry opens the inbox, which lists it
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back the intent saved in the content intent of the notification the app posted
        // under id 211.
        Intent open = shadowOf(shadowOf(nm).getNotification(211).contentIntent).getSavedIntent();
        QuietNotificationsActivity inbox = AppStart.start(null, open);
        ListView list = (ListView) inbox.findViewById(R.id.oa);
        // The inbox lists the one quieted notification by its title.
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.q4);
        assertEquals("Dinner?", title.getText().toString());

        // The oe view clears everything; the test waits until both the store and the held list are
        // empty, and the list shows no rows.
        inbox.findViewById(R.id.oe).performClick();
        Privacy.await(new Callable<Boolean>() {
            public Boolean call() {
                return store().getAllNotifications().isEmpty() && NotificationMonitorService.quietNotifications.isEmpty();
            }
        });
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void inboxRowSwipedOutIsTheOneRemovedWhenAnEarlierRowIsTappedMeanwhile() throws Exception {
        // Access and the switch are set directly, without going through the intro or the settings
        // screen.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        QuietNotificationPrefs.setFlag(app, "quiet_notifications_switch", true);
        for (String title : new String[] {"Anna", "Ben", "Cleo", "Dan"}) {
            // Four held items are added: Anna, Ben, Cleo and Dan, with timestamps 1000, 999, 998
            // and 997 from the list's size before each add.
            NotificationItem item = new NotificationItem();
            item.setPackageName(CHAT);
            item.setTitle(title);
            item.setTimestamp(1000 - NotificationMonitorService.quietNotifications.size()); // newest first, as listed
            NotificationMonitorService.quietNotifications.add(item);
        }
        QuietNotificationsActivity inbox = AppStart.start(null, new Intent(app, QuietNotificationsActivity.class));
        ListView list = (ListView) inbox.findViewById(R.id.oa);
        // List children follow the listed order, so child 2 is Cleo and child 0 is Anna.
        View cleo = list.getChildAt(2).findViewById(R.id.q3);
        View anna = list.getChildAt(0).findViewById(R.id.q3);

        // Cleo is swiped out; Anna is tapped while Cleo's row still slides away
        cleo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Lifting 190 pixels to the right, 50 ms after the press, swipes Cleo's row out.
        cleo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200, 10, 0));
        // A press and release in the same spot taps Anna's row while Cleo's swipe is still
        // finishing.
        anna.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        anna.dispatchTouchEvent(MotionEvent.obtain(100, 150, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second of looper time lets the swipe finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // Anna's tap also removes her row. Had Cleo's removal used her old index 2 after Anna
        // left, it would have removed Dan; instead Ben and Dan remain.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ben", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.q4)).getText().toString());
        assertEquals("Dan", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.q4)).getText().toString());
    }

    /**
     * Counts the listener's active notifications that come from the given package.
     */
    private static int activeFrom(NotificationMonitorService listener, String pkg) {
        int count = 0;
        for (android.service.notification.StatusBarNotification sbn : listener.getActiveNotifications()) {
            count += pkg.equals(sbn.getPackageName()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Chat is set as the quieted app and the mail app as the allowed one. An ongoing and a
     * clearable Chat notification are posted alongside a clearable mail one.
     */
    @Test
    public void onlyClearableNotificationsOfQuietedAppsAreTakenAndOnlyWhileSwitchedOn() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        QuietNotificationPrefs.setFlag(app, "quiet_notifications_switch", true);
        QuietNotificationPrefs.setBackList(app, CHAT + ",");
        QuietNotificationPrefs.setWhiteList(app, "com.example.mail,");
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        Notification ongoing = new Notification.Builder(app).setSmallIcon(R.drawable.hf).setContentTitle("Call").setOngoing(true).build();
        shadowOf(listener).addActiveNotification(CHAT, 1, ongoing);
        shadowOf(listener).addActiveNotification(CHAT, 2, message("Dinner?"));
        shadowOf(listener).addActiveNotification("com.example.mail", 3, message("Invoice"));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        // Chat keeps one active notification, the mail app keeps its own, and exactly one is held.
        assertEquals(1, activeFrom(listener, CHAT));
        assertEquals(1, activeFrom(listener, "com.example.mail"));
        assertEquals(1, NotificationMonitorService.quietNotifications.size());

        // an update of the same notification, posted later, replaces the held one
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The update reuses id 2, so the held entry is replaced: the list still has one item, with
        // the new title.
        shadowOf(listener).addActiveNotification(CHAT, 2, message("Dinner at nine?"));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(1, NotificationMonitorService.quietNotifications.size());
        assertEquals("Dinner at nine?", NotificationMonitorService.quietNotifications.get(0).getTitle());

        // With the switch off, a new Chat notification is not taken, and Chat has two active
        // notifications.
        QuietNotificationPrefs.setFlag(app, "quiet_notifications_switch", false);
        shadowOf(listener).addActiveNotification(CHAT, 4, message("Still there?"));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(2, activeFrom(listener, CHAT));
    }

    /**
     * Shows that one post call takes two notifications sharing id 2 but with different tags: both
     * replace the one held under that id.
     */
    @Test
    public void twoNewNotificationsUnderTheHeldOnesIdBothReplaceIt() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        QuietNotificationPrefs.setFlag(app, "quiet_notifications_switch", true);
        QuietNotificationPrefs.setBackList(app, CHAT + ",");
        NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // One notification under id 2 is held first.
        shadowOf(listener).addActiveNotification(CHAT, 2, message("Dinner?"));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        assertEquals(1, NotificationMonitorService.quietNotifications.size());

        // later the app posts one notification per conversation, both under the same id
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Both new notifications use id 2; their tags make them separate entries.
        shadowOf(listener).addActiveNotification(conversation("anna", message("From Anna")));
        shadowOf(listener).addActiveNotification(conversation("ben", message("From Ben")));
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        // No Chat notification stays active. The earlier "Dinner?" entry is gone, and the two new
        // ones are held in posting order.
        assertEquals(0, activeFrom(listener, CHAT));
        assertEquals(2, NotificationMonitorService.quietNotifications.size());
        assertEquals("From Anna", NotificationMonitorService.quietNotifications.get(0).getTitle());
        assertEquals("From Ben", NotificationMonitorService.quietNotifications.get(1).getTitle());
    }

    @Test
    public void theAppsOwnDismissStillReachesTheGuardedListenerBeforeAndroid13() throws Exception {
        // SDK_INT is set to S_V2 so the broadcast path runs as it does before Android 13; finally
        // sets it to VANILLA_ICE_CREAM whether or not the asserts pass.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            NotificationMonitorService listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
            shadowOf(listener).addActiveNotification(CHAT, 2, message("Dinner?"));
            // The request names Chat and id 2 with a null second argument; its key is copied from
            // the active notification.
            NotificationDeleteRequest request = new NotificationDeleteRequest(CHAT, null, 2);
            request.key = listener.getActiveNotifications()[0].getKey();
            Intent delete = new Intent("com.cyterex.clean.ACTION_DELETE_NOTIFICATION").putExtra("delete_notification", request);

            // the app's own notification list has it dismissed through the signature permission
            app.sendBroadcast(delete);
            // Idling lets the registered receiver handle the broadcast before the count is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, activeFrom(listener, CHAT));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    /**
     * A Chat notification under id 2 with the given tag, posted at the notification's own when
     * time.
     */
    private static android.service.notification.StatusBarNotification conversation(String tag, Notification n) {
        return new android.service.notification.StatusBarNotification(CHAT, CHAT, 2, tag, 0, 0, n,
                android.os.Process.myUserHandle(), null, n.when);
    }

    /**
     * A clearable notification with the given title and the text "text".
     */
    private Notification message(String title) {
        return new Notification.Builder(app).setSmallIcon(R.drawable.hf).setContentTitle(title).setContentText("text").build();
    }
}
