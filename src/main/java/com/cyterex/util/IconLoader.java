package com.cyterex.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.activity.TaskActivity;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The app-wide helper for installed packages, processes, auto-start receivers, storage figures,
 * root and clean statistics. Sizes are in bytes.
 */
public class IconLoader {

    /** The broadcasts that start an app in the background; tags of the auto-start items. */
    private static final String[] AUTO_START_ACTIONS = {
            Intent.ACTION_BOOT_COMPLETED,
            "android.net.conn.CONNECTIVITY_CHANGE",
            Intent.ACTION_USER_PRESENT
    };
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Auto-start apps found by prepare: [0] user apps, [1] system apps. */
    private static List<AppItem>[] autoStartApps;

    private final Context context;

    /** Primary storage: total, available and used. */
    public long total, available, used;
    /** Internal (data partition) storage. */
    public long totalMemory;
    /** Primary shared storage, as shown on the main screen. */
    public long totalStorage, availableStorage;
    /** The storage last loaded by refresh, loadInternal or loadExternal. */
    public long totalSize, usedSize;
    /** At or above this much junk, the junk screen shows half of it. */
    public long junkThreshold;

    private long availableMemory;

    public IconLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // Icons and labels

    public Drawable getAppIcon(String packageName) {
        return DensityUtil.getAppIcon(context, packageName);
    }

    /** The icon of an installed package as a bitmap, null when it is not installed. */
    public static Bitmap getAppIcon(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            int size = Math.max(1, icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DensityUtil.dpToPx(context, 48));
            return AppIconLoader2.drawableToBitmap(icon, size, size);
        } catch (Exception e) {
            return null;
        }
    }

    /** Puts the package's icon on the item. */
    public static void loadAppInfo(String packageName, AppItem item, PackageManager pm) {
        try {
            item.setIcon(pm.getApplicationIcon(packageName));
        } catch (Exception e) {
            item.setIcon(pm.getDefaultActivityIcon());
        }
    }

    /** Asks the system to uninstall a package. */
    public void loadIcon(Fragment fragment, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
        try {
            fragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the process cleaner from another page, e.g. the battery saver. */
    public void launchPage(String page) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Installed packages

    /** Installed packages, package name to label. */
    public Map<String, String> getInstalledAppLabels() {
        Map<String, String> labels = new HashMap<String, String>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            try {
                labels.put(info.packageName, String.valueOf(info.loadLabel(pm)));
            } catch (Exception e) {
                labels.put(info.packageName, info.packageName);
            }
        }
        return labels;
    }

    /** Fills the application's label map when it is still empty. */
    public void preload() {
        ApplicationEx app = ApplicationEx.getInstance();
        if (app != null && (app.getAppLabels() == null || app.getAppLabels().isEmpty())) {
            app.setAppLabels(getInstalledAppLabels());
        }
    }

    /** The packages the user keeps out of every clean. */
    public Set<String> getProtectedNames() {
        return new HashSet<String>(IgnoreListManager.getInstance(context).getIgnoreList());
    }

    public static boolean isPackageIgnored(Context context, String packageName) {
        return IgnoreListManager.getInstance(context).getIgnoreList().contains(packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True for a system app or a package signed like the platform. */
    public static boolean isSystemPackage(PackageManager pm, PackageInfo info) {
        if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        try {
            PackageInfo platform = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return info.signatures != null && info.signatures.length > 0
                    && platform.signatures[0].equals(info.signatures[0]);
        } catch (Exception e) {
            return false;
        }
    }

    /** The package of the home screen, "" when there is none. */
    public static String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    // Auto-start receivers

    /**
     * Finds the apps that receive the auto-start broadcasts. Each item has the package in message,
     * the label in version, the broadcasts in tags and, in attributes, the receivers per
     * broadcast; important is true while any of them is enabled.
     */
    @SuppressWarnings("unchecked")
    public void prepare() {
        PackageManager pm = context.getPackageManager();
        Map<String, AppItem> items = new HashMap<String, AppItem>();
        List<AppItem> user = new ArrayList<AppItem>();
        List<AppItem> system = new ArrayList<AppItem>();
        for (String action : AUTO_START_ACTIONS) {
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(action), PackageManager.GET_DISABLED_COMPONENTS);
            if (receivers == null) {
                continue;
            }
            for (ResolveInfo ri : receivers) {
                String pkg = ri.activityInfo.packageName;
                if (pkg.equals(context.getPackageName())) {
                    continue;
                }
                AppItem item = items.get(pkg);
                if (item == null) {
                    item = new AppItem();
                    ApplicationInfo info = ri.activityInfo.applicationInfo;
                    item.rank = 1;
                    item.message = pkg;
                    item.version = String.valueOf(info.loadLabel(pm));
                    item.path = info.sourceDir;
                    item.appType = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? AppType.FLAG_SYSTEM_APP : AppType.FLAG_NORMAL_APP;
                    item.tags = new ArrayList<String>();
                    item.attributes = new HashMap<String, List<String>>();
                    items.put(pkg, item);
                    (item.appType == AppType.FLAG_SYSTEM_APP ? system : user).add(item);
                }
                if (!item.tags.contains(action)) {
                    item.tags.add(action);
                    item.attributes.put(action, new ArrayList<String>());
                }
                item.attributes.get(action).add(pkg + "/" + ri.activityInfo.name);
                int state = pm.getComponentEnabledSetting(new ComponentName(pkg, ri.activityInfo.name));
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && ri.activityInfo.enabled) {
                    item.important = true;
                }
            }
        }
        autoStartApps = new List[] { user, system };
    }

    /** The auto-start apps of a type: 0 user apps, 1 system apps. */
    public List<AppItem> getApps(int type) {
        if (autoStartApps == null) {
            prepare();
        }
        return type >= 0 && type < autoStartApps.length ? autoStartApps[type] : null;
    }

    /**
     * Turns the auto-start of each app over: its receivers are disabled while it is enabled and
     * enabled again otherwise. Needs root; false at the first failure.
     */
    public boolean scanApps(StringCallback callback, List<AppItem> apps) {
        for (AppItem app : apps) {
            if (app.attributes == null) {
                continue;
            }
            boolean disable = app.important;
            for (String action : app.attributes.keySet()) {
                if (!killProcesses(callback, app.attributes.get(action), action, disable)) {
                    return false;
                }
            }
            app.important = !disable;
        }
        return true;
    }

    /**
     * Disables (disable true) or enables the given receivers ("package/class") of one broadcast
     * with root, reporting each one to the callback. False when a command fails.
     */
    public boolean killProcesses(StringCallback callback, List<String> receivers, String action, boolean disable) {
        if (receivers == null) {
            return true;
        }
        for (String receiver : receivers) {
            CommandResult result = ShellUtils.execCommand("pm " + (disable ? "disable " : "enable ") + receiver, true);
            if (result.exitCode != 0) {
                return false;
            }
            if (callback != null) {
                callback.onResult(receiver);
            }
        }
        markAutoStart(receivers, !disable);
        return true;
    }

    private static void markAutoStart(List<String> receivers, boolean enabled) {
        if (autoStartApps == null || receivers.isEmpty()) {
            return;
        }
        String pkg = receivers.get(0).split("/")[0];
        for (List<AppItem> list : autoStartApps) {
            for (AppItem item : list) {
                if (item.message.equals(pkg)) {
                    item.important = enabled;
                }
            }
        }
    }

    // Processes

    public boolean isProcessRunning(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName) || process.processName.startsWith(packageName + ":")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isServiceRunning(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRunning(String packageName) {
        return isProcessRunning(packageName) || isServiceRunning(packageName);
    }

    /** True for a package that is never stopped. */
    public boolean isProtected(String packageName) {
        return AppLists.getProtectedPackages().contains(packageName) || getProtectedNames().contains(packageName);
    }

    // Usage statistics

    /** Size in bytes per installed package: its APK file's length, as the Uninstall tab sizes apps. */
    public Map<String, Long> getAppSizes() {
        Map<String, Long> sizes = new HashMap<String, Long>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            File file = new File(info.applicationInfo.sourceDir);
            if (file.exists() && !file.isDirectory()) {
                sizes.put(info.packageName, file.length());
            }
        }
        return sizes;
    }

    /** Last use per package from the usage statistics of the past year. */
    private Map<String, Long> getLastUsedTimes() {
        Map<String, Long> lastUsed = new HashMap<String, Long>();
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
                long now = System.currentTimeMillis();
                Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(now - 365 * DAY, now);
                if (stats != null) {
                    for (Map.Entry<String, UsageStats> entry : stats.entrySet()) {
                        lastUsed.put(entry.getKey(), entry.getValue().getLastTimeUsed());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastUsed;
    }

    /** True when usage statistics can be read (API 21 and up, with usage access). */
    public boolean isUsageSupported() {
        return !getLastUsedTimes().isEmpty();
    }

    /** When a package was last used, 0 when unknown. */
    public long getLastUsedTime(String packageName) {
        Long time = getLastUsedTimes().get(packageName);
        return time == null ? 0L : time;
    }

    /** The number of user apps not used for a week. */
    public int countRarelyUsedApps() {
        Map<String, Long> lastUsed = getLastUsedTimes();
        if (lastUsed.isEmpty()) {
            return 0;
        }
        long now = System.currentTimeMillis();
        int count = 0;
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.packageName.equals(context.getPackageName())
                    || now - info.firstInstallTime < 7 * DAY) {
                continue;
            }
            Long time = lastUsed.get(info.packageName);
            if (time == null || now - time > 7 * DAY) {
                count++;
            }
        }
        return count;
    }

    // Restart records of background services: process name to an item holding the pid in score,
    // the restart count in level and the label in version.

    private SharedPreferences restartPrefs() {
        return context.getSharedPreferences("restart_records", Context.MODE_PRIVATE);
    }

    public Map<String, AppItem> getRestartRecords() {
        Map<String, AppItem> records = new HashMap<String, AppItem>();
        try {
            JSONArray array = new JSONArray(restartPrefs().getString("records", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AppItem item = new AppItem();
                item.message = object.getString("process");
                item.score = object.getInt("pid");
                item.level = object.getInt("count");
                item.version = object.optString("label");
                records.put(item.message, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public void saveRestartRecords(ArrayList<AppItem> items) {
        Map<String, AppItem> records = getRestartRecords();
        for (AppItem item : items) {
            records.put(item.message, item);
        }
        writeRestartRecords(records);
    }

    public void removeRestartRecord(String processName) {
        Map<String, AppItem> records = getRestartRecords();
        records.remove(processName);
        writeRestartRecords(records);
    }

    public void clearRestartRecords() {
        restartPrefs().edit().remove("records").apply();
    }

    private void writeRestartRecords(Map<String, AppItem> records) {
        JSONArray array = new JSONArray();
        try {
            for (AppItem item : records.values()) {
                JSONObject object = new JSONObject();
                object.put("process", item.message);
                object.put("pid", item.score);
                object.put("count", item.level);
                object.put("label", item.version == null ? "" : item.version);
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        restartPrefs().edit().putString("records", array.toString()).apply();
    }

    /** The most often restarted service with at least threshold restarts, null when none. */
    public AppItem findRestartedApp(int threshold) {
        AppItem found = null;
        for (AppItem item : getRestartRecords().values()) {
            if (item.level >= threshold && (found == null || item.level > found.level)) {
                found = item;
            }
        }
        return found;
    }

    /** A random number from min to max, both included. */
    public int randomBetween(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }

    // Root

    public boolean hasRoot() {
        for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" }) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Runs su once, so that the user is asked to grant root. */
    public void requestRoot() {
        ShellUtils.execCommand("id", true);
    }

    // Storage

    /** The roots of the mounted storage volumes, the primary one first. */
    public List<String> getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        String primary = Environment.getExternalStorageDirectory().getPath();
        paths.add(primary);
        Object[] volumes = new StorageVolumeLister(context).getVolumes();
        if (volumes != null) {
            for (Object volume : volumes) {
                String path = StorageUtils.getVolumePath(volume);
                if (path != null && path.length() > 0 && !paths.contains(path) && new File(path).canRead()) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /** A path without the storage root it lies under, e.g. "/DCIM/a.jpg". */
    public String toRelativePath(List<String> roots, String path) {
        if (roots != null && path != null) {
            for (String root : roots) {
                if (path.startsWith(root)) {
                    return path.substring(root.length());
                }
            }
        }
        return path;
    }

    /**
     * Copies the APK of an installed package to the backup folder. Returns the copy's path, or
     * the error text ("Not enough space" when it does not fit).
     */
    public String getPackageBackupPath(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            File source = new File(info.sourceDir);
            File dir = new File(AppLists.onetapBackupDir);
            dir.mkdirs();
            if (new StatFs(dir.getPath()).getAvailableBytes() < source.length()) {
                return "Not enough space";
            }
            File target = new File(dir, packageName + ".apk");
            if (!FileUtils.copyFile(source, target)) {
                return "Copy failed";
            }
            return target.getPath();
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    public void removeFile(String path) {
        new File(path).delete();
    }

    private static long[] statFs(String path) {
        try {
            StatFs stat = new StatFs(path);
            return new long[] { stat.getTotalBytes(), stat.getAvailableBytes() };
        } catch (Exception e) {
            return new long[] { 0L, 0L };
        }
    }

    private static boolean primaryMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Primary storage into total, available and used. */
    public void load() {
        long[] stat = statFs(Environment.getExternalStorageDirectory().getPath());
        total = stat[0];
        available = stat[1];
        used = total - available;
    }

    /** Primary shared storage into totalStorage and availableStorage. */
    public void refreshStorage() {
        long[] stat = primaryMounted() ? statFs(Environment.getExternalStorageDirectory().getPath()) : new long[] { 0L, 0L };
        totalStorage = stat[0];
        availableStorage = stat[1];
    }

    /** Internal storage into totalSize and usedSize. */
    public void loadInternal() {
        long[] stat = statFs(Environment.getDataDirectory().getPath());
        totalSize = stat[0];
        usedSize = stat[0] - stat[1];
    }

    /** The first removable volume (the SD card) into totalSize and usedSize. */
    public void loadExternal() {
        List<String> paths = getStoragePaths();
        long[] stat = paths.size() > 1 ? statFs(paths.get(1)) : statFs(paths.get(0));
        totalSize = stat[0];
        usedSize = stat[0] - stat[1];
    }

    /** Every figure at once. */
    public void refresh() {
        load();
        refreshStorage();
        long[] stat = statFs(Environment.getDataDirectory().getPath());
        totalMemory = stat[0];
        availableMemory = stat[1];
        totalSize = total;
        usedSize = used;
    }

    /** Free internal storage. */
    public long availableMemory() {
        refresh();
        return availableMemory;
    }

    /** Free primary storage. */
    public long availableStorage() {
        refreshStorage();
        return availableStorage;
    }

    public String totalMemoryText() {
        refresh();
        return formatSize(totalMemory);
    }

    /** "Unknown" when the primary storage is not mounted. */
    public String totalStorageText() {
        refreshStorage();
        return totalStorage == 0L ? "Unknown" : formatSize(totalStorage);
    }

    public String formatSize(long size) {
        return FileSizeFormatter.formatSizeWithUnit(size);
    }

    // Clean statistics

    private SharedPreferences prefs() {
        return ApplicationEx.getPrefs(context);
    }

    /** Adds to today's cleaned bytes. */
    public void addCleanedSize(long size) {
        String key = "cleaned_size_" + DensityUtil.getDateString();
        prefs().edit().putLong(key, prefs().getLong(key, 0L) + size).apply();
    }

    /** Adds to the cleaned bytes of all time. */
    public void addTotalCleanedSize(long size) {
        prefs().edit().putLong("total_cleaned_size", prefs().getLong("total_cleaned_size", 0L) + size).apply();
    }

    /** Keeps the size and time of the last junk clean. */
    public void recordCleanSize(long size) {
        prefs().edit().putLong("last_clean_size", size).putLong("last_clean_time", System.currentTimeMillis()).apply();
    }

    /** Sets junkThreshold to the free primary storage: more junk than that is not believable. */
    public void updateThreshold() {
        refreshStorage();
        junkThreshold = availableStorage;
    }
}
