/*
 * Drives the one-tap backup from the app manager under Robolectric. openUninstallTab clicks qp in
 * the Notes row and then xu, which sets the backup going. awaitResult waits for the latest
 * dialog's sp text, and each test then checks the copy under AppLists.onetapBackupDir. The
 * ShadowStatFs stats registered for that directory beforehand decide between a finished backup and
 * the d_ message. groupOf and broadcast follow a copy through the dl file list as its app is
 * removed and reinstalled.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.model.adapter.CleanItemAdapter;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.ScanStats;
import com.cyterex.clean.model.entry.SortableNodeList;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.util.AppLists;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    /**
     * Every test registers the backup directory's ShadowStatFs stats before calling this, because
     * the click on xu at its end starts the backup.
     */
    private static ApkManagerActivity openUninstallTab() throws Exception {
        ApkManagerActivity apps = AppsTesting.openWithNotes();
        AppsTesting.row((ListView) apps.findViewById(R.id.y1), "Notes").findViewById(R.id.qp).performClick();
        apps.findViewById(R.id.xu).performClick();
        return apps;
    }

    /**
     * The sp view is taken from the latest dialog before the wait, so that dialog must already
     * exist when this runs. The wait ends once sp is shown, whether it carries the saved path or
     * the space message.
     */
    private static TextView awaitResult(final ApkManagerActivity apps) throws Exception {
        final TextView detail = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sp);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isShown();
            }
        });
        return detail;
    }

    @Test
    public void backsUpTickedAppsAndListsTheCopiesAmongApkFiles() throws Exception {
        File dir = new File(AppLists.onetapBackupDir);
        // 1000 blocks with 500 free and available is room enough for the 1500-byte copy checked
        // below.
        ShadowStatFs.registerStats(dir.getPath(), 1000, 500, 500);
        ApkManagerActivity apps = openUninstallTab();
        TextView detail = awaitResult(apps);

        File copy = new File(dir, "com.example.notes.apk");
        // The copy is named after the package, and its length must match the installed Notes APK.
        assertEquals(1500, copy.length());
        assertEquals("Saved to " + AppLists.onetapBackupDir, detail.getText().toString());
        assertEquals("1 apps backed up", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.so)).getText().toString());
        ((ViewGroup) apps.findViewById(R.id.d9)).getChildAt(1).performClick();
        AppsTesting.idle();
        CleanItemAdapter files = (CleanItemAdapter) ((ListView) apps.findViewById(R.id.dl)).getAdapter();
        assertEquals(R.string.jv, ((ScanStats) files.getGroups().get(0).getData()).secondIndex);
        assertEquals(copy.getPath(), ((AppItem) files.getGroups().get(0).getChildren().get(0).getData()).getPath());
        // Removing the copy keeps it from lingering in the backup directory after the test.
        copy.delete();
    }

    @Test
    public void backupWithoutRoomReportsNotEnoughSpace() throws Exception {
        // Zero free and available blocks leave no room, so the run must end with the d_ message
        // and no copy written.
        ShadowStatFs.registerStats(new File(AppLists.onetapBackupDir).getPath(), 1000, 0, 0);
        TextView detail = awaitResult(openUninstallTab());
        assertEquals(apps().getString(R.string.d_), detail.getText().toString());
        assertTrue(!new File(AppLists.onetapBackupDir, "com.example.notes.apk").exists());
    }

    /**
     * Walks every group's children for the AppItem with the given path and returns that group's
     * ScanStats.secondIndex resolved as a string. Returns null when no row has the path.
     */
    private static String groupOf(ApkManagerActivity apps, String path) {
        CleanItemAdapter files = (CleanItemAdapter) ((ListView) apps.findViewById(R.id.dl)).getAdapter();
        for (SortableNodeList group : files.getGroups()) {
            for (TreeNode child : group.getChildren()) {
                if (path.equals(((AppItem) child.getData()).getPath())) {
                    return apps.getString(((ScanStats) group.getData()).secondIndex);
                }
            }
        }
        return null;
    }

    /**
     * The data is a package: URI, the form the platform's package broadcasts use. Idling
     * afterwards lets the regrouping finish before the caller asserts.
     */
    private static void broadcast(String action, String pkg) {
        apps().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        AppsTesting.idle();
    }

    @Test
    public void backedUpApkLeavesInstalledWhenItsAppIsRemovedAndReturnsOnReinstall() throws Exception {
        File dir = new File(AppLists.onetapBackupDir);
        ShadowStatFs.registerStats(dir.getPath(), 1000, 500, 500);
        ApkManagerActivity apps = openUninstallTab();
        awaitResult(apps);
        final String copy = new File(dir, "com.example.notes.apk").getPath();
        assertEquals(apps.getString(R.string.jv), groupOf(apps, copy));

        // The package is taken out of the shadow package manager before the broadcast, so Notes
        // already reads as gone when the broadcast is handled. The copy should then move from the
        // jv group to u3.
        shadowOf(apps().getPackageManager()).removePackage("com.example.notes");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(apps.getString(R.string.u3), groupOf(apps, copy));

        // Reinstalling with the same 1500 size and broadcasting the addition must put the copy
        // back under jv.
        AppsTesting.install("com.example.notes", "Notes", 1500, 1600000000000L, 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(apps.getString(R.string.jv), groupOf(apps, copy));
        new File(copy).delete();
    }

    /**
     * Returns the application context used for broadcasts, the package manager and string lookups.
     * It shares its name with the local ApkManagerActivity variables but is always called with
     * parentheses.
     */
    private static android.content.Context apps() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
