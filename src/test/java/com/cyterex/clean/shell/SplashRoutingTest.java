/*
 * Launches through AppStart with one routing extra at a time and checks which activity comes up,
 * that the extra reaches it, and that pressing back there starts MainActivity. The started intent
 * is read from Robolectric's shadow of the activity that launch returns.
 */
package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.activity.AppLockActivity;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's other routes: the lock overlay's "open app" and the notification's temperature button. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    /**
     * JUnit runs this after each test, whether it passes or fails.
     */
    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void fromLockViewOpensAppLockWhichReturnsToMain() {
        // The boolean extra "fromlockview" is expected to route to AppLockActivity and to stay on
        // that activity's intent.
        Activity lock = AppStart.launch(new Intent().putExtra("fromlockview", true));

        assertTrue(lock instanceof AppLockActivity);
        assertTrue(lock.getIntent().getBooleanExtra("fromlockview", false));
        // Back is expected to start MainActivity, and getNextStartedActivity returns the intent
        // that this call started.
        lock.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toDeviceOpensDeviceInfoWhichReturnsToMain() {
        Activity device = AppStart.launch(new Intent().putExtra("todevice", 1));

        assertTrue(device instanceof DeviceInfoActivity);
        // The default of 0 makes this check fail when "tomain" is absent, so DeviceInfoActivity
        // must receive tomain set to 1.
        assertEquals(1, device.getIntent().getIntExtra("tomain", 0));
        device.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(device).getNextStartedActivity().getComponent().getClassName());
    }
}
