/*
 * Builds the recycle bin's layout by hand and opens the bin activity from its intent. Each dated
 * batch is a folder of dat_n files plus a preferences file that maps each index to its original
 * path. The test mixes two valid batches with an unrecorded file and a folder whose name is not a
 * date. It checks which batches and files are listed, their order and days left, and that deleting
 * one whole batch spares the other. backup() writes one entry; assertRow reads one row's texts and
 * its grid's count.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.FileRecycleActivity;
import com.cyterex.util.AppLists;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** How the recycle bin reads its folders: dated batches, newest first, days left to purge. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinRulesTest {

    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void listsOnlyDatedRecordedEntriesNewestFirstWithDaysLeftAndChecksAWholeDay() throws Exception {
        // Starts from an empty bin folder, which may still hold entries from an earlier test.
        MediaFiles.clearRecycleBin();
        String sixDaysAgo = backup(6, 0, "/sdcard/DCIM/old.jpg");
        String threeDaysAgo = backup(3, 0, "/sdcard/DCIM/a.jpg");
        backup(3, 1, "/sdcard/DCIM/b.jpg");
        // dat_2 has no key in the day's preferences, and that day's row counts 2 files, so
        // unrecorded files are not listed.
        new File(AppLists.onetapBackupDir + "Recycle/" + threeDaysAgo + "/dat_2").createNewFile(); // no record
        // A folder named notadate with a recorded file: the listing still has only 2 batches, so
        // the folder is skipped.
        new File(AppLists.onetapBackupDir + "Recycle/notadate").mkdirs();
        new File(AppLists.onetapBackupDir + "Recycle/notadate/dat_0").createNewFile();
        prefs("notadate").edit().putString("0", "/sdcard/x.jpg").commit();

        FileRecycleActivity bin = AppStart.start(null, new Intent(RuntimeEnvironment.getApplication(), FileRecycleActivity.class));
        Idle.until("listing", () -> bin.findViewById(R.id.fl).getVisibility() == View.VISIBLE);
        ListView days = (ListView) bin.findViewById(R.id.id);
        assertEquals(2, days.getAdapter().getCount());
        // Newest first. The batch 3 days old shows 4 days left and 2 files, the one 6 days old
        // shows 1 and 1 file, so days left = 7 - age.
        assertRow(days.getChildAt(0), "4", bin.getString(R.string.h2), 2);
        assertRow(days.getChildAt(1), "1", bin.getString(R.string.h1), 1);

        // the row's check-all flags both of its files; deleting them leaves the older day alone
        days.getChildAt(0).findViewById(R.id.a3t).performClick();
        bin.findViewById(R.id.ih).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.gk).performClick();
        confirm.findViewById(R.id.ns).performClick();
        File day = new File(AppLists.onetapBackupDir + "Recycle/" + threeDaysAgo);
        // The folder ends with one entry, the unrecorded dat_2, so the delete removes recorded
        // files only.
        Idle.until("deletion", () -> day.list().length == 1);
        // The batch leaves the listing even though its folder still holds dat_2.
        assertEquals(1, days.getAdapter().getCount());
        assertTrue(new File(AppLists.onetapBackupDir + "Recycle/" + sixDaysAgo + "/dat_0").exists());
    }

    /** A backup made n days ago, as FileUtils.moveToRecycle lays it out. */
    private static String backup(int daysAgo, int index, String original) throws Exception {
        // The folder name is the local date of now minus daysAgo days; DAY is a long, so daysAgo *
        // DAY is computed in long arithmetic.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
        File dir = new File(AppLists.onetapBackupDir + "Recycle/" + date);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "dat_" + index));
        out.write(new byte[100]);
        out.close();
        // The preferences file is named after the date, with the index as key and the original
        // path as value.
        prefs(date).edit().putString(String.valueOf(index), original).commit();
        return date;
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    private static void assertRow(View row, String daysLeft, String unit, int files) {
        assertEquals(daysLeft, ((TextView) row.findViewById(R.id.a3u)).getText().toString());
        assertEquals(unit, ((TextView) row.findViewById(R.id.a3v)).getText().toString());
        assertEquals(files, ((android.widget.GridView) row.findViewById(R.id.a3w)).getAdapter().getCount());
    }
}
