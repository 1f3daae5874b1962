/*
 * Drives the storage benchmark end to end: three clicks walk from the main screen through the
 * device screen and the bench screen to a fourth screen, and each next activity is taken with
 * AppStart.follow before its views are touched. The test then waits for a status text and checks
 * the stored and shown speeds. It also checks that no sdSpeedTest file is left on external
 * storage. Last, it taps one more control with the root_switcher preference set and accepts either
 * of two outcome texts. AppStart.closeAll runs after each test.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.SDBenchActivity;
import com.cyterex.clean.activity.SDOptimizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The storage speed test: main screen's device card, its storage row, then the bench screen. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void measuresWriteAndReadSpeedAndWithoutRootTheTweakFails() throws Exception {
        // 800 MB free of 2 GB on every volume
        for (File volume : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            // Robolectric's StatFs reports these block counts for the path in 4096-byte blocks:
            // 500000 × 4096 ≈ 2.05 GB total, and 200000 × 4096 ≈ 819 MB both free and available.
            ShadowStatFs.registerStats(volume, 500000, 200000, 200000);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Written before the main screen starts, so anything reading it at launch already sees
        // true; apply() updates the in-memory preferences at once.
        ApplicationEx.getPrefs(app).edit().putBoolean("root_switcher", true).apply();

        MainActivity main = AppStart.main();
        main.findViewById(R.id.ng).performClick();
        DeviceInfoActivity device = AppStart.follow(main);
        device.findViewById(R.id.ho).performClick();
        SDBenchActivity bench = AppStart.follow(device);
        bench.findViewById(R.id.oy).performClick();
        SDOptimizeActivity optimize = AppStart.follow(bench);

        String done = optimize.getString(R.string.u0);
        // The presets are read only after this wait; read earlier they could be unset, and
        // Integer.parseInt(null) throws NumberFormatException.
        Idle.until("speed test", () -> done.equals(((TextView) optimize.findViewById(R.id.p2)).getText().toString()));
        SharedPreferences presets = app.getSharedPreferences("onetap_sdcard_presets", 0);
        int write = Integer.parseInt(presets.getString("sd_write_speed_internal", null));
        int read = Integer.parseInt(presets.getString("sd_read_speed_internal", null));
        // Only a range is checked: each speed must be at least 1 and at most 1000, so any measured
        // value in between passes.
        assertTrue(write > 0 && write <= 1000 && read > 0 && read <= 1000);
        // The shown text is the stored read speed with a unit, e.g. a read value of 250 must
        // appear as "250 MB/s".
        assertEquals(read + " MB/s", ((TextView) optimize.findViewById(R.id.p0)).getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "sdSpeedTest").exists());

        // the read-ahead tweak: no su here, so it takes the code's failure path
        optimize.findViewById(R.id.fn).performClick();
        Idle.until("tweak", () -> optimize.findViewById(R.id.dn).getVisibility() == View.VISIBLE
                || ShadowToast.getLatestToast() != null);
        // The text comes from whichever case ended the wait: a view's text if the dn view is
        // visible, otherwise the latest toast.
        String outcome = optimize.findViewById(R.id.dn).getVisibility() == View.VISIBLE
                ? ((TextView) optimize.findViewById(R.id.vx)).getText().toString() : ShadowToast.getTextOfLatestToast();
        assertTrue(outcome, outcome.equals(optimize.getString(R.string.bm)) || outcome.equals(optimize.getString(R.string.q5)));
        // After the tap, the screen must not have started any further activity.
        assertNull(shadowOf(optimize).getNextStartedActivity());
    }
}
