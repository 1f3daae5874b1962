/*
 * Checks the power boost from the drawer with two running apps and the accessibility service off.
 * Boosting first shows a dialog whose button opens the accessibility settings for a result. After
 * the service is turned on and the result comes back, each ticked app's App info page opens in
 * turn with request code 1024. A DONE broadcast from the service moves the boost to the next app.
 * At the end the result page opens in PowerBoost mode with the count of stopped apps.
 */
package com.cyterex.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.PowerBoostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ShadowPss.class)
public class PowerBoostTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void asksForAccessibilityThenForceStopsEachAppThroughAppInfo() throws Exception {
        // Maps and Chat run as pids 1001 and 1002, with 100 MB and 80 MB.
        Device.running(new Object[] {"com.example.maps", "Maps", 102400},
                new Object[] {"com.example.chat", "Chat", 81920});
        Device.memory(4L << 30, 1L << 30);
        MainActivity main = AppStart.main();
        main.findViewById(R.id.a18).performClick(); // drawer row
        final PowerBoostActivity boost = AppStart.follow(main);
        final GridView grid = (GridView) boost.findViewById(R.id.e0);
        // The grid has no adapter until the scan ends, so both conditions are checked.
        assertTrue(Device.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        // the service is off: a dialog asks to turn it on and opens the accessibility settings
        boost.findViewById(R.id.dr).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(boost.getString(R.string.cn), ((TextView) ask.findViewById(R.id.sb)).getText().toString());
        ask.findViewById(R.id.ns).performClick();
        // Settings are opened for a result, so returning from them, simulated below, resumes the
        // boost.
        Intent settings = shadowOf(boost).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

        // the user turns it on and comes back: each ticked app's App-info page opens in turn
        Settings.Secure.putString(boost.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                boost.getPackageName() + "/com.cyterex.clean.service.accessibility.PowerAccessibilityService");
        // The service is enabled before the result is delivered, so the page finds it on when the
        // result arrives.
        shadowOf(boost).receiveResult(settings, 0, null);
        for (String pkg : new String[] {"com.example.maps", "com.example.chat"}) {
            // One second of looper time lets the next App info page open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // started for result 1024: finishActivity(1024) closes the last one when the boost ends
            ShadowActivity.IntentForResult page = shadowOf(boost).getNextStartedActivityForResult();
            assertEquals(1024, page.requestCode);
            Intent details = page.intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals(pkg, details.getData().getSchemeSpecificPart());
            // the service tapped Force stop and OK there
            boost.sendBroadcast(new Intent(boost.getPackageName() + ".accessibility.DONE").putExtra("result", 1));
            // Three seconds let the boost handle the report and move on to the next app.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(boost).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("PowerBoost", result.getStringExtra("result_mode"));
        // Here results is 2, one for each app reported done, not a byte count as in the memory
        // boost.
        assertEquals(2L, result.getLongExtra("results", 0));
    }
}
