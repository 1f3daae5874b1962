/*
 * Adds a custom scan folder through the settings screens and checks that the next junk scan
 * reports and cleans it. The test writes three files under Stuff, then walks from the list screen
 * to browse, then to types, back to browse and back to the list. It takes each new activity from
 * the previous one with AppStart.follow and idles the main looper before touching views a screen
 * fills in. The scan from the main screen must show the folder's total. Cleaning must delete only
 * the .dat files and the subfolder.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CustomListAddActivity;
import com.cyterex.clean.activity.CustomListAddTypesActivity;
import com.cyterex.clean.activity.CustomListViewActivity;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** Custom scan folders: added in the settings with chosen types, found by the next junk scan. */
@RunWith(RobolectricTestRunner.class)
public class CustomFolderTest {
    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    /**
     * Builds each row through the adapter with no recycled view and returns the first whose text
     * views contain exactly the given text; throws an AssertionError naming the text if no row
     * does.
     */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (JunkTests.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void addedFolderIsListedAndItsChosenTypesAreFoundByTheNextScan() throws Exception {
        // Three files: 900 and 100 bytes with the .dat type, one of them in a subfolder, and 50
        // bytes as .txt.
        JunkTests.write("Stuff/s1.dat", 900);
        JunkTests.write("Stuff/sub/s2.dat", 100);
        JunkTests.write("Stuff/keep.txt", 50);
        MainActivity main = AppStart.main();
        JunkTests.startService();

        Activity list = AppStart.openSetting(main, "custom_scan_file_folder");
        assertTrue(list instanceof CustomListViewActivity);
        list.findViewById(R.id.custom_list_add).performClick();
        Activity browse = AppStart.follow(list);
        assertTrue(browse instanceof CustomListAddActivity);
        shadowOf(Looper.getMainLooper()).idle();
        rowWith((ListView) browse.findViewById(R.id.ge), "Stuff").findViewById(R.id.rk).performClick();

        Activity types = AppStart.follow(browse);
        assertTrue(types instanceof CustomListAddTypesActivity);
        shadowOf(Looper.getMainLooper()).idle();
        // Besides the clicks, the types screen gets the extension "dat" typed in; the last click
        // in this group lands on a view of the latest dialog, after which browse opens again.
        types.findViewById(R.id.g1).performClick();
        ((EditText) types.findViewById(R.id.g2)).setText("dat");
        types.findViewById(R.id.g5).performClick();
        types.findViewById(R.id.fn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ns).performClick();

        browse = AppStart.follow(types);
        shadowOf(Looper.getMainLooper()).idle();
        browse.findViewById(R.id.d0).performClick();
        list = AppStart.follow(browse);
        List<String> listed = JunkTests.texts(list.findViewById(R.id.ge));
        assertTrue(listed.toString(), listed.contains("Stuff"));
        // The list must show the folder name and also the text of string resource gw.
        assertTrue(listed.toString(), listed.contains(list.getString(R.string.gw)));

        // listed with the folder's size; cleaning takes the .dat files and the subfolder only
        JunkClearActivity junk = JunkTests.scanFromMain(main);
        List<String> rows = JunkTests.rows(junk);
        // The row's size is 1050 = 900 + 100 + 50: it counts every file under Stuff, keep.txt
        // included, even though cleaning leaves keep.txt.
        assertTrue(rows.toString(), rows.contains("Cache junk/Custom files/" + JunkTests.size(1050)));
        junk.findViewById(R.id.k0).performClick();
        // The deletions are polled for, up to 20 s, instead of being checked once right after the
        // clean click.
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !JunkTests.ext("Stuff/s1.dat").exists() && !JunkTests.ext("Stuff/sub").exists();
            }
        });
        // keep.txt survives because only "dat" was typed as the type to clean.
        assertTrue(JunkTests.ext("Stuff/keep.txt").exists());
    }
}
