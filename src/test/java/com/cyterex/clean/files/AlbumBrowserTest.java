/*
 * Fills a faked media store with photos in four albums and deletes one photo's file while its row
 * stays listed. GalleryAlbumActivity then scans the store, drops that row, and lists three albums
 * in a fixed order with their counts. A click then walks into the Camera album, deletes one
 * selected photo while keeping a copy in the backup Recycle folder, and opens the detail pager
 * over the two photos left. A second test checks that a row with a null bucket value does not stop
 * the other albums from being listed.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DetailImageActivity;
import com.cyterex.clean.activity.GalleryAlbumActivity;
import com.cyterex.clean.activity.ImageBrowserActivity;
import com.cyterex.util.AppLists;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The album browser: nothing in the app opens GalleryAlbumActivity, so it starts from its own
 * intent (with "photofrom" set it scans the media store); the rest follows the program's clicks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumBrowserTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void listsAlbumsDeletesAPhotoWithBackupAndPagesThroughTheRest() throws Exception {
        // Installs the faked media store that MediaFiles.photo fills and that MediaFiles.listed
        // and MediaFiles.rows read.
        MediaFiles.install();
        // Base time in ms; each photo below is taken one second after the one before it.
        long t = 1500000000000L;
        File first = MediaFiles.photo("Camera", "a.jpg", t, 0);
        MediaFiles.photo("Camera", "b.jpg", t + 1000, 1);
        MediaFiles.photo("Camera", "c.jpg", t + 2000, 2);
        MediaFiles.photo("Screenshots", "s.jpg", t + 3000, 0);
        MediaFiles.photo("Download", "d.jpg", t + 4000, 0);
        File gone = MediaFiles.photo("Old", "o.jpg", t + 5000, 0);
        // The row stays in the store while the file is gone; the scan must both skip it and remove
        // it.
        assertTrue(gone.delete());
        long firstSize = first.length();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryAlbumActivity.class);
        open.putExtra("photofrom", 1);
        GalleryAlbumActivity gallery = AppStart.start(null, open);
        GridView albums = (GridView) gallery.findViewById(R.id.in);
        // Waits until the adapter exists and exactly three cells are laid out, one each for
        // Screenshots, Download and Camera.
        Idle.until("albums", () -> albums.getAdapter() != null && albums.getChildCount() == 3);
        // screenshots first, downloads second; a row whose file is gone leaves the media store
        assertEquals("Screenshots | 1", label(albums, 0));
        assertEquals("Download | 1", label(albums, 1));
        assertEquals("Camera | 3", label(albums, 2));
        assertFalse(MediaFiles.listed(gone));

        albums.performItemClick(albums.getChildAt(2), 2, 0);
        ImageBrowserActivity browser = AppStart.follow(gallery);
        assertEquals("Camera", ((TextView) browser.findViewById(R.id.cn)).getText().toString());
        GridView photos = (GridView) browser.findViewById(R.id.in);
        // Idling lets the photo grid lay out its cells before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getChildCount());

        // Tapping view yg on the first cell selects that photo, so the counter reads "1 selected".
        photos.getChildAt(0).findViewById(R.id.yg).performClick();
        assertEquals("1 selected", ((TextView) browser.findViewById(R.id.jp)).getText().toString());
        browser.findViewById(R.id.js).performClick();
        // Confirms the deletion with button ns in the dialog the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ns).performClick();
        Idle.until("deletion", () -> !MediaFiles.listed(first));
        assertFalse(first.exists());
        // The backup folder holds one subfolder for each day; the first file of the first
        // subfolder must have the deleted photo's size.
        File[] days = new File(AppLists.onetapBackupDir + "Recycle").listFiles();
        assertEquals(firstSize, days[0].listFiles()[0].length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, photos.getChildCount());

        photos.getChildAt(0).findViewById(R.id.bh).performClick();
        DetailImageActivity detail = AppStart.follow(browser);
        // The first ViewPager and the first TextView found in depth-first order; the test relies
        // on that TextView being the title.
        ViewPager pager = find(detail.getWindow().getDecorView(), ViewPager.class);
        TextView title = find(detail.getWindow().getDecorView(), TextView.class);
        assertEquals("Camera  1/2", title.getText().toString());
        // Paging to index 1 updates the title from "1/2" to "2/2".
        pager.setCurrentItem(1);
        assertEquals("Camera  2/2", title.getText().toString());
        // Opening the detail screen also finishes the photo browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aPhotoWithoutABucketNameLeavesTheOtherAlbumsListed() throws Exception {
        MediaFiles.install();
        MediaFiles.photo("Camera", "a.jpg", 1500000000000L, 0);
        MediaFiles.photo("Loose", "l.jpg", 1500000001000L, 0);
        // Nulls the sixth value in the Loose photo's row, the second row added.
        MediaFiles.rows.get(1)[5] = null;

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryAlbumActivity.class);
        open.putExtra("photofrom", 1);
        GalleryAlbumActivity gallery = AppStart.start(null, open);
        GridView albums = (GridView) gallery.findViewById(R.id.in);
        // Ends when cells appear or view io shows, so the wait stops whichever way the scan turns
        // out.
        Idle.until("scan", () -> albums.getChildCount() > 0 || gallery.findViewById(R.id.io).getVisibility() == View.VISIBLE);
        // Two cells are still laid out, and the first is Camera with its one photo.
        assertEquals(2, albums.getChildCount());
        assertEquals("Camera | 1", label(albums, 0));
    }

    /**
     * Reads the label of cell i; the cell must already be laid out, or getChildAt returns null.
     */
    private static String label(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.qj)).getText().toString();
    }

    /**
     * Searches depth-first, checking the view itself before its children, and returns the first
     * match, or null when none of them matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
