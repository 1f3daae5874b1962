/*
 * Checks the tab reached through the fourth child of d9, which lists apps that can be moved to
 * removable storage. The first test registers a mounted removable volume with the shadow
 * StorageManager and installs apps by path and install location. It then checks which app is
 * listed, what the count of moved apps shows, that the move action opens App info, and what
 * happens after resuming and on the moved apps screen. The second test, with no such volume,
 * expects the empty message.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoveTabTest {

    /**
     * The install location that allows an app to be moved. The test gives it to the apps that
     * should be listed or already count as moved.
     */
    private static final int AUTO = PackageInfo.INSTALL_LOCATION_AUTO;

    @After
    public void close() {
        AppsTesting.close();
    }

    /**
     * Opens the app manager and clicks the fourth child of d9. The controller is returned so that
     * tests can pause and resume the activity.
     */
    private static ActivityController<ApkManagerActivity> openMoveTab() throws Exception {
        ActivityController<ApkManagerActivity> controller = AppsTesting.openAppManager();
        ((ViewGroup) controller.get().findViewById(R.id.d9)).getChildAt(3).performClick();
        return controller;
    }

    @Test
    public void withAnSdCardListsMovableAppsAndMoveOpensAppInfo() throws Exception {
        // A directory under the cache dir becomes the root of a removable, mounted volume. Without
        // it, as the second test shows, the page falls back to its empty message.
        File sd = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard1");
        sd.mkdirs();
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolume("sd", sd, sd, "SD card", false, true, false, false,
                false, 0L, UserHandle.of(0), null, "0000-0000", "mounted"));
        // 1000 blocks with 800 free gives the volume free space.
        ShadowStatFs.registerStats(sd, 1000, 800, 800);
        // Game is under /data/app with AUTO and should be listed. Fixed is internal-only and
        // should not be. Moved already sits under /mnt/asec and should only add to the moved
        // count.
        AppsTesting.installAt("com.example.game", "Game", "/data/app/com.example.game/base.apk", AUTO);
        AppsTesting.installAt("com.example.fixed", "Fixed", "/data/app/com.example.fixed/base.apk",
                PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        AppsTesting.installAt("com.example.moved", "Moved", "/mnt/asec/com.example.moved/pkg.apk", AUTO);

        ActivityController<ApkManagerActivity> controller = openMoveTab();
        final ApkManagerActivity apps = controller.get();
        final ListView list = (ListView) apps.findViewById(R.id.wp);
        final TextView moved = (TextView) list.findViewById(R.id.qs);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs fw shown, the list down to just Game and the count at 1, since
                // these may update at different times.
                return apps.findViewById(R.id.fw).isShown() && AppsTesting.names(list).toString().equals("[Game]")
                        && moved.getText().toString().equals("1 apps moved");
            }
        });

        // Clicking the row and then ns in the dialog must start the system App info page for that
        // package.
        AppsTesting.row(list, "Game").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ns).performClick();
        Intent settings = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.game", settings.getDataString());

        // "Change storage" in App info, then back
        AppsTesting.installAt("com.example.game", "Game", "/mnt/asec/com.example.game/pkg.apk", AUTO);
        // Game's new /mnt/asec path is only picked up on resume. After that no movable app remains
        // and the moved count rises to 2.
        controller.pause().resume();
        AppsTesting.idle();
        assertEquals("[]", AppsTesting.names(list).toString());
        assertEquals("2 apps moved", moved.getText().toString());

        // the moved apps' screen shows each app's path under its name
        ((View) moved.getParent()).performClick();
        ListView movedList = (ListView) AppsTesting.follow(apps).get().findViewById(R.id.lr);
        assertEquals("[Moved, /mnt/asec/com.example.moved/pkg.apk]",
                AppsTesting.texts(AppsTesting.row(movedList, "Moved")).subList(0, 2).toString());
    }

    @Test
    public void withoutRemovableStorageShowsItsEmptyMessage() throws Exception {
        AppsTesting.installAt("com.example.game", "Game", "/data/app/com.example.game/base.apk", AUTO);
        ApkManagerActivity apps = openMoveTab().get();
        AppsTesting.idle();
        // The page is two levels above the wp list. With no removable volume, its dn view must be
        // visible and vx must carry the iw string.
        View page = (View) apps.findViewById(R.id.wp).getParent().getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.dn).getVisibility());
        assertEquals(apps.getString(R.string.iw), ((TextView) page.findViewById(R.id.vx)).getText().toString());
    }
}
