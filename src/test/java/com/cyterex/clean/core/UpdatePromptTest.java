/*
 * Feeds update JSON to the program by putting it into FirebaseRemoteConfig's defaults under
 * "update". It then checks three paths: MainActivity's update dialog opening the download URL, a
 * forced update coming through MainService as notification 9 whose intent opens
 * UpdateDialogActivity, and an old or cut-off response giving no update, with the update screen
 * closing itself and going to MainActivity. The service is only started by the forced-update test,
 * so close() destroys it only when it is set.
 */
package com.cyterex.clean.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.update.UpdateDialogActivity;
import com.cyterex.update.UpdateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    /**
     * Set only in the forced-update test; close() checks it for null because the other tests never
     * start the service.
     */
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        if (service != null) {
            service.destroy();
        }
    }

    /** Puts the update JSON where the program reads it: remote config's "update" value. */
    @SuppressWarnings("unchecked")
    private static void remoteUpdate(int newestVersion, boolean force) throws Exception {
        // A negative version yields text cut off after "data:", which is not complete JSON; any
        // other version yields a full response with title, description, that version, a URL and
        // the force flag.
        String json = newestVersion < 0 ? "{code:0, data:" : "{\"code\":0,\"data\":{\"title\":\"Version 2\","
                + "\"description\":\"Faster scans\",\"newestVersion\":" + newestVersion
                + ",\"url\":\"https://example.org/app.apk\",\"forceUpdate\":" + force + "}}";
        // "defaults" is a private field, so reflection with setAccessible is needed to put the
        // value into the singleton's map.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("update", json);
    }

    @Test
    public void mainScreenShowsTheUpdateAndUpdateOpensItsUrl() throws Exception {
        remoteUpdate(2, false);
        MainActivity main = AppStart.main();
        Dialog dialog = null;
        // the update is loaded on a worker thread, then shown on the main thread
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.findViewById(R.id.vf) != null) {
                dialog = latest;
            }
        }
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Version 2", ((TextView) dialog.findViewById(R.id.vf)).getText().toString());
        assertEquals("Faster scans", ((TextView) dialog.findViewById(R.id.vh)).getText().toString());

        // Button vj opens the update URL and dismisses the dialog.
        dialog.findViewById(R.id.vj).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/app.apk"), view.getData());
        assertFalse(dialog.isShowing());
        // once a day
        assertFalse(UpdateManager.getInstance().shouldShow(main));
    }

    @Test
    public void forcedUpdateNotificationOpensTheUpdateScreenWithExit() throws Exception {
        remoteUpdate(2, true);
        ApplicationEx app = ApplicationEx.getInstance();
        // installed two days ago; the daily check found version 2
        ApplicationEx.getPrefs(app).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 2 * 86400000L)
                .putInt("updateInfo_targetVersionCode", 2).commit();
        service = AppStart.mainService();
        // The running service reacts to this broadcast; idling the looper lets it post
        // notification 9.
        app.sendBroadcast(new Intent("android.intent.action.RANDOM_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(9);
        assertNotNull(notification);
        // The PendingIntent's saved intent is started by hand to stand for a tap on the
        // notification.
        Intent started = shadowOf(notification.contentIntent).getSavedIntent();
        UpdateDialogActivity screen = AppStart.start(null, started);
        assertEquals("Version 2", ((TextView) screen.findViewById(R.id.vf)).getText().toString());
        assertEquals("Faster scans", ((TextView) screen.findViewById(R.id.vh)).getText().toString());
        // With forceUpdate true, button vi shows string i8.
        assertEquals(app.getString(R.string.i8),
                ((ButtonFlat) screen.findViewById(R.id.vi)).getTextView().getText().toString());

        screen.findViewById(R.id.vj).performClick();
        assertEquals(Uri.parse("https://example.org/app.apk"), shadowOf(screen).getNextStartedActivity().getData());
        // After the update button is tapped, the screen finishes while the URL opens.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void olderVersionOrMalformedJsonShowsNothing() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        UpdateManager manager = UpdateManager.getInstance();
        // installed version is 1
        remoteUpdate(1, false);
        // The installed version is 1, so newestVersion 1 is not newer and no update is available.
        manager.loadResponse(app);
        assertFalse(manager.getResponse().isUpdateAvailable());
        // the update screen has no update to show and goes to the main screen
        UpdateDialogActivity noUpdate = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        assertTrue(noUpdate.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(noUpdate).getNextStartedActivity().getComponent().getClassName());

        remoteUpdate(-1, false);
        manager.loadResponse(app);
        // The cut-off JSON leaves no response at all, not an empty one.
        assertNull(manager.getResponse());
        // the update screen has nothing to show and goes to the main screen
        UpdateDialogActivity screen = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
