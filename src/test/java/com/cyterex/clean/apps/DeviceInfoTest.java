/*
 * Checks the device information screen reached from the main screen. The test fakes the build, a
 * sticky battery broadcast, mounted storage sizes and root mode, then opens the screen with a
 * click on ng. It compares the shown texts and the activity that each link starts. The battery
 * intent is sticky so that it can still be read after it was sent, and all the setup comes before
 * AppStart.main.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    /**
     * Reads a TextView's text as a plain String so that assertEquals can compare it.
     */
    private static String text(DeviceInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceAndItsBatteryAndLinksOpenTheirTools() throws Exception {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Rocket 5");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 45 of scale 100 shows as 45%. With the 1000mAh capacity the screen reports, that
        // is the 450mAh remaining asserted below.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Voltage is in millivolts, so 4200 reads as 4.2V. Temperature is in tenths of a degree
        // Celsius, so 325 is 32.5°C, which is 90.5°F and is shown as 90°F.
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 325);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks. 1000000 blocks make 4096000000 bytes, shown as
        // 3.81GB, and the 500000 external blocks make 2048000000 bytes, shown as 1.91GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 250000, 250000);

        // a rooted device: the "Optimize" row opens the CPU tuner
        ApplicationEx.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("root_switcher", true).commit();

        // The screen is opened only after every fake is in place, because its texts are asserted
        // right after it appears.
        MainActivity main = AppStart.main();
        main.findViewById(R.id.ng).performClick();
        DeviceInfoActivity info = AppsTesting.<DeviceInfoActivity>follow(main).get();
        AppsTesting.idle();
        // The manufacturer set as acme is expected upper-cased.
        assertEquals("ACME", text(info, R.id.gt));
        assertEquals("Rocket 5", text(info, R.id.gu));
        // The collected strings are joined by the list's toString with ", ", so each check looks
        // for a label followed directly by its value.
        String device = AppsTesting.texts(info.findViewById(R.id.gy)).toString();
        assertTrue(device, device.contains("RAM, "));
        assertTrue(device, device.contains("Storage, Internal storage 3.81GB\nSD card 1.91GB, "));
        assertTrue(device, device.contains("Screen resolution, 470x320, "));
        assertTrue(device, device.contains("Android version, " + Build.VERSION.RELEASE));
        assertEquals("[Health, Good, Remaining, 450mAh / 45%, Capacity, 1000mAh, Voltage, 4.2V, Temperature, 90°F,"
                + " Status, Charging, Power source, USB, Technology, Li-poly]",
                AppsTesting.texts(info.findViewById(R.id.h6)).toString());
        assertEquals("Internal storage: 976MB / 976MB", text(info, R.id.hu));
        assertEquals("SD card: 1.91GB / 1.91GB", text(info, R.id.hy));

        // links and tools are parallel arrays, so a click on links[i] must start tools[i]. The
        // last pair relies on root_switcher being set above.
        int[] links = {R.id.hq, R.id.i0, R.id.ho, R.id.hj, R.id.h4, R.id.hh};
        String[] tools = {"JunkClearActivity", "NetSpeedActivity", "SDBenchActivity", "TaskActivity", "BatteryLPPageActivity",
                "CPUOptimizeActivity"};
        for (int i = 0; i < links.length; i++) {
            info.findViewById(links[i]).performClick();
            // getShortClassName gives the class relative to the app package, such as
            // .activity.JunkClearActivity, and stripping .activity. leaves the bare name. Each
            // click's intent is read from the shadow before the next click.
            assertEquals(tools[i], shadowOf(info).getNextStartedActivity().getComponent().getShortClassName()
                    .replace(".activity.", ""));
        }
    }
}
