/*
 * Runs MainService and checks what it brings up: its preference defaults, battery temperature
 * tracking, and a package label map that follows installs and removals. It then checks both ways a
 * destroy ends. Normally the service queues its own restart, but with ApplicationEx.isExiting set
 * it stays down until a broadcast to ServiceMonitor starts it. Static temperature state is reset
 * before each test, and isExiting is cleared before AppStart.closeAll runs.
 */
package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.broadcast.ServiceMonitor;
import com.cyterex.clean.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background service: its managers, its self-restart and ServiceMonitor's restart. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private ApplicationEx app;

    @Before
    public void setUp() {
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        // the temperature monitor is a process-wide singleton: drop one an earlier test left behind
        if (MainService.statsManager != null) {
            MainService.statsManager.release();
            MainService.statsManager = null;
        }
        // Zeroed so a reading from an earlier test cannot pass the battery check below.
        ApplicationEx.cpuTemperature = 0;
        ApplicationEx.batteryTemperature = 0;
    }

    @After
    public void tearDown() {
        // before closeAll: AppStart may be loaded only now, and it takes the values it restores from
        // the fields as they stand then
        ApplicationEx.isExiting = false;
        AppStart.closeAll();
    }

    @Test
    public void serviceStartsItsManagersAndRestartsItselfWhenDestroyed() throws Exception {
        ServiceController<MainService> controller = start();
        MainService service = controller.get();
        assertTrue(app.isServiceRunning());
        // the settings' defaults are in place
        assertTrue(ApplicationEx.getPrefs(app).getBoolean("notification", false));
        // the temperature manager hears the battery
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 420));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, ApplicationEx.batteryTemperature);
        // the app labels follow installs and removals
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game", service.getPackageLabels().get("com.example.game"));
        // The removed broadcast drops the entry again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.getPackageLabels().containsKey("com.example.game"));

        // Without isExiting, destroying the service queues a new start of MainService.
        controller.destroy();
        assertFalse(app.isServiceRunning());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void exitingAppLeavesServiceDownUntilServiceMonitorStartsIt() throws Exception {
        ServiceController<MainService> controller = start();
        ApplicationEx.isExiting = true;
        controller.destroy();
        // With isExiting set, destroy queues no start at all.
        assertNull(shadowOf(app).getNextStartedService());

        // the alarm that MainActivity's exit sets fires ServiceMonitor
        app.sendBroadcast(new Intent(app, ServiceMonitor.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Starts the service and waits for the managers its threads build. */
    private ServiceController<MainService> start() throws InterruptedException {
        // Waits up to 100 × 50 ms = 5 s for three signs that the service's threads are done: the
        // stats manager, the loaded labels and the boost_charging preference. It returns after
        // that even if one is still missing, and the test's asserts then fail.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && (MainService.statsManager == null || !controller.get().isLabelsLoaded()
                || !ApplicationEx.getPrefs(app).contains("boost_charging")); i++) {
            Thread.sleep(50);
        }
        return controller;
    }
}
