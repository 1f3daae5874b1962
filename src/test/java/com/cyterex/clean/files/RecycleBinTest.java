/*
 * Opens the recycle bin from the main screen after two files were put there with
 * FileUtils.moveToRecycle. It then restores one file and permanently deletes the other. recycled()
 * makes each entry. cell() finds a file's grid cell in the first day row by the length of its
 * backup, so the two files get different sizes, 3000 and 5000 bytes. Both steps are polled with
 * Idle.until, and the test ends on the bin's empty message.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.FileRecycleActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.model.entry.FileRecycle;
import com.cyterex.clean.model.entry.RecycleBatch;
import com.cyterex.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The recycle bin, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void listsRecycledFilesRestoresOneToItsPathAndDeletesTheOtherForGood() throws Exception {
        MediaFiles.clearRecycleBin();
        File first = recycled("first.jpg", 3000);
        File second = recycled("second.jpg", 5000);
        // Pictures is empty once both originals are gone, so delete succeeds, and the restore has
        // to recreate the folder.
        assertTrue(first.getParentFile().delete());

        MainActivity main = AppStart.main();
        main.findViewById(R.id.a22).performClick();
        FileRecycleActivity bin = AppStart.follow(main);
        Idle.until("listing", () -> bin.findViewById(R.id.fl).getVisibility() == View.VISIBLE);
        ListView days = (ListView) bin.findViewById(R.id.id);
        assertEquals(1, days.getAdapter().getCount());
        // A batch made today shows 7 days left.
        assertEquals("7", ((TextView) days.getChildAt(0).findViewById(R.id.a3u)).getText().toString());
        RecycleBatch today = (RecycleBatch) days.getAdapter().getItem(0);
        assertEquals(2, today.getItems().size());

        // restore the cell that holds the first file
        FileRecycle restored = cell(days, 3000).item;
        cell(days, 3000).view.performClick();
        bin.findViewById(R.id.ig).performClick();
        Idle.until("restore", () -> first.exists() && today.getItems().size() == 1);
        // The restored file has the length written, and the backup copy is gone, so the restore
        // moves the file rather than copying it.
        assertEquals(3000, first.length());
        assertFalse(new File(restored.getPath()).exists());

        // delete the other for good: the dialog needs its box ticked
        FileRecycle purged = today.getItems().get(0);
        cell(days, 5000).view.performClick();
        bin.findViewById(R.id.ih).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ns).performClick();
        // Confirming before the dialog's other view is clicked leaves the dialog showing.
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.gk).performClick();
        confirm.findViewById(R.id.ns).performClick();
        Idle.until("empty bin", () -> bin.findViewById(R.id.dn).getVisibility() == View.VISIBLE);
        assertFalse(new File(purged.getPath()).exists());
        // The original was removed in recycled(); this checks that the purge did not bring it
        // back.
        assertFalse(second.exists());
        assertEquals(bin.getString(R.string.mq), ((TextView) bin.findViewById(R.id.vx)).getText().toString());
    }

    /** A file the program moved to the bin, as its deletes do: backed up, then removed. */
    private static File recycled(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        // moveToRecycle returns true and leaves the original in place, which is why the delete on
        // the next line must succeed.
        assertTrue(FileUtils.moveToRecycle(RuntimeEnvironment.getApplication(), file.getPath()));
        assertTrue(file.delete());
        return file;
    }

    private static final class Cell {
        View view;
        FileRecycle item;
    }

    private static Cell cell(ListView days, long length) {
        // Only the first day row's grid is searched. Child i is paired with adapter item i, which
        // holds while the grid shows every item from position 0.
        GridView grid = (GridView) days.getChildAt(0).findViewById(R.id.a3w);
        for (int i = 0; i < grid.getChildCount(); i++) {
            FileRecycle item = (FileRecycle) grid.getAdapter().getItem(i);
            // Lengths are read from the backups on disk, so each cell's file needs a distinct
            // size.
            if (new File(item.getPath()).length() == length) {
                Cell cell = new Cell();
                cell.view = grid.getChildAt(i);
                cell.item = item;
                return cell;
            }
        }
        throw new AssertionError("no cell of " + length + " bytes");
    }
}
