/*
 * Drives the system-cache clean opened from the main screen. Installed apps get shadow
 * PackageStats cache sizes, the cache screen lists those with a cache, and the clean asks for the
 * accessibility service before it runs. The test follows the flow through the request dialog, the
 * accessibility settings result, the storage settings intent with its progress overlay, and the
 * service's DONE broadcast. It ends on CleanResultActivity showing the freed total. setUp resets
 * shared state and marks external storage mounted.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** System cache clean, from the drawer's row. */
@RunWith(RobolectricTestRunner.class)
public class SysCacheTest {
    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    /**
     * Installs a package and registers its PackageStats with the shadow package manager; the
     * listed size is cacheSize plus externalCacheSize, e.g. 3000000 + 1000 = 3001000 for Big.
     */
    private static void installWithCache(String packageName, String label, long cache, long externalCache) {
        PackageInfo info = JunkTests.install(packageName, label);
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(JunkTests.app().getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void listsAppCachesAndCleansThroughTheAccessibilityServiceOnceTurnedOn() throws Exception {
        // None, with no cache at all, must not appear in the list.
        installWithCache("com.example.big", "Big", 3000000, 1000);
        installWithCache("com.example.small", "Small", 20000, 0);
        installWithCache("com.example.none", "None", 0, 0);
        // an app whose cache the clean must leave alone: not listed, its external cache kept
        installWithCache("com.google.android.apps.maps", "Maps", 50000, 0);
        JunkTests.write("Android/data/com.google.android.apps.maps/cache/tiles.bin", 10);

        MainActivity main = AppStart.main();
        main.findViewById(R.id.a1v).performClick();
        final Activity screen = AppStart.follow(main);
        // The list is read only after the polled view turns visible, since its rows are filled
        // after the screen opens.
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.eq).getVisibility() == View.VISIBLE;
            }
        });
        ListView list = (ListView) screen.findViewById(R.id.ep);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's texts are flattened in order, giving a label followed by a size.
            rows.addAll(JunkTests.texts(list.getAdapter().getView(i, null, list)));
        }
        // Big comes before Small, matching sizes 3001000 and 20000, and the count line reports the
        // same 2 apps.
        assertEquals(Arrays.asList("Big", JunkTests.size(3001000), "Small", JunkTests.size(20000)), rows);
        assertEquals("Found 2 apps slowing down your phone", ((TextView) screen.findViewById(R.id.en)).getText().toString());

        // Without the accessibility service the clean asks for it and opens its settings.
        screen.findViewById(R.id.eq).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(JunkTests.texts(ask.getWindow().getDecorView()).contains(screen.getString(R.string.cn)));
        ask.findViewById(R.id.ns).performClick();
        // The settings screen is started for a result, which receiveResult feeds back below.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());

        // The user turns the service on there and comes back: the clean runs in storage settings.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(screen, PowerAccessibilityService.class).flattenToString());
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult storage = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", storage.intent.getAction());
        // the progress overlay over the settings page still counts the two apps being cleaned
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) screen.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals("Found 2 apps slowing down your phone",
                ((TextView) windows.get(windows.size() - 1).findViewById(R.id.en)).getText().toString());
        assertFalse(JunkTests.ext("Android/data/com.google.android.apps.maps/cache").exists());

        // the service reports "cached data cleared"
        screen.sendBroadcast(new Intent(screen.getPackageName() + ".accessibility.DONE").putExtra("result", 1));
        // Four seconds of main-looper time let the screen react to the DONE broadcast before the
        // next activity is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(JunkTests.ext("Android/data/com.google.android.apps.maps/cache/tiles.bin").exists());
        Activity result = AppStart.follow(screen);
        assertTrue(result instanceof CleanResultActivity);
        // The freed total 3021000 is Big's 3001000 plus Small's 20000; the excluded app's 50000 is
        // not counted.
        assertEquals(result.getString(R.string.result_freed, JunkTests.size(3021000)),
                ((TextView) result.findViewById(R.id.result_headline)).getText().toString());
        // The cache screen finishes once it has opened the result screen.
        assertTrue(screen.isFinishing());
    }
}
