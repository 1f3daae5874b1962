/*
 * Drives the app's package-broadcast dialogs under Robolectric: a removal broadcast for an
 * installed app that has a rule-database cache folder, and an added broadcast for this app's own
 * package while a matching installer file sits in Download. setUp resets shared JunkTests state,
 * installs the package, writes a 400-byte file into its cache folder, opens the main activity and
 * then starts the package watch. Every dialog is started from that one stored main activity. The
 * uninstall helper checks the dialog's text and folder list and hands the dialog to both tests.
 * One test leaves the files for the next junk scan; the other deletes them and goes on to the
 * install case.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Leftovers after an uninstall and the installer after an install: the package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PackageBroadcastTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // reset runs first so that the install and the file below start from JunkTests' cleared
        // state.
        JunkTests.reset();
        JunkTests.install("com.facebook.katana", "Facebook");
        // the rule database's cache row for com.facebook.katana
        JunkTests.write("com.facebook.katana/fb_temp/a.jpg", 400);
        // The main activity opens after the package and its file exist and before the package
        // watch starts; broadcast() later starts each dialog from this instance.
        main = AppStart.main();
        JunkTests.startPackageWatch();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    /**
     * Builds the dialog intent JunkTests gives for the action and package, starts it from main and
     * returns the started activity so tests can read and click its views.
     */
    private Activity broadcast(String action, String packageName) throws Exception {
        return AppStart.start(main, JunkTests.residualDialogFor(action, packageName));
    }

    private static String message(Activity dialog) {
        return ((TextView) dialog.findViewById(R.id.u_)).getText().toString();
    }

    private Activity uninstallFacebook() throws Exception {
        // The package leaves the shadow package manager before the broadcast, so it is no longer
        // reported when the removal is handled.
        shadowOf(JunkTests.app().getPackageManager()).removePackage("com.facebook.katana");
        Activity dialog = broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.facebook.katana");
        assertTrue(message(dialog), message(dialog).startsWith("Facebook"));
        // The message must contain the 400 bytes written in setUp, formatted by the platform
        // Formatter with the dialog as context, so the expected text matches how the app renders
        // sizes.
        assertTrue(message(dialog), message(dialog).contains(android.text.format.Formatter.formatFileSize(dialog, 400)));
        // The intent carries exactly one folder, the cache folder itself rather than the a.jpg
        // inside it.
        assertArrayEquals(new String[]{JunkTests.ext("com.facebook.katana/fb_temp").getPath()},
                dialog.getIntent().getStringArrayExtra("dirList"));
        return dialog;
    }

    @Test
    public void cancelledLeftoversAreListedByTheNextJunkScan() throws Exception {
        Activity dialog = uninstallFacebook();
        dialog.findViewById(R.id.ud).performClick();
        assertTrue(dialog.isFinishing());
        // This path must keep the 400-byte file, so the scan below still finds it and lists it
        // under Residual junk with the app's label.
        assertTrue(JunkTests.ext("com.facebook.katana/fb_temp/a.jpg").exists());

        JunkClearActivity junk = JunkTests.scanFromMain(main);
        assertTrue(JunkTests.rows(junk).toString(),
                JunkTests.rows(junk).contains("Residual junk/Facebook/" + JunkTests.size(400)));
    }

    @Test
    public void confirmDeletesTheLeftoversAndAnInstallerInDownloadIsOffered() throws Exception {
        Activity dialog = uninstallFacebook();
        dialog.findViewById(R.id.ue).performClick();
        // The test polls for the folder to vanish instead of checking once right after the click.
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !JunkTests.ext("com.facebook.katana/fb_temp").exists();
            }
        });

        // this app's own package lies in Download/ (ruledb apkpath), same package and version
        Properties build = new Properties();
        // Robolectric's test_config.properties supplies the built resource APK's path under
        // android_resource_apk, so a real package file is copied instead of one written by hand.
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = JunkTests.ext("Download/clean.apk");
        // Download may not exist after reset, and Files.copy fails without the parent folder; it
        // also fails if clean.apk is already there.
        apk.getParentFile().mkdirs();
        Files.copy(new File(build.getProperty("android_resource_apk")).toPath(), apk.toPath());
        // An added broadcast for the app's own package is what must produce the installer offer.
        dialog = broadcast(Intent.ACTION_PACKAGE_ADDED, main.getPackageName());
        assertTrue(message(dialog), message(dialog).contains("installation package"));
        dialog.findViewById(R.id.ue).performClick();
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !JunkTests.ext("Download/clean.apk").exists();
            }
        });
        assertFalse(JunkTests.ext("Download/clean.apk").exists());
    }
}
