/*
 * Checks the tab for preinstalled system apps, reached through the third child of d9. The test
 * installs two system apps, a user app, and a system launcher that it registers as a home
 * activity. It expects only the two non-launcher system apps as rows, their APK sizes in the rows
 * and in the o1 total, and the launcher in a count of 1. Disabling an app through the App info
 * page and resuming must move it behind the enabled one.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.util.FileSizeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PreinstalledTabTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    @Test
    public void listsSystemAppsAndDisableOpensAppInfoThenRegroups() throws Exception {
        // Sizes 3000 and 5000 belong to the two listed system apps. The 100-byte user app has no
        // FLAG_SYSTEM and stays out of this list.
        AppsTesting.install("com.vendor.weather", "Weather", 3000, 1600000000000L, ApplicationInfo.FLAG_SYSTEM);
        AppsTesting.install("com.vendor.radio", "Radio", 5000, 1600000000000L, ApplicationInfo.FLAG_SYSTEM);
        AppsTesting.install("com.example.user", "User app", 100, 1600000000000L, 0);
        // a home launcher is never offered for disabling: it only counts in the footer
        AppsTesting.install("com.vendor.launcher", "Launcher", 100, 1600000000000L, ApplicationInfo.FLAG_SYSTEM);
        // A MAIN filter with the HOME and DEFAULT categories on an activity of the launcher
        // package makes that package a home app in the shadow package manager.
        ComponentName home = new ComponentName("com.vendor.launcher", "com.vendor.launcher.Home");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ActivityController<ApkManagerActivity> controller = AppsTesting.openAppManager();
        ApkManagerActivity apps = controller.get();
        ((ViewGroup) apps.findViewById(R.id.d9)).getChildAt(2).performClick();
        final ListView list = (ListView) apps.findViewById(R.id.o3);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.isShown() && AppsTesting.names(list).size() == 2;
            }
        });
        List<String> shown = AppsTesting.names(list);
        assertEquals(2, shown.size());
        // The 1 here is the launcher, which is kept out of the rows.
        assertEquals("1", ((TextView) list.findViewById(R.id.a35)).getText().toString());
        // The test does not fix the order of the two rows, so it remembers whichever came first
        // and later reads the package back from the intent.
        String first = shown.get(0);
        // each row and the header total show the APK sizes
        assertTrue(AppsTesting.texts(AppsTesting.row(list, "Weather")).contains(
                apps.getString(R.string.bi, FileSizeFormatter.formatSizeOrZero(3000))));
        // The total of 8000 is 3000 plus 5000; the launcher's 100 bytes and the user app are not
        // included.
        assertEquals(apps.getString(R.string.oe, FileSizeFormatter.formatSizeOrZero(8000)),
                ((TextView) apps.findViewById(R.id.o1)).getText().toString());

        AppsTesting.row(list, first).findViewById(R.id.a36).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ns).performClick();
        Intent settings = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package is the scheme-specific part of the package: URI, and it must belong to the
        // app in the first row.
        String pkg = settings.getData().getSchemeSpecificPart();
        assertEquals(first, pkg.equals("com.vendor.weather") ? "Weather" : "Radio");

        // the user disables it there and comes back: it moves behind the enabled one
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting(pkg,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Pausing and resuming makes the screen reread enabled states, after which the disabled
        // app must be second.
        controller.pause().resume();
        AppsTesting.idle();
        assertEquals(first, AppsTesting.names(list).get(1));
    }
}
