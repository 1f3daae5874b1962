package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.AutoStartAppActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.TaskActivity;
import com.cyterex.clean.model.adapter.AutoStartAdapter;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.GroupStats;
import com.cyterex.clean.model.entry.PinyinSortedList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    private static void bootReceiver(PackageInfo app, boolean enabled) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.packageName;
        receiver.name = app.packageName + ".BootReceiver";
        receiver.applicationInfo = app.applicationInfo;
        receiver.enabled = true;
        shadow.addOrUpdateReceiver(receiver);
        ComponentName component = new ComponentName(app.packageName, receiver.name);
        shadow.addIntentFilterForReceiver(component, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        if (!enabled) {
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
    }

    private static List<String> groups(AutoStartAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (PinyinSortedList group : adapter.getCachedGroupCount()) {
            GroupStats stats = (GroupStats) group.getData();
            StringBuilder text = new StringBuilder(RuntimeEnvironment.getApplication().getString(stats.secondIndex));
            if (stats.subCount == 2) {
                text.append(' ').append(stats.fileCount);
            }
            for (Object child : group.getChildren()) {
                text.append(' ').append(((AppItem) ((com.cyterex.clean.model.entry.TreeNode) child).getData()).getVersion());
            }
            out.add(text.toString());
        }
        return out;
    }

    @Test
    public void listsBootReceiverAppsGroupedAndDisablingWithoutRootFails() throws Exception {
        bootReceiver(AppsTesting.install("com.example.chat", "Chat", 10, 1600000000000L, 0), true);
        bootReceiver(AppsTesting.install("com.example.clock", "Clock", 10, 1600000000000L, 0), false);
        AppsTesting.install("com.example.plain", "Plain", 10, 1600000000000L, 0);
        bootReceiver(AppsTesting.install("com.vendor.sync", "Sync", 10, 1600000000000L, ApplicationInfo.FLAG_SYSTEM), true);
        MainActivity main = AppStart.main();
        main.findViewById(R.id.nc).performClick();
        TaskActivity task = AppsTesting.<TaskActivity>follow(main).get();
        AppsTesting.idle();
        assertEquals("Auto-start manager", ((TextView) task.findViewById(R.id.f3)).getText().toString());
        task.findViewById(R.id.f3).performClick();
        final AutoStartAppActivity autoStart = AppsTesting.<AutoStartAppActivity>follow(task).get();
        final ListView list = (ListView) autoStart.findViewById(R.id.dl);
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.isShown();
            }
        });
        AutoStartAdapter adapter = (AutoStartAdapter) list.getAdapter();
        assertEquals("[Recommended to disable Chat, Other apps Clock, System apps 1]", groups(adapter).toString());

        AppsTesting.row(list, "Chat").findViewById(R.id.r2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ns).performClick();
        AppsTesting.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(autoStart.getString(R.string.n1), ShadowToast.getTextOfLatestToast());
        // nothing was disabled: the receiver keeps its state
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.BootReceiver");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(chat));
    }
}
