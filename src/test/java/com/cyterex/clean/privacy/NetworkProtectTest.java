/*
 * Checks the network-speed screen and its protection switch. Robolectric's TrafficStats shadow
 * supplies device totals and ShadowUidTraffic supplies per-uid bytes. The screen's down and up
 * rates come from how much the totals grow over one second of looper time. After the switch is
 * turned on, TrafficMonitor checks are run by hand while per-app bytes jump, and the history
 * screen lists what was recorded. Both tests write a process table to target/ps-seed before
 * processes are read. close() deletes that file and clears the per-uid byte map so neither leaks
 * into the next test.
 */
package com.cyterex.clean.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.NetSpeedActivity;
import com.cyterex.clean.activity.NetworkProtectHistoryActivity;
import com.cyterex.clean.cache.TrafficMonitor;
import com.cyterex.clean.model.bean.DirectoryStat;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.ProcessUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

/** Network speed and protection: live speeds, the switch, a runaway app recorded and listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class NetworkProtectTest {

    private static final String VIDEO = "com.example.video";
    private static final String MUSIC = "com.example.music";
    /**
     * One mebibyte in bytes; each check below raises every app's received bytes by two of these.
     */
    private static final long MB = 1024 * 1024;
    private final File psSeed = new File("target/ps-seed");

    @After
    public void close() {
        psSeed.delete();
        ShadowUidTraffic.UIDS.clear();
        AppStart.closeAll();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void speedsShownProtectionOnRunawayAppRecordedAndListed() throws Exception {
        int uid = Privacy.installLauncherApp(VIDEO, "Video");
        Privacy.grantUsageAccess(true);
        // Baseline totals the speed screen starts from.
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowUidTraffic.setUidBytes(uid, 5000, 500);

        MainActivity main = AppStart.main();
        main.findViewById(R.id.a1o).performClick();
        NetSpeedActivity speed = AppStart.follow(main);
        // Totals rise by 2048 received and 512 sent bytes; after one second of looper time the
        // screen shows exactly those as per-second rates.
        ShadowTrafficStats.setTotalRxBytes(12048);
        ShadowTrafficStats.setTotalTxBytes(1512);
        ShadowUidTraffic.setUidBytes(uid, 7000, 700);
        idle(1000);
        assertEquals(FileSizeFormatter.formatSizeFixed(2048L) + "/s",
                ((TextView) speed.findViewById(R.id.net_speed_down)).getText().toString());
        assertEquals(FileSizeFormatter.formatSizeFixed(512L) + "/s",
                ((TextView) speed.findViewById(R.id.net_speed_up)).getText().toString());
        ListView apps = (ListView) speed.findViewById(R.id.net_speed_list);
        // Only the one installed app appears in the speed list.
        assertEquals(1, apps.getAdapter().getCount());

        ((CompoundButton) speed.findViewById(R.id.net_protect_switch)).performClick();
        assertTrue(ProcessUtils.isNetworkSpeedProtectEnabled(speed));

        // the device's process table lists both apps; their traffic then jumps 2 MB per check
        int musicUid = Privacy.installLauncherApp(MUSIC, "Music");
        // The process table lists both apps by package name and must be in place before the
        // monitor's checks run.
        psSeed.getParentFile().mkdirs();
        FileWriter ps = new FileWriter(psSeed);
        ps.write("USER PID PPID VSZ RSS WCHAN ADDR S NAME\nu0_a100 4321 600 1000 100 0 0 S " + VIDEO
                + "\nu0_a101 4322 600 1000 100 0 0 S " + MUSIC + "\n");
        ps.close();
        TrafficMonitor monitor = TrafficMonitor.getInstance(speed.getApplicationContext());
        // Check i sets each app's received bytes to i times 2 MiB, so every check sees a rise of
        // about 2 MiB per app. The int cast holds: at most 20000 plus 6 MiB, about 6.3 million.
        for (int i = 1; i <= 3; i++) {
            ShadowTrafficStats.setTotalRxBytes((int) (20000 + i * 2 * MB));
            ShadowUidTraffic.setUidBytes(uid, i * 2 * MB, 0);
            ShadowUidTraffic.setUidBytes(musicUid, i * 2 * MB, 0);
            monitor.checkAndNotify();
        }

        speed.findViewById(R.id.net_protect_history).performClick();
        NetworkProtectHistoryActivity history = AppStart.follow(speed);
        idle(100);
        ListView list = (ListView) history.findViewById(R.id.lu);
        // Each app has one row, and each row's count reads 1 after three checks.
        assertEquals(2, list.getAdapter().getCount());
        for (int row = 0; row < 2; row++) {
            TextView blocked = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.yv);
            assertEquals(history.getString(R.string.dk) + " 1", blocked.getText().toString());
        }
    }

    /**
     * Builds a 3000-row table with pids 1000 to 3999, each named after the package with a
     * ":p<pid>" suffix.
     */
    @Test(timeout = 10000)
    public void processTableLongerThanAPipeIsReadWhole() throws Exception {
        // 3000 rows, over the 64 KiB a pipe holds before ps has to wait for a reader
        StringBuilder table = new StringBuilder("USER PID PPID VSZ RSS WCHAN ADDR S NAME\n");
        for (int pid = 1000; pid < 4000; pid++) {
            table.append("u0_a100 ").append(pid).append(" 600 1000 100 0 0 S ").append(VIDEO).append(":p").append(pid).append('\n');
        }
        psSeed.getParentFile().mkdirs();
        FileWriter ps = new FileWriter(psSeed);
        ps.write(table.toString());
        ps.close();
        // a hung read is interrupted at the timeout and then gives an empty list
        List<DirectoryStat> processes = ProcessUtils.getRunningProcesses(true);
        // Every row is read; the last one's path is the package without its suffix, and its
        // fileCount holds the pid.
        assertEquals(3000, processes.size());
        assertEquals(VIDEO, processes.get(2999).path);
        assertEquals(3999, processes.get(2999).fileCount);
    }
}
