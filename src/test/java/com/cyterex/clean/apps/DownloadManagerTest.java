/*
 * Checks the downloads screen opened from the main screen with a1s. file() creates files in the
 * external Download folder with chosen sizes and ages. groups() flattens each list's adapter into
 * lines of group name and file names. The first test checks grouping by age and by type, then
 * deletes two files and checks the freed size and the refreshed lists. The second test checks that
 * the list is built again after the activity is recreated.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DownloadManagerActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.model.adapter.GroupedFileAdapter;
import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.bean.FileSummary;
import com.cyterex.clean.model.entry.FolderContainer;
import com.cyterex.clean.model.entry.TreeNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * One day in milliseconds, 86400000, used to backdate the test files.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void close() {
        AppsTesting.close();
    }

    /**
     * Writes size zero bytes and sets the modification time age milliseconds in the past. That
     * time decides the age group the file is listed under.
     */
    private static File file(File dir, String name, int size, long age) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * Renders each group as its name followed by its children's names, for example "Today
     * photo.jpg". The group node is fetched with child index -1; its data must be a FileSummary
     * and each child's data an AppInfo.
     */
    private static List<String> groups(ListView list) {
        List<String> out = new ArrayList<String>();
        GroupedFileAdapter adapter = (GroupedFileAdapter) list.getAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            FolderContainer group = (FolderContainer) adapter.getChild(g, -1);
            StringBuilder text = new StringBuilder(((FileSummary) group.getData()).name);
            for (TreeNode child : group.getChildren()) {
                text.append(' ').append(((AppInfo) child.getData()).appName);
            }
            out.add(text.toString());
        }
        return out;
    }

    @Test
    public void listsDownloadsByTypeAndAgeAndDeletesTickedOnes() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // Ages of 0, 10 and 40 days place the three files in Today, Within 30 days and Older.
        File photo = file(download, "photo.jpg", 1000, 0);
        File song = file(download, "song.mp3", 2000, 10 * DAY);
        File report = file(download, "report.pdf", 500, 40 * DAY);

        MainActivity main = AppStart.main();
        main.findViewById(R.id.a1s).performClick();
        final DownloadManagerActivity downloads = AppsTesting.<DownloadManagerActivity>follow(main).get();
        // The lists are read only once i9 is shown.
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return downloads.findViewById(R.id.i9).isShown();
            }
        });
        AppsTesting.idle();
        List<ListView> tabs = new ArrayList<ListView>();
        AppsTesting.collect(downloads.findViewById(R.id.i_), ListView.class, tabs);
        // tabs: all, then pictures, apps, documents, audio and video
        assertEquals("[Today photo.jpg, Within 30 days song.mp3, Older report.pdf]", groups(tabs.get(0)).toString());
        // Each type tab holds only its own files: tab 1 the picture, tab 3 the document and tab 4
        // the song. Tab 2 has no file here and is not checked.
        assertEquals("[Today photo.jpg]", groups(tabs.get(1)).toString());
        assertEquals("[Older report.pdf]", groups(tabs.get(3)).toString());
        assertEquals("[Within 30 days song.mp3]", groups(tabs.get(4)).toString());

        // gk is clicked in the photo and song rows, then is, then ns in the dialog. report.pdf is
        // left alone and must survive.
        AppsTesting.row(tabs.get(0), "photo.jpg").findViewById(R.id.gk).performClick();
        AppsTesting.row(tabs.get(0), "song.mp3").findViewById(R.id.gk).performClick();
        downloads.findViewById(R.id.is).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ns).performClick();
        // The dialog that is current after the ns click is kept, so the wait can end when a newer
        // dialog replaces it.
        final Dialog confirm = ShadowDialog.getLatestDialog();
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != confirm;
            }
        });
        Dialog freed = ShadowDialog.getLatestDialog();
        // The freed amount is the 1000 and 2000 deleted bytes: 3000 / 1024 is about 2.93, with KB
        // as the unit.
        assertEquals("2.93", ((TextView) freed.findViewById(R.id.t0)).getText().toString());
        assertEquals("KB", ((TextView) freed.findViewById(R.id.uf)).getText().toString());
        assertFalse(photo.exists());
        assertFalse(song.exists());
        assertTrue(report.exists());
        // Both the all tab and the picture tab refresh after the deletion, and the picture tab
        // ends with no groups.
        assertEquals("[Older report.pdf]", groups(tabs.get(0)).toString());
        assertEquals("[]", groups(tabs.get(1)).toString());
    }

    @Test
    public void aTurnedScreenListsTheDownloadsAgain() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // One fresh file is enough to see whether the list comes back after recreation.
        file(download, "photo.jpg", 1000, 0);

        MainActivity main = AppStart.main();
        main.findViewById(R.id.a1s).performClick();
        ActivityController<DownloadManagerActivity> controller = AppsTesting.follow(main);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                // controller.get() is called inside the condition because recreate swaps in a new
                // activity, and a reference taken earlier would point at the destroyed one.
                return controller.get().findViewById(R.id.i9).isShown();
            }
        });
        // recreate runs the destroy and create cycle of a configuration change, so the new
        // instance must build the list again.
        controller.recreate();
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().findViewById(R.id.i9).isShown();
            }
        });
        AppsTesting.idle();
        List<ListView> tabs = new ArrayList<ListView>();
        AppsTesting.collect(controller.get().findViewById(R.id.i_), ListView.class, tabs);
        assertEquals("[Today photo.jpg]", groups(tabs.get(0)).toString());
    }
}
