/*
 * Checks the charging screens that MainService opens from battery broadcasts. In the first test, a
 * screen-off broadcast followed by a charge at 40 percent opens the charging screen, which shows
 * the level, the status and a time to full taken from the AC interval for one percent. In the
 * second test boost charging is off, a home app is the only running process and usage access is
 * not granted. A charge then opens a note whose button turns boost charging on and opens the
 * charging screen, and a fresh charge after a discharge opens that screen directly.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BoostChargingNoteActivity;
import com.cyterex.clean.activity.QuickChargingActivity;
import com.cyterex.clean.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    /**
     * Each test starts the service, and close destroys it, so every test here must set this field.
     */
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        service.destroy();
    }

    @Test
    public void pluggingInWithScreenOffOpensChargingScreen() throws Exception {
        service = AppStart.mainService();
        // The screen goes off before the charge so the service sees a plug-in with the screen off.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);

        // The activity started from the application by the battery broadcast is built here, so its
        // views exist.
        final QuickChargingActivity charging = AppStart.start(null, shadowOf(Device.app()).getNextStartedActivity());
        // Sent again because the first, non-sticky broadcast reached the service before this
        // screen's receiver existed.
        Device.battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);
        View page = charging.getWindow().getDecorView();
        assertEquals("40%", text(page, R.id.x4));
        assertEquals("Charging", text(page, R.id.x5));
        // time to full: 60 % at the AC rate per percent
        long left = 60 * com.cyterex.util.DeviceTemperature.getRecordInterval(true) / 60000; // AC
        // left is in minutes, and the two views hold zero-padded hours and minutes; for example,
        // 75 minutes reads as 01:15.
        assertEquals(String.format("%02d:%02d", left / 60, left % 60), text(page, R.id.x6) + ":" + text(page, R.id.x7));
    }

    @Test
    public void firstChargeWithBoostChargingOffAsksToTurnItOn() throws Exception {
        // commit writes at once, so the service started below reads boost charging as off.
        ApplicationEx.getPrefs(Device.app()).edit().putBoolean("boost_charging", false).commit();
        Device.install("com.example.home", "Home", false);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Main";
        // The home package is resolved for the HOME intent so the app can tell which package is
        // the launcher.
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // the home screen is in front; usage access is not granted, as after install
        Device.running(new Object[] {"com.example.home", "Home", 1024});
        shadowOf((AppOpsManager) Device.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The service is started only after the prefs, apps and usage mode are seeded, so it
        // starts in that state.
        service = AppStart.mainService();
        Device.battery(BatteryManager.BATTERY_STATUS_CHARGING, 40);

        BoostChargingNoteActivity note = AppStart.start(null, shadowOf(Device.app()).getNextStartedActivity());
        note.findViewById(R.id.ue).performClick();
        assertTrue(ApplicationEx.getPrefs(Device.app()).getBoolean("boost_charging", false));
        assertEquals(QuickChargingActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());

        // a later charge opens the charging screen at once
        Device.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40);
        Device.battery(BatteryManager.BATTERY_STATUS_CHARGING, 41);
        assertEquals(QuickChargingActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text of the TextView with this id under root; the cast throws if that view is not
     * a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
