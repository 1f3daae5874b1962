/*
 * Exercises the rule forms against seeded files in two ways: a full junk scan that must name and
 * size each match, and package-removed broadcasts whose leftover-dialog intent must list exactly
 * the matching folders. Near-misses sit beside the matching files, such as a non-hex folder name
 * or another package, and they must not be reported. uninstall() removes the package from the
 * shadow PackageManager before broadcasting. It then sorts the intent's dirList so array
 * comparisons do not depend on the order the folders were found. The last test registers its own
 * rule with AppStart.installAppRule before the main screen starts.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rule forms of the bundled rule database (fixed paths, "<<<" regex segments, ">>>" package
 * patterns) and the Android/data walk, as the junk scan and the uninstall check apply them.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {
    /**
     * 32 lowercase hex digits, so this folder name fits a [0-9a-f]{32} segment.
     */
    private static final String HASH = "0123456789abcdef0123456789abcdef";

    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    @Test
    public void scanResolvesPatternRulesAndSizesAndroidDataCaches() throws Exception {
        // cache row /tencent/MicroMsg/<<<[0-9a-f]{32}/image2 of the installed com.tencent.mm
        JunkTests.install("com.tencent.mm", "WeChat");
        // Only the hex-named folder matches, so the cache row must be 250 bytes; the 99 bytes
        // under settings would make it 349.
        JunkTests.write("tencent/MicroMsg/" + HASH + "/image2/p.jpg", 250);
        JunkTests.write("tencent/MicroMsg/settings/image2/q.jpg", 99);
        // app row Android/obb/>>>com\.gameloft\..*>>> : leftovers of uninstalled gameloft packages
        JunkTests.write("Android/obb/com.gameloft.asphalt/main.obb", 800);
        JunkTests.write("Android/obb/com.other.game/main.obb", 5);
        // Android/data: cache of an installed app (its content's size), cache of a removed one
        JunkTests.install("com.example.cached", "Cached");
        // The installed app's data cache must show as System cache (400), and the removed app's as
        // Leftover caches (300).
        JunkTests.write("Android/data/com.example.cached/cache/c.bin", 400);
        JunkTests.write("Android/data/com.gone.app/cache/x.bin", 300);

        MainActivity main = AppStart.main();
        JunkTests.startService();
        JunkClearActivity junk = JunkTests.scanFromMain(main);
        List<String> rows = JunkTests.rows(junk);
        for (String row : Arrays.asList(
                "Cache junk/WeChat cache/" + JunkTests.size(250),
                "Cache junk/System cache/" + JunkTests.size(400),
                "Residual junk/Residual files/" + JunkTests.size(800),
                "Other junk/Leftover caches/" + JunkTests.size(300))) {
            assertTrue(row + " in " + rows, rows.contains(row));
        }
        // The row directly above must be the section header with the same 800 bytes, so no other
        // residual row adds to the section total.
        assertEquals(rows.toString(), "Residual junk//" + JunkTests.size(800), rows.get(rows.indexOf("Residual junk/Residual files/" + JunkTests.size(800)) - 1));

        // the leftover cache's detail sizes the folder's content too
        JunkTests.row(junk, "Leftover caches").findViewById(R.id.vk).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The resource text, formatted with the 300-byte size, is parsed as HTML and compared as
        // plain text, so markup in the resource does not affect the match.
        assertEquals(Html.fromHtml(junk.getString(R.string.ry, JunkTests.size(300))).toString(),
                ((TextView) detail.findViewById(R.id.t0)).getText().toString());
    }

    private static String[] uninstall(String packageName) throws Exception {
        // The package is gone from the package manager before the broadcast, so the check runs
        // with it already uninstalled.
        shadowOf(JunkTests.app().getPackageManager()).removePackage(packageName);
        String[] dirs = JunkTests.residualDialogFor(Intent.ACTION_PACKAGE_REMOVED, packageName).getStringArrayExtra("dirList");
        // Sorted in place, so tests can compare against a fixed order.
        Arrays.sort(dirs);
        return dirs;
    }

    @Test
    public void uninstallFindsFoldersByPackagePatternAndByRegexSegment() throws Exception {
        JunkTests.install("com.gameloft.asphalt", "Asphalt");
        JunkTests.write("Android/obb/com.gameloft.asphalt/main.obb", 800);
        // com.gameloft.other also fits the com\.gameloft\..* pattern but is never installed or
        // removed here.
        JunkTests.write("Android/obb/com.gameloft.other/main.obb", 8);
        JunkTests.install("com.tencent.mm", "WeChat");
        JunkTests.write("tencent/MicroMsg/" + HASH + "/image2/p.jpg", 250);
        JunkTests.write("tencent/MicroMsg/settings/image2/q.jpg", 99);
        AppStart.main();
        JunkTests.startPackageWatch();

        // Removing asphalt must report only its own obb folder, not the other gameloft folder
        // beside it.
        assertArrayEquals(new String[]{JunkTests.ext("Android/obb/com.gameloft.asphalt").getPath()},
                uninstall("com.gameloft.asphalt"));
        String[] weChat = uninstall("com.tencent.mm");
        // Compared as sets, so order and duplicates do not matter: both the MicroMsg folder and
        // the resolved hex image2 folder are expected.
        assertEquals(new HashSet<String>(Arrays.asList(JunkTests.ext("tencent/MicroMsg").getPath(),
                JunkTests.ext("tencent/MicroMsg/" + HASH + "/image2").getPath())), new HashSet<String>(Arrays.asList(weChat)));
        assertFalse(Arrays.asList(weChat).contains(JunkTests.ext("tencent/MicroMsg/settings/image2").getPath()));
    }

    @Test
    public void uninstallFindsFoldersByAnAppRuleWithRegexName() throws Exception {
        // A rule whose last segment is a regex: under Android/data it matches com.example.notes
        // followed by anything, registered before the main screen starts.
        AppStart.installAppRule("Notes", "com.example.notes", "Android/data/<<<com\\.example\\.notes.*");
        JunkTests.install("com.example.notes", "Notes");
        JunkTests.write("Android/data/com.example.notes.backup/n.txt", 300);
        JunkTests.write("Android/data/com.example.other/o.txt", 5);
        AppStart.main();
        JunkTests.startPackageWatch();

        // com.example.notes.backup fits the regex and must be the only folder; com.example.other
        // does not fit it.
        assertArrayEquals(new String[]{JunkTests.ext("Android/data/com.example.notes.backup").getPath()},
                uninstall("com.example.notes"));
    }
}
