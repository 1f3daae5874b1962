/*
 * Starts the file browser straight from an intent whose "path" extra points at a Download folder
 * on the emulated external storage. It then checks what the browser lists, how it steps into a
 * subfolder and back, and what deleting the checked rows removes. The helper file() builds the
 * tree before the activity starts. The helper row() finds a laid-out row by its label text, so a
 * missing row fails with its label. Looper idling lets posted UI work run, and the delete is
 * polled with Idle.until.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.FileBrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The file browser: nothing in the app opens it, so it starts from its own intent ("path"). */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void listsAFolderOpensASubfolderAndDeletesTheCheckedEntries() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "Download");
        File note = file(new File(root, "note.txt"), 1500);
        File keep = file(new File(root, "keep.txt"), 10);
        File sub = new File(root, "sub");
        file(new File(sub, "x.bin"), 20);
        file(new File(sub, "deeper/y.bin"), 30);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class);
        open.putExtra("path", root.getPath());
        FileBrowserActivity browser = AppStart.start(null, open);
        ListView list = (ListView) browser.findViewById(R.id.id);
        assertEquals(3, list.getChildCount());
        // 1500 bytes / 1024 = 1.4648..., which the row shows with two decimals as "1.46KB".
        assertEquals("1.46KB", ((TextView) row(list, "note.txt").findViewById(R.id.wk)).getText().toString());

        // A folder's label carries its entry count and a trailing space: sub holds x.bin and the
        // folder deeper, hence "sub (2) ". performItemClick needs the row's position, taken here
        // from its index among the list's children.
        list.performItemClick(row(list, "sub (2) "), list.indexOfChild(row(list, "sub (2) ")), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // x.bin and deeper; y.bin sits one level further down and is not listed here.
        assertEquals(2, list.getChildCount());
        row(list, "x.bin");
        assertEquals(2, ((LinearLayout) browser.findViewById(R.id.g_)).getChildCount());
        browser.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns to the parent listing with its 3 rows instead of finishing the activity.
        assertEquals(3, list.getChildCount());

        row(list, "note.txt").findViewById(R.id.gk).performClick();
        row(list, "sub (2) ").findViewById(R.id.gk).performClick();
        browser.findViewById(R.id.ie).performClick();
        // sub still holds deeper/y.bin, so its removal shows the delete goes through nested
        // folders; keep.txt is the one row left.
        Idle.until("deletion", () -> !sub.exists() && list.getChildCount() == 1);
        assertFalse(note.exists());
        assertTrue(keep.exists());
        row(list, "keep.txt");
    }

    private static File file(File file, int size) throws Exception {
        // mkdirs creates missing parents such as sub/deeper before the stream opens; the file then
        // holds size zero bytes.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static View row(ListView list, String name) {
        // Only the children the ListView has laid out are searched, not every adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.vm)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
