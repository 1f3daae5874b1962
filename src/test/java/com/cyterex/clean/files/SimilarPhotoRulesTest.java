/*
 * Runs the similar-photo scan twice, on six and then seven synthetic photos, starting the scan
 * activity from its intent. It checks the rules that form groups and picks: photos join a run
 * while the gaps stay short, the sharpest in a group is kept and the rest are checked, and groups
 * come newest first. The process is killed between scans, so the second result shows the stored
 * hashes were reused. The same screen then drives the preview, the keep-best toggle and a delete
 * without backup. Helpers read groups past the list headers, count checked photos and count
 * entries across the bin's dated folders.
 */
package com.cyterex.clean.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DetailSimilarImageActivity;
import com.cyterex.clean.activity.PicSimilarActivity;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ScanGroup;
import com.cyterex.util.AppLists;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The similar-photos scan's rules, on the screen the drawer opens (built here from its intent). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoRulesTest {

    private static final long T = 1500000000000L;

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void timeRunsBestOfGroupCachedHashesPreviewKeepBestAndDeleteWithoutBackup() throws Exception {
        MediaFiles.install();
        File sharp = MediaFiles.photo("Camera", "s.jpg", T, 1);
        File soft1 = MediaFiles.photo("Camera", "a.jpg", T + 30000, 0);
        File soft2 = MediaFiles.photo("Camera", "b.jpg", T + 60000, 0);
        // c comes 151000 - 60000 = 91000 ms after b, which ends the run, so c is in no group.
        File late = MediaFiles.photo("Camera", "c.jpg", T + 151000, 0);
        File newest = MediaFiles.photo("Camera", "d.jpg", T + 3600000, 1);
        // d and e are 20 s apart and form the newer group, with d (pattern 1) as its best.
        File newest2 = MediaFiles.photo("Camera", "e.jpg", T + 3620000, 0);

        // a 91 s gap ends a run; the sharpest is kept wherever it stands; newest group first
        ListView list = scan();
        // s, a, b form one group and d, e the other; c stands alone and is not shown.
        assertEquals(2, groupCount(list));
        // The title is d's time in the default zone, d being the group's earliest photo.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(T + 3600000)), group(list, 0).getTitle());
        assertEquals(3, group(list, 1).getItems().size());
        assertBest(group(list, 1), sharp);
        assertBest(group(list, 0), newest);
        AppStart.killProcess();

        // the next scan reuses the stored hashes, and a new photo still matches them
        File added = MediaFiles.photo("Camera", "f.jpg", T + 45000, 0);
        list = scan();
        PicSimilarActivity similar = (PicSimilarActivity) list.getContext();
        assertEquals(4, group(list, 1).getItems().size());
        assertBest(group(list, 1), sharp);

        // the preview opens at the tapped photo; its check mark unchecks that photo on the list
        View row = list.getChildAt(list.getHeaderViewsCount());
        ((ViewGroup) row.findViewById(R.id.ze)).getChildAt(1).findViewById(R.id.bh).performClick();
        DetailSimilarImageActivity preview = AppStart.follow(similar);
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // The bar is reached by position: the first child under content, then that child's second
        // child. The bar's first child holds the title and its second toggles the check.
        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        assertEquals(group(list, 0).getTitle() + "  2/2", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(group(list, 0).getItems().get(1).isChecked());
        // Before the uncheck a, b, f and e were checked, 4 in all; unchecking e leaves 3.
        assertEquals(3, checked(list));

        // "keep best": the first press clears every check, the second checks all but the best
        similar.findViewById(R.id.ny).performClick();
        assertEquals(0, checked(list));
        similar.findViewById(R.id.ny).performClick();
        // 4 = (4 - 1) + (2 - 1): every photo except each group's best.
        assertEquals(4, checked(list));
        assertBest(group(list, 1), sharp);

        // deleting with the backup box unticked leaves the recycle bin as it was
        int binBefore = binCount();
        similar.findViewById(R.id.fh).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.gl).performClick();
        confirm.findViewById(R.id.ns).performClick();
        // The deletion is treated as finished once the activity has started another one.
        Idle.until("deletion", () -> shadowOf(similar).peekNextStartedActivity() != null);
        for (File gone : new File[]{soft1, soft2, added, newest2}) {
            assertFalse(gone.getName(), gone.exists() || MediaFiles.listed(gone));
        }
        // The two bests survive, and c, which was never grouped, is untouched.
        assertTrue(sharp.exists() && newest.exists() && late.exists());
        assertEquals(binBefore, binCount());
        // Each group is left with one photo, and no group is listed.
        assertEquals(0, groupCount(list));
    }

    private static ListView scan() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PicSimilarActivity.class);
        PicSimilarActivity similar = AppStart.start(null, open);
        String done = similar.getString(R.string.tf);
        // The scan finishes while the test waits, so it polls until this text reads the done
        // string.
        Idle.until("scan", () -> done.equals(((TextView) similar.findViewById(R.id.a43)).getText().toString()));
        return (ListView) similar.findViewById(R.id.nw);
    }

    private static int groupCount(ListView list) {
        // Header views come before the groups in the adapter, so they are subtracted here and
        // skipped in group().
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static ScanGroup group(ListView list, int i) {
        return (ScanGroup) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static int checked(ListView list) {
        int n = 0;
        for (int g = 0; g < groupCount(list); g++) {
            for (ImageItem image : group(list, g).getItems()) {
                n += image.isChecked() ? 1 : 0;
            }
        }
        return n;
    }

    private static void assertBest(ScanGroup group, File best) {
        for (ImageItem image : group.getItems()) {
            boolean isBest = image.getPath().equals(best.getPath());
            // The path serves as the assert message. The best must be selected and unchecked, and
            // every other photo checked and not selected.
            assertEquals(image.getPath(), isBest, image.isSelected());
            assertEquals(image.getPath(), !isBest, image.isChecked());
        }
    }

    private static int binCount() {
        int n = 0;
        File[] days = new File(AppLists.onetapBackupDir + "Recycle").listFiles();
        // A missing bin folder counts 0; each dated folder adds its number of entries.
        for (int i = 0; days != null && i < days.length; i++) {
            n += days[i].list().length;
        }
        return n;
    }
}
