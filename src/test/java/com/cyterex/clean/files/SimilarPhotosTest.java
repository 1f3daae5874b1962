/*
 * Opens the similar-photos screen from the main screen's drawer row, over MediaFiles' synthetic
 * photos. It checks the grouping, the default pick, the delete into the recycle bin and the result
 * screen that follows. A second test shifts the default zone so the service's scheduled check runs
 * at night, then reads the count shown on the drawer. A third test checks the screen with no
 * photos. open() clicks the row, follows to the new activity and polls until the scan text reads
 * done.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.PicSimilarActivity;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ScanGroup;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.AppLists;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Similar photos, opened from the drawer's "Gallery Manager" row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotosTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void groupsNearDuplicatesKeepsSharpestAndDeletesTheRestIntoRecycleBin() throws Exception {
        MediaFiles.install();
        long t = 1500000000000L;
        File soft = MediaFiles.photo("Camera", "a.jpg", t, 0);
        File sharp = MediaFiles.photo("Camera", "b.jpg", t + 30000, 1);
        // c, the inverted gradient 60 s later, is not similar and stays out; d, an hour later, has
        // no neighbour.
        File other = MediaFiles.photo("Camera", "c.jpg", t + 60000, 2);
        File alone = MediaFiles.photo("Camera", "d.jpg", t + 3600000, 0);

        // The size is read before the delete because the result extra and the backup copy are
        // checked against it.
        long softSize = soft.length();
        PicSimilarActivity similar = open();
        ListView list = (ListView) similar.findViewById(R.id.nw);
        // Only a and b group together, so one group follows the headers.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        ScanGroup group = (ScanGroup) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(2, group.getItems().size());
        for (ImageItem image : group.getItems()) {
            // the sharper one is kept, the other preselected
            assertEquals(image.getPath().equals(soft.getPath()), image.isChecked());
            assertEquals(image.getPath().equals(sharp.getPath()), image.isSelected());
        }
        // The text says 2 although 4 photos were written: c and d belong to no group.
        assertEquals("Found 2 photos", text(similar, R.id.a45));

        similar.findViewById(R.id.fh).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog is confirmed as shown, and the removed photo ends up backed up in the bin, as
        // checked below.
        confirm.findViewById(R.id.ns).performClick();
        Idle.until("deletion", () -> shadowOf(similar).peekNextStartedActivity() != null);
        Intent result = shadowOf(similar).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("PicSimilar", result.getStringExtra("result_mode"));
        // The results extra carries the bytes freed, here the size of a.
        assertEquals(softSize, result.getLongExtra("results", 0));

        assertFalse(soft.exists());
        assertFalse(MediaFiles.listed(soft));
        assertTrue(sharp.exists() && other.exists() && alone.exists());
        File[] days = new File(AppLists.onetapBackupDir + "Recycle").listFiles();
        assertNotNull(days);
        // install() emptied the bin, so the first dated folder holds a's backup, with the same
        // length.
        assertEquals(softSize, days[0].listFiles()[0].length());
    }

    @Test
    public void nightlyScanCountsThreeCloseShotsOnTheDrawer() throws Exception {
        // the service's scheduled check looks for similar photos between 3 and 5 at night
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12600000 - (now mod one day), so the local time of day comes out as
        // 12600000 ms = 03:30. For example, at 10:00 UTC the offset is -6.5 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (12600000L - System.currentTimeMillis() % 86400000L), "Night"));
        try {
            MediaFiles.install();
            long t = 1500000000000L;
            MediaFiles.photo("Camera", "a.jpg", t, 0);
            MediaFiles.photo("Camera", "b.jpg", t + 20000, 0);
            MediaFiles.photo("Camera", "c.jpg", t + 40000, 0);
            ServiceController<MainService> service = AppStart.mainService();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.COMMON_SCHEDULED_CHECK"));
            // The key's presence in the app's preferences ends the wait.
            Idle.until("photo scan", () -> ApplicationEx.getPrefs(ApplicationEx.getInstance()).contains("similar_picture_frequency"));
            service.destroy();
        } finally {
            // The default zone is restored even if the wait times out.
            TimeZone.setDefault(zone);
        }

        // once quiet notifications was opened, the drawer counts up to the photos found
        AppStart.main().findViewById(R.id.a1k).performClick();
        MainActivity main = AppStart.main();
        main.findViewById(R.id.nf).performClick();
        // Three seconds of looper time let the drawer's count reach its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three photos 20 s apart make one group of 3.
        assertEquals("3", text(main, R.id.a21));
    }

    @Test
    public void withoutPhotosShowsEmptyState() throws Exception {
        MediaFiles.install();
        PicSimilarActivity similar = open();
        assertEquals(View.VISIBLE, similar.findViewById(R.id.nt).getVisibility());
        assertEquals(View.GONE, similar.findViewById(R.id.fh).getVisibility());
        // With no photos the count text reads 0.
        assertEquals("Found 0 photos", text(similar, R.id.a45));
    }

    private static PicSimilarActivity open() throws Exception {
        MainActivity main = AppStart.main();
        main.findViewById(R.id.a1y).performClick();
        PicSimilarActivity similar = AppStart.follow(main);
        String done = similar.getString(R.string.tf);
        // The scan finishes while the test waits, so open() polls until the status text reads the
        // done string before returning.
        Idle.until("scan", () -> done.equals(text(similar, R.id.a43)));
        return similar;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
