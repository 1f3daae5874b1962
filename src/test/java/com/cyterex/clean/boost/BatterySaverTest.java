/*
 * Drives the battery saver page, reached from the main screen through the device info page, with
 * three running apps and a discharging battery at 60 percent. It checks the shown level, the
 * saving line, the app count and that the app using the most memory is listed first. A later
 * broadcast that carries only a level then checks that the level view follows it.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BatteryLPPageActivity;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPss.class)
public class BatterySaverTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void showsLevelSavingAndRunningAppsByMemory() throws Exception {
        // Pids 1001 to 1003 get 10 MB, 30 MB and 20 MB of PSS.
        Device.running(new Object[] {"com.example.video", "Video", 10240},
                new Object[] {"com.example.atlas", "Atlas", 30720}, new Object[] {"com.example.dice", "Dice", 20480});
        MainActivity main = AppStart.main();
        main.findViewById(R.id.mw).performClick();
        DeviceInfoActivity info = AppStart.follow(main);
        info.findViewById(R.id.h4).performClick();
        final BatteryLPPageActivity saver = AppStart.follow(info);
        // Sent after the page is up: Device.battery sends a non-sticky broadcast and idles the
        // main looper, so the page's own receiver handles it.
        Device.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 60);
        assertEquals("60", ((TextView) saver.findViewById(R.id.e_)).getText().toString());
        assertEquals("Save up to 12% battery", ((TextView) saver.findViewById(R.id.eh)).getText().toString());

        final ListView list = (ListView) saver.findViewById(R.id.ec);
        // The app list is filled later than the page, so await runs the looper until an adapter is
        // set.
        assertTrue(Device.await(() -> list.getAdapter() != null));
        assertEquals("3 apps", ((TextView) saver.findViewById(R.id.eb)).getText().toString());
        View first = list.getAdapter().getView(0, null, list);
        // Atlas, at 30720 kB, is the largest of the three and comes first ahead of Dice and Video.
        assertEquals("Atlas", ((TextView) first.findViewById(R.id.r5)).getText().toString());

        // a battery broadcast without a scale counts the level out of 100
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55));
        // Idling the main looper delivers the broadcast to the page's receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55", ((TextView) saver.findViewById(R.id.e_)).getText().toString());
    }
}
