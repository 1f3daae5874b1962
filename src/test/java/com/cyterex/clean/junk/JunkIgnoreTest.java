/*
 * Follows one 700-byte leftover folder through the junk ignore list. The first scan lists it.
 * Ignoring it from its row's dialog removes it from the result and adds its path to
 * IgnoreListManager, and a second scan omits it. Removing it on the settings screen makes a third
 * scan list it again. The helper matches the exact section/name/size string JunkTests.rows builds
 * for that folder.
 */
package com.cyterex.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.JunksWhiteListActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.cache.IgnoreListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The junk ignore list: ignoring in the junk screen, listing and removing in the settings. */
@RunWith(RobolectricTestRunner.class)
public class JunkIgnoreTest {
    @Before
    public void setUp() throws Exception {
        JunkTests.reset();
    }

    @After
    public void close() throws Exception {
        JunkTests.close();
    }

    /**
     * True only for an exact match of the residual row, name and formatted 700-byte size.
     */
    private static boolean listsViber(JunkClearActivity junk) {
        return JunkTests.rows(junk).contains("Residual junk/Viber/" + JunkTests.size(700));
    }

    @Test
    public void ignoredLeftoverStaysOutOfScansUntilRemovedFromTheList() throws Exception {
        JunkTests.write("viber/data.bin", 700);
        final String viber = JunkTests.ext("viber").getPath();
        MainActivity main = AppStart.main();
        JunkTests.startService();
        JunkClearActivity junk = JunkTests.scanFromMain(main);
        assertTrue(JunkTests.rows(junk).toString(), listsViber(junk));

        JunkTests.row(junk, "Viber").findViewById(R.id.vk).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.t5).performClick();
        // The row is gone from the result at once, while the path's arrival in IgnoreListManager
        // is polled for up to 20 s.
        assertFalse(listsViber(junk));
        JunkTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return IgnoreListManager.getInstance(JunkTests.app()).getAllWhitelistPaths().contains(viber);
            }
        });
        junk.findViewById(R.id.e3).performClick();

        // the next session's scan (the cached result of this one ends with the process)
        JunkTests.app().setScanResult(null);
        junk = JunkTests.scanFromMain(main);
        assertFalse(JunkTests.rows(junk).toString(), listsViber(junk));
        junk.findViewById(R.id.e3).performClick();

        Activity list = AppStart.openSetting(main, "ignore_list_for_junk_clean");
        assertTrue(list instanceof JunksWhiteListActivity);
        ListView rows = (ListView) list.findViewById(R.id.k1);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.addAll(JunkTests.texts(rows.getAdapter().getView(i, null, rows)));
        }
        // The adapter's rows must yield exactly these three texts in this order: the k3 string, an
        // empty text and the folder's label; any extra ignore entry breaks the equality.
        assertEquals(Arrays.asList(list.getString(R.string.k3), "", "Viber"), texts);
        // Row 1 is the one taken as the folder's entry; its view's click must remove the path.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rk).performClick();
        // Checked without waiting: the removal must already be visible in the manager right after
        // the click.
        assertFalse(IgnoreListManager.getInstance(JunkTests.app()).getAllWhitelistPaths().contains(viber));

        // The third scan must list the folder again now that its path is off the ignore list.
        junk = JunkTests.scanFromMain(main);
        assertTrue(JunkTests.rows(junk).toString(), listsViber(junk));
    }
}
