/*
 * Runs the root tools under Robolectric on a faked device whose shell reads and writes kernel
 * files through Device.ShadowShell, with the "root_switcher" preference turned on before any
 * screen starts. One test goes from the main screen through device info to the CPU governor tuner,
 * picks another governor and applies it; the other opens the memory presets screen from its own
 * intent and applies a preset. In both, the only result expected is a toast, and the kernel file
 * is expected to keep the value it started with.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CPUOptimizeActivity;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.MemoryManagerActivity;
import com.cyterex.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The root tools on a device without root, whose kernel offers the values they tune. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyterex.util", shadows = Device.ShadowShell.class)
public class RootToolsTest {
    /**
     * Kernel file paths as Device.ShadowShell keys them; each test writes a value here first and
     * reads it back at the end to show it did not change.
     */
    private static final String GOVERNOR = "devices/system/cpu/cpu0/cpufreq/scaling_governor";
    private static final String MINFREE = "module/lowmemorykiller/parameters/minfree";

    /**
     * Runs after every test, so that activities a test opened do not stay open into the next one.
     */
    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void governorTunerReadsCurrentGovernorAndClaimsNoWriteWithoutRoot() throws Exception {
        Device.ShadowShell.write(GOVERNOR, "ondemand\n");
        Device.ShadowShell.write("devices/system/cpu/cpu0/cpufreq/scaling_available_governors", "ondemand performance powersave\n");
        // Set before the main screen starts, so the screens built below see the switch already on.
        ApplicationEx.getPrefs(Device.app()).edit().putBoolean("root_switcher", true).commit();
        MainActivity main = AppStart.main();
        main.findViewById(R.id.mw).performClick();
        DeviceInfoActivity info = AppStart.follow(main);
        info.findViewById(R.id.hh).performClick(); // the Optimize row, from Android 5 on
        final CPUOptimizeActivity tuner = AppStart.follow(info);

        // The governor list fills in later, so the test polls until view f9 shows before it checks
        // any row colors.
        assertTrue(Device.await(() -> tuner.findViewById(R.id.f9).getVisibility() == View.VISIBLE));
        int selected = tuner.getResources().getColor(R.color.ci);
        // The current governor "ondemand" was read from the file, so its row f_ must carry the
        // selected color ci.
        assertEquals(selected, ((ColorDrawable) tuner.findViewById(R.id.f_).getBackground()).getColor()); // ondemand

        tuner.findViewById(R.id.fh).performClick(); // powersave
        tuner.findViewById(R.id.fn).performClick(); // apply
        // Applying produces a toast q5 instead of a result page, and the governor file still reads
        // "ondemand", not "powersave".
        assertTrue(Device.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(tuner.getString(R.string.q5), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tuner).getNextStartedActivity()); // no result page
        assertEquals("ondemand\n", Device.ShadowShell.read(GOVERNOR));
    }

    @Test
    public void memoryPresetsReadKernelValuesAndOnlyToastFromAndroid5() throws Exception {
        // Six comma-separated values, written as one line to the minfree file.
        String minfree = "18432,23040,27648,32256,55296,80640";
        Device.ShadowShell.write(MINFREE, minfree);
        ApplicationEx.getPrefs(Device.app()).edit().putBoolean("root_switcher", true).commit();
        // DeviceInfoActivity's Optimize row opens it below Android 5 only; this is its intent
        MemoryManagerActivity presets = AppStart.start(null, new Intent(Device.app(), MemoryManagerActivity.class));
        // Opening the screen alone copies the kernel's line into the "onetap_memory_presets"
        // preferences as the default preset.
        assertEquals(minfree, new Preferences(Device.app(), "onetap_memory_presets").getString("onetap_memory_default", null));

        presets.findViewById(R.id.lj).performClick(); // preset 2
        presets.findViewById(R.id.fn).performClick(); // apply
        assertEquals(presets.getString(R.string.mx), ShadowToast.getTextOfLatestToast());
        // After preset 2 is applied, the toast mx is shown and the minfree file keeps its original
        // six values.
        assertEquals(minfree, Device.ShadowShell.read(MINFREE));
    }
}
