/*
 * Covers the app manager's y1 list of user apps. The first test checks the size, name and date
 * orders and uninstalls the apps clicked via qp through ACTION_DELETE intents. Removal is
 * simulated with the shadow package manager and broadcasts, and after resuming the test collects
 * CleanResultActivity intents in order and checks the running total and the deleted leftover
 * folder. The second test grants usage access, records recent use for one app, and checks that the
 * frequency tab lists each app once.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.view.TabOrderIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UninstallTabTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    @Test
    public void listsUserAppsSortsAndUninstallsTickedOnesUntilResultPage() throws Exception {
        // Sizes 3000, 1000 and 2000 sum to 6000 bytes, which 6000 / 1024 turns into the 5.86KB
        // awaited below. The long values set the date order, largest first: Moose, Zebra, Alpha.
        AppsTesting.install("com.example.big", "Zebra", 3000, 1650000000000L, 0);
        AppsTesting.install("com.example.small", "Alpha", 1000, 1600000000000L, 0);
        AppsTesting.install("com.example.mid", "Moose", 2000, 1700000000000L, 0);
        // Alpha leaves a folder that an app rule with a regex name finds
        AppStart.installAppRule("Alpha", "com.example.small", "Android/data/<<<com\\.example\\.small.*");
        // The folder name fits the rule's pattern for com.example.small. Its 300-byte file is what
        // the leftover scan should count and delete.
        File leftover = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.small.backup");
        leftover.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(leftover, "n.txt"));
        out.write(new byte[300]);
        out.close();
        final ActivityController<ApkManagerActivity> controller = AppsTesting.openAppManager();
        final ApkManagerActivity apps = controller.get();
        final ListView list = (ListView) apps.findViewById(R.id.y1);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppsTesting.texts(list).contains("3 apps, 5.86KB");
            }
        });
        // by size first, largest APK on top; then the name and date tabs
        assertEquals("[Zebra, Moose, Alpha]", AppsTesting.names(list).toString());
        // The sort tabs are children of the indicator's title layout: child 3 gives the name order
        // and child 2 the date order.
        ViewGroup sortTabs = ((TabOrderIndicator) apps.findViewById(R.id.xw)).getmPagerTitleLayout();
        sortTabs.getChildAt(3).performClick();
        AppsTesting.idle();
        assertEquals("[Alpha, Moose, Zebra]", AppsTesting.names(list).toString());
        sortTabs.getChildAt(2).performClick();
        AppsTesting.idle();
        assertEquals("[Moose, Zebra, Alpha]", AppsTesting.names(list).toString());

        // qp is clicked in Alpha's and Zebra's rows, then xv. The confirmation must name Zebra and
        // a count of 2.
        AppsTesting.row(list, "Alpha").findViewById(R.id.qp).performClick();
        AppsTesting.row(list, "Zebra").findViewById(R.id.qp).performClick();
        apps.findViewById(R.id.xv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String question = ((TextView) confirm.findViewById(R.id.sb)).getText().toString();
        assertTrue(question, question.startsWith("Uninstall Zebra and others, 2 apps ("));
        confirm.findViewById(R.id.ns).performClick();
        // A TreeSet makes the check independent of the order in which the two ACTION_DELETE
        // intents were started.
        Set<String> uninstallers = new TreeSet<String>();
        for (Intent started; (started = shadowOf(apps).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, started.getAction());
            uninstallers.add(started.getDataString());
        }
        assertEquals("[package:com.example.big, package:com.example.small]", uninstallers.toString());

        // the user confirms both in the system uninstaller and comes back
        for (String pkg : new String[] {"com.example.small", "com.example.big"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        }
        controller.pause().resume();
        // the result page opens once per app's leftover scan, each time with the sum so far
        final List<Intent> results = new ArrayList<Intent>();
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity hands out the newest first
                int before = results.size();
                // Intents are popped newest first, and each one is inserted at the size results
                // had when this pass began. A pass that pops B and then A therefore yields [A, B],
                // so results stays oldest first across passes.
                for (Intent next; (next = shadowOf(apps).getNextStartedActivity()) != null; ) {
                    if (CleanResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                        results.add(before, next);
                    }
                }
                // Two results, one for each removed app's leftover scan.
                return results.size() == 2;
            }
        });
        assertEquals("[Moose]", AppsTesting.names(list).toString());
        // the two apps' 4000 bytes and the 300 of Alpha's leftover folder, which is gone
        assertEquals(4300L, results.get(1).getLongExtra("results", 0L));
        assertFalse(leftover.exists());
    }

    @Test
    public void frequencyTabGroupsAnAppUsedTodayOnceNotAlsoAsRarelyUsed() throws Exception {
        AppsTesting.install("com.example.old", "Atlas", 1000, 1600000000000L, 0);
        AppsTesting.install("com.example.chat", "Chat", 2000, 1600000000000L, 0);
        // usage access is granted and Chat was used an hour ago; Atlas has no use on record
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // One hour back from now; the usage entry spans the second before that moment.
        long used = System.currentTimeMillis() - 3600 * 1000L;
        ((ShadowUsageStatsManager) shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.chat")
                        .setFirstTimeStamp(used - 1000).setLastTimeStamp(used).setLastTimeUsed(used).build());
        ApkManagerActivity apps = AppsTesting.openAppManager().get();
        final ListView list = (ListView) apps.findViewById(R.id.y1);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppsTesting.names(list).size() == 2;
            }
        });
        // the frequency tab: Atlas under rarely used, Chat only under the last three days
        ((TabOrderIndicator) apps.findViewById(R.id.xw)).getmPagerTitleLayout().getChildAt(1).performClick();
        AppsTesting.idle();
        // Two names for two apps means Chat is listed once. A second Chat row under a rarely-used
        // group would make three.
        assertEquals("[Atlas, Chat]", AppsTesting.names(list).toString());
    }
}
