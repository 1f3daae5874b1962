package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.ResidualCleanDialogActivity;
import com.cyterex.clean.model.adapter.CleanItemAdapter;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.ScanStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ApkFilesTabTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    @Test
    public void findsApkFilesGroupsThemByInstalledAndDeletesTickedOnes() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File stale = new File(download, "old-game.apk");
        FileOutputStream out = new FileOutputStream(stale);
        out.write(new byte[2048]);
        out.close();
        // a real archive of this app's own package, which is installed
        Properties config = new Properties();
        InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties");
        config.load(in);
        in.close();
        File own = new File(download, "cleaner.apk");
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), own.toPath());

        MainActivity main = AppStart.main();
        main.findViewById(R.id.n7).performClick();
        final ApkManagerActivity apps = AppsTesting.<ApkManagerActivity>follow(main).get();
        ListView list = openApkFilesTab(apps, 4);
        CleanItemAdapter adapter = (CleanItemAdapter) list.getAdapter();
        assertEquals(2, adapter.getGroups().size());
        assertEquals(R.string.jv, ((ScanStats) adapter.getGroups().get(0).getData()).secondIndex);
        assertEquals(own.getPath(), ((AppItem) adapter.getGroups().get(0).getChildren().get(0).getData()).getPath());
        assertEquals(R.string.n5, ((ScanStats) adapter.getGroups().get(1).getData()).secondIndex);
        assertEquals(stale.getPath(), ((AppItem) adapter.getGroups().get(1).getChildren().get(0).getData()).getPath());

        AppsTesting.row(list, "old-game.apk").findViewById(R.id.qp).performClick();
        apps.findViewById(R.id.button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ns).performClick();
        AppsTesting.idle();
        assertFalse(stale.exists());
        assertTrue(own.exists());
        assertEquals("2.00KB freed", ((TextView) ((View) list.getParent()).findViewById(R.id.vx)).getText().toString());
    }

    @Test
    public void anApkCleanedAsLeftoverLeavesTheListAndItsGroupCount() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File[] files = {new File(download, "a.apk"), new File(download, "b.apk")};
        for (File file : files) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[1024]);
            out.close();
        }
        MainActivity main = AppStart.main();
        main.findViewById(R.id.n7).performClick();
        ApkManagerActivity apps = AppsTesting.<ApkManagerActivity>follow(main).get();
        ListView list = openApkFilesTab(apps, 3);
        assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.qu)).getText().toString());

        // the leftover dialog, as the app opens it after an uninstall, cleans a.apk
        Intent leftovers = new Intent(apps, ResidualCleanDialogActivity.class);
        leftovers.putExtra("appName", "Game");
        leftovers.putExtra("dirList", new String[] {files[0].getPath()});
        AppStart.start(apps, leftovers).findViewById(R.id.ue).performClick();
        AppsTesting.idle();
        assertFalse(AppsTesting.texts(list).contains("a.apk"));
        assertTrue(AppsTesting.texts(list).contains("b.apk"));
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.qu)).getText().toString());
    }

    /** Opens the APK files tab and waits until its list holds at least the given rows. */
    private static ListView openApkFilesTab(ApkManagerActivity apps, final int rows) throws Exception {
        ((ViewGroup) apps.findViewById(R.id.d9)).getChildAt(1).performClick();
        final ListView list = (ListView) apps.findViewById(R.id.dl);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
            }
        });
        AppsTesting.idle();
        return list;
    }
}
