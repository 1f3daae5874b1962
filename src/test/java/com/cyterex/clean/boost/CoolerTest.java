/*
 * Checks the CPU cooler with one running app and a CPU sensor file reading 65 degrees. The CPU
 * card on the main screen appears, and tapping it opens the cooler, which lists the app after its
 * scan and shows the temperature and the app count. Cooling opens the result page in CpuCooler
 * mode with overHeat 1 and stops the app's package in the background.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CPUBoostActivity;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    private ServiceController<MainService> service;

    @After
    public void close() {
        AppStart.closeAll();
        service.destroy();
    }

    @Test
    public void hotCpuListsTopAppAndCoolingStopsIt() throws Exception {
        Device.running(new Object[] {"com.example.game", "Game", 1024});
        // The file holds 65000 (degrees times 1000), and its path is stored in the prefs before
        // the service and main screen start.
        Device.cpuSensor(65);
        service = AppStart.mainService();
        MainActivity main = AppStart.main();
        final View cpuCard = main.findViewById(R.id.h_);
        // The card becomes visible only after the temperature has been read, so the test waits for
        // it.
        assertTrue(Device.await(() -> cpuCard.getVisibility() == View.VISIBLE));
        cpuCard.performClick();
        final CPUBoostActivity cooler = AppStart.follow(main);

        final ListView list = (ListView) cooler.findViewById(R.id.f6);
        assertTrue(Device.await(() -> list.getAdapter().getCount() == 1)); // after the 3 s scan
        assertEquals("65\u00B0", ((TextView) cooler.findViewById(R.id.ex)).getText().toString());
        assertEquals("1", ((TextView) cooler.findViewById(R.id.f5)).getText().toString());

        cooler.findViewById(R.id.dr).performClick();
        CleanResultActivity result = AppStart.follow(cooler);
        assertEquals("CpuCooler", result.getIntent().getStringExtra("result_mode"));
        assertEquals(1, result.getIntent().getIntExtra("overHeat", 0));
        // The shadow's getBackgroundPackage returns the package last passed to
        // killBackgroundProcesses, so this shows the game was stopped.
        assertTrue(Device.await(() -> "com.example.game".equals(shadowOf(Device.activityManager()).getBackgroundPackage())));
    }
}
