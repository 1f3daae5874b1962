/*
 * Seeds a device with 8 GB of storage (2 GB free), 4 GB of RAM (1 GB available) and a CPU sensor
 * file reading 41 °C. It then starts the main screen and the service the splash launched. The test
 * checks the gauges, the RAM gauge's refresh on a memory event, which screen each card opens, the
 * cooling cards' overheat extras and the drawer's back handling. Static temperature state is reset
 * before each test because the service's monitor and the temperature fields last for the whole
 * process. Afterwards every screen closes, and the service is destroyed with isExiting set so it
 * does not restart itself.
 */
package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.CPUBoostActivity;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.NetSpeedActivity;
import com.cyterex.clean.activity.TaskActivity;
import com.cyterex.clean.model.event.MemoryChangedEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.DeviceTemperature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The main screen: its gauges from the device's figures and the screens its cards open. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * 1,073,741,824 bytes; sizes below are multiples of it.
     */
    private static final long GB = 1024L * 1024L * 1024L;

    private Application app;
    /**
     * Kept as a field so the test can change availMem later and hand the same object back to the
     * shadow.
     */
    private final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    private ServiceController<MainService> service;

    @Before
    public void seedDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the temperature monitor is a process-wide singleton: drop one an earlier test left behind
        if (MainService.statsManager != null) {
            MainService.statsManager.release();
            MainService.statsManager = null;
        }
        // Zeroed so readings left by an earlier test cannot satisfy this test's temperature
        // checks.
        ApplicationEx.cpuTemperature = 0;
        ApplicationEx.batteryTemperature = 0;

        // primary storage: 8 GB, 2 GB of it free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs takes block counts (total, free, available), so each size is divided by its
        // block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                (int) (8 * GB / ShadowStatFs.BLOCK_SIZE), (int) (2 * GB / ShadowStatFs.BLOCK_SIZE),
                (int) (2 * GB / ShadowStatFs.BLOCK_SIZE));
        // RAM: 4 GB, 1 GB of it available
        memory.totalMem = 4 * GB;
        memory.availMem = GB;
        ShadowActivityManager activityManager = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setMemoryInfo(memory);
        // the CPU sensor file the app found earlier: 41 °C, in millidegrees
        File sensor = new File(app.getCacheDir(), "cpu_temp");
        FileWriter writer = new FileWriter(sensor);
        // 41000 millidegrees is 41 °C. The file's path is saved under global_temp_path so the app
        // reads this file as its sensor.
        writer.write("41000\n");
        writer.close();
        DeviceTemperature.getTempPrefs(app).edit().putString("global_temp_path", sensor.getPath()).commit();
    }

    @After
    public void close() {
        AppStart.closeAll();
        if (service != null) {
            // Set only around destroy, so the service does not queue its own restart, then cleared
            // for later tests.
            ApplicationEx.isExiting = true;
            service.destroy();
            ApplicationEx.isExiting = false;
        }
    }

    @Test
    public void gaugesShowDeviceFiguresAndCardsOpenTheirScreens() throws Exception {
        MainActivity main = AppStart.main();
        // the service the splash started reads the temperatures, the monitor thread shows them
        service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The monitor is built on another thread, so this polls every 50 ms for up to 100 × 50 ms
        // = 5 s.
        for (int i = 0; i < 100 && MainService.statsManager == null; i++) {
            Thread.sleep(50);
        }
        // the battery reports 65 °C (Robolectric hands a sticky intent to no receiver registered later)
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 650));
        // The real sleep gives the monitor thread time to read. Two seconds of looper time then
        // let its posted updates reach the views.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Storage shows free over total, 2 of 8 GB or 25. RAM shows total minus available over
        // total, 4 − 1 = 3 of 4 GB or 75.
        assertEquals("25", text(main, R.id.mt));
        assertEquals("2.00GB / 8.00GB", text(main, R.id.mu));
        assertEquals("75", text(main, R.id.n2));
        assertEquals("3.00GB / 4.00GB", text(main, R.id.n5));
        // en_US gets Fahrenheit on the first start: 41 °C shows as 106 °
        assertEquals("106", text(main, R.id.mx));
        assertEquals(app.getString(R.string.wp), text(main, R.id.mz));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 650 becomes 65.
        assertEquals(65, ApplicationEx.batteryTemperature);
        // the memory monitor's change notice refreshes the RAM gauge: 2 GB of 4 GB used now
        memory.availMem = 2 * GB;
        ((ShadowActivityManager) Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE))).setMemoryInfo(memory);
        EventBus.getDefault().post(new MemoryChangedEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the event, 4 − 2 = 2 GB of 4 is used, which is 50.
        assertEquals("50", text(main, R.id.n2));
        assertEquals("2.00GB / 4.00GB", text(main, R.id.n5));

        // Some screens have two entry points, so each view id is checked on its own.
        assertOpens(main, R.id.n9, JunkClearActivity.class);
        assertOpens(main, R.id.mr, JunkClearActivity.class);
        assertOpens(main, R.id.nc, TaskActivity.class);
        assertOpens(main, R.id.n1, TaskActivity.class);
        assertOpens(main, R.id.n7, ApkManagerActivity.class);
        assertOpens(main, R.id.mw, DeviceInfoActivity.class);
        assertOpens(main, R.id.n0, DeviceInfoActivity.class);
        assertOpens(main, R.id.ng, DeviceInfoActivity.class);
        assertOpens(main, R.id.i0, NetSpeedActivity.class);
        // the cooling cards: CPU at 41 is below the default 60 threshold, the battery at 65 is over it
        Intent cpu = assertOpens(main, R.id.h_, CPUBoostActivity.class);
        // coolType tells the CPU card (1) from the battery card (2); only the battery's 65 sets
        // isOverHeat.
        assertEquals(1, cpu.getIntExtra("coolType", 0));
        assertEquals(0, cpu.getIntExtra("isOverHeat", -1));
        Intent battery = assertOpens(main, R.id.hd, CPUBoostActivity.class);
        assertEquals(2, battery.getIntExtra("coolType", 0));
        assertEquals(1, battery.getIntExtra("isOverHeat", -1));

        // the menu button opens the drawer; back closes it first, then asks for a second press
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.mo);
        View navigation = main.findViewById(R.id.nh);
        main.findViewById(R.id.nf).performClick();
        render(main);
        assertTrue(drawer.isDrawerOpen(navigation));
        main.onBackPressed();
        render(main);
        assertFalse(drawer.isDrawerOpen(navigation));
        // The second back, with the drawer shut, only shows the toast and leaves the activity
        // running.
        main.onBackPressed();
        assertEquals(app.getString(R.string.pc), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** Robolectric draws no frames; drawing the window frame by frame lets the drawer slide. */
    private static void render(MainActivity main) {
        View window = main.getWindow().getDecorView();
        // The canvas matches the window's size. Sixty frames of 16 ms give the drawer about a
        // second to finish sliding.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent assertOpens(MainActivity main, int id, Class<?> screen) {
        // Checks the view is visible, clicks it and takes the queued intent. resolveActivity then
        // confirms the package manager can resolve the target.
        View view = main.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The failure message names the view's resource entry, so a view that opened nothing can
        // be found.
        assertNotNull("nothing opened by " + app.getResources().getResourceEntryName(id), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        return started;
    }
}
