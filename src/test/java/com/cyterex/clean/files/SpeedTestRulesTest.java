/*
 * Starts the SD optimize screen in its speed-test mode with storage stats faked through
 * ShadowStatFs. It checks that at exactly 100 MB free the screen shows a toast and writes no
 * sdSpeedTest file.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.SDOptimizeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The speed test's guard: it needs more than 100 MB free before it writes anything. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestRulesTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void withExactly100MegabytesFreeItWritesNothing() throws Exception {
        // 25600 blocks of 4 KB = 100 MB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 25600, 25600);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SDOptimizeActivity.class);
        open.putExtra("sdType", RuntimeEnvironment.getApplication().getString(R.string.jw));
        SDOptimizeActivity optimize = AppStart.start(null, open);
        // The toast may appear after the start returns, so it is polled for.
        Idle.until("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(optimize.getString(R.string.tz), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, optimize.findViewById(R.id.f9).getVisibility());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "sdSpeedTest").exists());
    }
}
