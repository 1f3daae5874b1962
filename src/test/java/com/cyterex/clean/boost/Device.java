package com.cyterex.clean.boost;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.widget.RemoteViews;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.util.CommandResult;
import com.cyterex.util.ShellUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Seeds the device for the boost tests: installed apps, running processes, memory figures. */
final class Device {
    /** PSS in kB per pid, which getProcessMemoryInfo answers (Robolectric's own answers nothing). */
    static final Map<Integer, Integer> pss = new ConcurrentHashMap<Integer, Integer>();
    /** Pids whose memory a stop already freed. */
    static final Set<Integer> freed = ConcurrentHashMap.newKeySet();

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE);
    }

    static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs an app with a launcher activity, which getLaunchIntentForPackage finds. */
    static void launchable(String pkg, String label) {
        install(pkg, label, false);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Installs and runs each app {package, label, pss kB[, true for a system app]}, pids 1001, 1002 ... */
    static void running(Object[]... apps) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        pss.clear();
        freed.clear();
        for (int i = 0; i < apps.length; i++) {
            String pkg = (String) apps[i][0];
            install(pkg, (String) apps[i][1], apps[i].length > 3);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1001 + i, new String[] {pkg});
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            processes.add(process);
            pss.put(1001 + i, (Integer) apps[i][2]);
        }
        shadowOf(activityManager()).setProcesses(processes);
    }

    static void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    /** A CPU sensor file reading {@code celsius}, stored as the sensor path found earlier. */
    static void cpuSensor(int celsius) throws IOException {
        File file = File.createTempFile("cpu_temp", "");
        file.deleteOnExit();
        Files.write(file.toPath(), String.valueOf(celsius * 1000).getBytes());
        ApplicationEx.getPrefs(app()).edit().putString("global_temp_path", file.getPath()).commit();
    }

    /**
     * A battery broadcast, not sticky: Robolectric would hand a sticky one to a receiver inside
     * registerReceiver, before the views its onReceive fills exist; a device posts it for later.
     */
    static void battery(int status, int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING
                ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        app().sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (10 s at most). */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The seeded processes' memory: getProcessMemoryInfo answers their PSS (Robolectric's own
     * answers nothing), and stopping a package frees its processes' PSS once (the processes stay
     * listed, as apps that restart).
     */
    @Implements(ActivityManager.class)
    public static class ShadowPss extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            getMemoryInfo(info);
            List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcesses();
            for (int i = 0; processes != null && i < processes.size(); i++) {
                if (packageName.equals(processes.get(i).processName) && freed.add(processes.get(i).pid)) {
                    Integer kb = pss.get(processes.get(i).pid);
                    info.availMem += kb == null ? 0 : kb * 1024L;
                }
            }
            setMemoryInfo(info);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pss.get(pids[i]);
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }
    }

    /** Widgets: an update for a provider reaches its widgets (Robolectric only serves updates by id). */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The device's shell (for tests that instrument com.cyterex.util): commands run in the host's
     * sh with /sys/ read from the folder {@link #sys}, which the test fills; the device has no su,
     * so a root shell fails to start.
     */
    @Implements(className = "com.cyterex.util.ShellUtils", isInAndroidSdk = false)
    public static class ShadowShell {
        static File sys;

        @Implementation
        protected static CommandResult execCommands(String[] commands, boolean isRoot, boolean unused) {
            return isRoot ? new CommandResult(-1, null, null)
                    : reflector(Shell.class).execCommands(onDevice(commands), false, unused);
        }

        @Implementation
        protected static CommandResult execCommandsChecked(String[] commands, boolean isRoot, boolean unused) {
            return isRoot ? new CommandResult(-1, null, null)
                    : reflector(Shell.class).execCommandsChecked(onDevice(commands), false, unused);
        }

        private static String[] onDevice(String[] commands) {
            String[] local = new String[commands.length];
            for (int i = 0; i < commands.length; i++) {
                local[i] = commands[i].replace("/sys/", sys.getPath() + "/sys/");
            }
            return local;
        }

        /** Writes a file of the device's /sys, e.g. write("module/x", "1"). */
        static void write(String path, String text) throws IOException {
            if (sys == null) {
                sys = Files.createTempDirectory("device").toFile();
            }
            File file = new File(sys, "sys/" + path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes());
        }

        static String read(String path) throws IOException {
            return new String(Files.readAllBytes(new File(sys, "sys/" + path).toPath()));
        }

        @ForType(ShellUtils.class)
        interface Shell {
            @Static
            @Direct
            CommandResult execCommands(String[] commands, boolean isRoot, boolean unused);

            @Static
            @Direct
            CommandResult execCommandsChecked(String[] commands, boolean isRoot, boolean unused);
        }
    }
}
