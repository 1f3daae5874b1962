/*
 * Seeds external storage with one example of each junk kind the scan lists, starts the main screen
 * and the service, then scans from the junk card. Expected entries are section/name/size strings
 * as JunkTests.rows builds them. An APK is written only after the service starts, and the test
 * waits until the application's observed-APK set holds its path before scanning. One APK row is
 * unchecked before cleaning. The result screen must show the freed total of the rest, and every
 * other seeded path must disappear.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Junk scan and clean, from the main screen's junk card. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    @Test
    public void scanListsEachKindUnderItsSectionAndCleanDeletesTheCheckedOnes() throws Exception {
        // Sizes are chosen to be distinct (10, 20, 500, 700, 600, 30, 800 bytes), so each expected
        // row and the freed total below can be traced to one file.
        JunkTests.write("foo/a.log", 10);
        JunkTests.write("foo/b.tmp", 20);
        JunkTests.ext("emptydir").mkdirs();
        JunkTests.write("Download/setup.apk", 500);
        // leftover of an uninstalled app (ruledb app table: /viber of com.viber.voip)
        JunkTests.write("viber/data.bin", 700);
        // cache of an installed app (cache table: /WhatsApp/.Shared of com.whatsapp)
        JunkTests.install("com.whatsapp", "WhatsApp");
        JunkTests.write("WhatsApp/.Shared/x.jpg", 600);
        // a custom folder of the rule database (customfolder table: /tmp)
        JunkTests.write("tmp/t.bin", 30);

        // The folder is created empty before the service starts; the APK inside it is written only
        // afterwards.
        JunkTests.ext("MyFiles").mkdirs();
        ClipboardManager clipboard = (ClipboardManager) JunkTests.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip "Meeting at ten" is 14 characters, which is the 14 bytes expected on the memory
        // section's clipboard row.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "Meeting at ten"));

        MainActivity main = AppStart.main();
        JunkTests.startService();
        // an APK written to a watched folder after the service started
        final String newer = JunkTests.write("MyFiles/newer.apk", 800).getPath();
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The set is read under its own lock, the same object the application hands out
                // for every caller.
                synchronized (JunkTests.app().getObservedApks()) {
                    return JunkTests.app().getObservedApks().contains(newer);
                }
            }
        });
        JunkClearActivity junk = JunkTests.scanFromMain(main);

        // the memory section starts collapsed: open it to see the clipboard row
        JunkTests.row(junk, "Memory").findViewById(R.id.vq).performClick();
        List<String> rows = JunkTests.rows(junk);
        for (String row : Arrays.asList(
                "Cache junk/WhatsApp cache/" + JunkTests.size(600),
                "APK files/setup.apk/" + JunkTests.size(500),
                "APK files/newer.apk/" + JunkTests.size(800),
                "Residual junk/Viber/" + JunkTests.size(700),
                "Other junk/Empty folders/" + JunkTests.size(0),
                "Other junk/Log files/" + JunkTests.size(10),
                "Other junk/Temporary files/" + JunkTests.size(20),
                "Other junk/Temp folder/" + JunkTests.size(30),
                "Memory/Clipboard content/" + JunkTests.size(14))) {
            // The message carries the whole row list, so a mismatch shows what the scan did list.
            assertTrue(row + " in " + rows, rows.contains(row));
        }

        // the APK stays: its row is unchecked before cleaning
        JunkTests.row(junk, "setup.apk").findViewById(R.id.zq).performClick();
        junk.findViewById(R.id.k0).performClick();
        Activity result = AppStart.follow(junk);
        assertTrue(result instanceof CleanResultActivity);
        // Freed total 800 + 600 + 700 + 10 + 20 + 30 + 14 = 2174 bytes; the unchecked 500-byte
        // setup.apk is left out, and the empty folder adds 0.
        assertEquals(result.getString(R.string.result_freed, JunkTests.size(800 + 600 + 700 + 10 + 20 + 30 + 14)),
                ((TextView) result.findViewById(R.id.result_headline)).getText().toString());

        // Every seeded path except Download/setup.apk; the leftover folder and the empty folder
        // must vanish as whole folders.
        final String[] cleaned = {"MyFiles/newer.apk", "foo/a.log", "foo/b.tmp", "emptydir", "viber", "WhatsApp/.Shared/x.jpg", "tmp/t.bin"};
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String path : cleaned) {
                    if (JunkTests.ext(path).exists()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // The unchecked APK must still exist after the clean.
        assertTrue(JunkTests.ext("Download/setup.apk").exists());
    }
}
