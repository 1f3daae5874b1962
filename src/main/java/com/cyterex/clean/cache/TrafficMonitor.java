/*
 * Watches device-wide network traffic and, after a large enough burst, looks for running packages
 * whose per-uid traffic grew sharply across two checks. It records each such package in a database
 * table, kills it when hasUsageState is false, and posts the first one's label on the EventBus.
 * Results depend on earlier checkAndNotify calls on the same instance, since lastTotalBytes and
 * previousApps carry totals and candidates from one call to the next. notifyBlocked limits a toast
 * to one per 30 minutes. The static helpers read /proc files: parseTrafficStats turns xt_qtaguid
 * rows into TrafficStatsInfo, isTrafficSupported caches whether those rows are usable, and
 * getTxBytes/getRxBytes read per-uid TCP counters.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.bean.DirectoryStat;
import com.cyterex.clean.model.bean.TimeRange;
import com.cyterex.clean.model.event.NameRecord;
import com.cyterex.clean.quietnotifications.database.NetworkProtectDao;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ProcessUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficMonitor
{
    /**
     * Sum of total tx and rx bytes from the previous checkAndNotify. It starts at 0, so the first
     * call's delta is the whole count TrafficStats reports.
     */
    private long lastTotalBytes;
    /**
     * Lazily created singleton. It is volatile so the double-checked lock in getInstance publishes
     * a fully built object.
     */
    private volatile static TrafficMonitor instance = null;
    private Context context;
    /**
     * Candidates carried between calls: packages whose cumulative uid traffic passed the threshold
     * last time. Their size is compared with this call's, and their depth counts large increases.
     */
    private List<DirectoryStat> previousApps = new ArrayList();

    /**
     * Substrings of interface names whose rows parseTrafficStats drops. Matching uses contains, so
     * "p2p0" is dropped while "wlan0" is kept.
     */
    public static final List<String> ignoredInterfaces = Arrays.asList(new String[] {"lo", "p2p",
            "bluetooth", "tun"});

    private TrafficMonitor(Context context)
    {
        this.context = context;
    }

    /**
     * The Context passed on the first call is kept for the life of the singleton; contexts passed
     * later are ignored.
     */
    public static TrafficMonitor getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (TrafficMonitor.class)
            {
                if (instance == null)
                    instance = new TrafficMonitor(context);
            }
        }

        return instance;
    }

    /**
     * Measures the change in total traffic, filters the running processes, then compares each
     * package's uid traffic with the previous call's to choose which to block.
     */
    public void checkAndNotify()
    {
        if (!DeviceUtils.isNetworkAvailable(this.context.getApplicationContext())) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return;

        final int activeNetworkType = connectivityManager.getActiveNetworkInfo().getType();

        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (telephonyManager == null) return;

        final int subtype = telephonyManager.getNetworkType();
        // The result picks the threshold used throughout: 800 KiB (819,200 bytes) when
        // isAllowedType is true, 200 KiB (204,800 bytes) otherwise.
        boolean isWiFi = ProcessUtils.isAllowedType(activeNetworkType, subtype);

        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long totalRxBytes = TrafficStats.getTotalRxBytes();

        // lastTotalBytes is updated before the threshold check, so a quiet interval resets the
        // baseline instead of adding up over several calls.
        long txRxDelta = totalTxBytes + totalRxBytes - this.lastTotalBytes;
        this.lastTotalBytes = totalTxBytes + totalRxBytes;

        long ignore = isWiFi ? 1024 * 800 : 1024 * 200;
        // Example: on the 200 KiB path, a delta of 150,000 bytes is under 204,800, so the method
        // returns and previousApps is untouched.
        if (txRxDelta < ignore) return;
        List<DirectoryStat> apps;
        if ((apps = ProcessUtils.getRunningProcesses(true)) == null || apps.size() == 0) return;

        // True only on Lollipop or later when isUsageAccessGranted returns false. In that case the
        // foreground app is kept in the list and killProcess is not called.
        boolean hasUsageState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils
                .isUsageAccessGranted(this.context);
        String focusedApp = MemoryUtil.getForegroundPackage(this.context);

        // Packages from both lists are skipped; addAll adds the ignored packages into the set that
        // getProtectedPackages returned.
        Set<String> whiteLists = FlashlightController.getProtectedPackages(this.context);
        whiteLists.addAll(FlashlightController.getIgnoredPackages(this.context));
        
        // Entries are removed through the iterator so the list can be changed while it is
        // traversed.
        Iterator<DirectoryStat> appIterator = apps.iterator();
        while (appIterator.hasNext())
        {
            DirectoryStat directoryStat = appIterator.next();
            if(whiteLists.contains(directoryStat.path))
            {
                appIterator.remove();
                continue;
            }
            if (!hasUsageState && directoryStat.path.equals(focusedApp))
            {
                appIterator.remove();
                continue;
            }
        }

        PackageManager packageManager = this.context.getPackageManager();
        if(packageManager != null)
        {
            // Overwrites each remaining entry's size with the uid's cumulative rx plus tx bytes. A
            // package whose lookup throws keeps the size it already had.
            for (DirectoryStat app : apps)
            {
                try
                {
                    PackageInfo packageInfo = packageManager.getPackageInfo(app.path, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    app.size = TrafficStats.getUidRxBytes(applicationInfo.uid) + TrafficStats
                            .getUidTxBytes(applicationInfo.uid);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            List<BlockedApp> blockedApps = new ArrayList();

            // currentAppsIterator is created anew for every outer pass, so each previous app is
            // compared with all remaining current entries.
            Iterator<DirectoryStat> previousAppsIterator = this.previousApps.iterator();

            // Each previous candidate is matched to a current entry by path. On most matches both
            // entries are removed, so the current one is not re-added below. Previous candidates
            // with no match are dropped.
            while (previousAppsIterator.hasNext())
            {
                DirectoryStat previousApp = previousAppsIterator.next();
                Iterator<DirectoryStat> currentAppsIterator = apps.iterator();
                boolean find = false;
                while (currentAppsIterator.hasNext())
                {
                    DirectoryStat currentApp = currentAppsIterator.next();
                    if (previousApp.path.equals(currentApp.path))
                    {
                        find = true;
                        // This is the growth in cumulative uid bytes since the previous call, not
                        // an average.
                        long averageBytes = currentApp.size - previousApp.size;
                        if ((isWiFi && averageBytes > 1024 * 800) || (!isWiFi && averageBytes > 1024 *
                                200))
                        {
                            // Example: previous size 1,000,000 and current 1,900,000 give 900,000,
                            // which is over 819,200 on the 800 KiB path. If depth then reaches 2,
                            // the package is blocked with averageBytes 112,500.
                            previousApp.depth++;
                            if (previousApp.depth >= 2)
                            {
                                if (!isBlocked(blockedApps, previousApp.path))
                                {
                                    BlockedApp blockedApp = new BlockedApp();
                                    blockedApp.packageName = previousApp.path;
                                    blockedApp.averageBytes = averageBytes / 8;

                                    blockedApps.add(blockedApp);
                                }
                                currentAppsIterator.remove();
                                previousAppsIterator.remove();
                                break;
                            } else
                            {
                                // Below depth 2 the scan moves on without removing either entry.
                                // The previous candidate survives with its raised depth, and the
                                // current entry may also be appended to previousApps below.
                                continue;
                            }

                        }
                        // Growth under the threshold drops both entries, so the package must
                        // become a candidate again from scratch.
                        currentAppsIterator.remove();
                        previousAppsIterator.remove();
                        break;
                    }
                }

                if (!find) previousAppsIterator.remove();

            }

            // Entries still in apps become candidates for the next call when their cumulative
            // traffic exceeds the same threshold.
            for (DirectoryStat currentApp : apps)
            {
                if((isWiFi && currentApp.size > 1024 * 800) || (!isWiFi && currentApp.size > 1024 *
                        200))
                    this.previousApps.add(currentApp);
            }

            // Blocks are recorded, killed and announced only when this table's database is
            // present.
            final NetworkProtectDao dao = (NetworkProtectDao) TableRegistry.getInstance().getTable(3);
            if (dao.getDatabase() != null)
            {
                long now = new Date().getTime();
                for (BlockedApp blocked : blockedApps)
                {
                    String packageName = blocked.packageName;
                    if (!TextUtils.isEmpty(packageName))
                    {
                        TimeRange timeRange = dao.findByPname(packageName);
                        if (timeRange != null)
                        {
                            long averageBytes = timeRange.getStartTime();
                        }
                        
                        // The kill depends on the same hasUsageState flag that decided whether the
                        // foreground app was filtered out above.
                        if(!hasUsageState)
                            ProcessUtils.killProcess(this.context, packageName);
                        
                        // A new row starts the block count at 1. An existing row gets count+1, the
                        // new averageBytes as start time and now as end time, and is replaced by a
                        // delete followed by an insert.
                        if (timeRange == null)
                        {
                            timeRange = new TimeRange(packageName, 1, blocked.averageBytes, now);
                            dao.insertItem(timeRange);
                        } else
                        {
                            timeRange.setDuration((long) timeRange.getDuration() + 1);
                            timeRange.setStartTime(Long.valueOf(blocked.averageBytes == 0 ? 0 : blocked
                                    .averageBytes));
                            timeRange.setEndTime(Long.valueOf(now));
                            dao.deleteItem(timeRange);
                            dao.insertItem(timeRange);
                        }
                        // Set for every recorded block, whatever the notification preference.
                        ApplicationEx.getPrefs().edit().putBoolean("isShowNetDot", true).apply();
                    }
                }

                // Only the first blocked package is announced, and only when the notification
                // preference (default true) is on and its app label is non-empty.
                if (blockedApps.size() > 0 && ApplicationEx.getPrefs(this.context).getBoolean("notification", true))
                {
                    String packageName = blockedApps.get(0).packageName;
                    if (!TextUtils.isEmpty(packageName))
                    {
                        final String label = DensityUtil.getAppName(this.context, packageName);
                        if (!TextUtils.isEmpty(label))
                        {
                            EventBus.getDefault().post(new NameRecord(label));
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-call result of checkAndNotify: the package to block and its byte growth divided by 8.
     */
    private class BlockedApp
    {
        public String packageName;
        public long averageBytes;
    }

    /**
     * Linear search by package name, so a package is added to blockedApps at most once per call.
     */
    private boolean isBlocked(List<BlockedApp> blockedApps, String packageName)
    {
        for (BlockedApp blockedApp : blockedApps)
        {
            if (blockedApp.packageName != null && blockedApp.packageName.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * Shows a toast naming the package, only below Lollipop or when usage access is granted, and
     * at most once per 30 minutes (1,800,000 ms).
     */
    public void notifyBlocked(String packageName)
    {
        if (!TextUtils.isEmpty(packageName) && (Build.VERSION.SDK_INT < Build.VERSION_CODES
                .LOLLIPOP || DeviceUtils.isUsageAccessGranted(this.context)))
        {
            try
            {
                long last = ApplicationEx.getPrefs().getLong("last_block_notification", 0);
                long now = new Date().getTime();
                if (last == 0 || now - last > 1000 * 60 * 30)
                {
                    // The timestamp is saved before the toast is built, so an exception while
                    // formatting or showing still starts a new 30-minute window.
                    ApplicationEx.getPrefs().edit().putLong("last_block_notification", new Date()
                            .getTime()).apply();

                    String content = this.context.getString(R.string.tc);
                    content = String.format(content, packageName);

                    Toast.makeText(this.context, content, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the whole file in 4 KiB chunks. Any exception yields an empty array, because byteArray
     * is replaced only after a complete read.
     */
    public static byte[] readFileBytes(String fileName)
    {
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] byteArray = new byte[0];
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream(4096);
            FileInputStream inputStream = new FileInputStream(fileName);
            byte[] buffer = new byte[4096];
            int n;
            for (;(n = inputStream.read(buffer)) != -1;)
            {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            inputStream.close();
            byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Each line is matched with find, so header lines are skipped and leading text is allowed.
     * Group 1 is the index and group 2 the interface. A hex tag follows that is not captured, then
     * 18 numeric groups mapped in order to uid and counters.
     */
    public static List<TrafficStatsInfo> parseTrafficStats(String fileName)
    {
        List<TrafficStatsInfo> rowEntrys = new ArrayList<>();
        Scanner scanner = new Scanner(new String(readFileBytes(fileName)));
        String pattern = "([\\d]+) ([\\w]+) 0x[\\da-fA-F]+ ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) " +
                "([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) " +
                "([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+) ([\\d]+)";
        Pattern regex = Pattern.compile(pattern);

        while (scanner.hasNextLine())
        {
            String line = scanner.nextLine();
            Matcher rowMatcher = regex.matcher(line);
            if (rowMatcher.find())
            {
                TrafficStatsInfo rowEntry = new TrafficStatsInfo();

                rowEntry.idx = Long.parseLong(rowMatcher.group(1));
                rowEntry.iface = rowMatcher.group(2);

                // i serves only as a flag marking an ignored interface.
                Integer i = null;
                for (String ignore : ignoredInterfaces)
                    if (rowEntry.iface.contains(ignore))
                        i = 1;

                if(i == null)
                {
                    try
                    {
                        // Group 3 is the uid. If parsing fails, uid_tag_int keeps its default value.
                        rowEntry.uid_tag_int = Integer.parseInt(rowMatcher.group(3));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    } catch (Throwable e)
                    {
                        scanner.close();
                    }
                    // These parses are outside the try, so a counter too large for a long throws
                    // NumberFormatException to the caller.
                    rowEntry.cnt_set = Long.parseLong(rowMatcher.group(4));
                    rowEntry.rxBytes = Long.parseLong(rowMatcher.group(5));
                    rowEntry.rxPackets = Long.parseLong(rowMatcher.group(6));
                    rowEntry.txBytes = Long.parseLong(rowMatcher.group(7));
                    rowEntry.txPackets = Long.parseLong(rowMatcher.group(8));
                    rowEntry.rxTcpBytes = Long.parseLong(rowMatcher.group(9));
                    rowEntry.rxTcpPackets = Long.parseLong(rowMatcher.group(10));
                    rowEntry.rxUdpBytes = Long.parseLong(rowMatcher.group(11));
                    rowEntry.rxUdpPackets = Long.parseLong(rowMatcher.group(12));
                    rowEntry.rxOtherBytes = Long.parseLong(rowMatcher.group(13));
                    rowEntry.rxOtherPackets = Long.parseLong(rowMatcher.group(14));
                    rowEntry.txTcpBytes = Long.parseLong(rowMatcher.group(15));
                    rowEntry.txTcpPackets = Long.parseLong(rowMatcher.group(16));
                    rowEntry.txUdpBytes = Long.parseLong(rowMatcher.group(17));
                    rowEntry.txUdpPackets = Long.parseLong(rowMatcher.group(18));
                    rowEntry.txOtherBytes = Long.parseLong(rowMatcher.group(19));
                    rowEntry.txOtherPackets = Long.parseLong(rowMatcher.group(20));

                    rowEntrys.add(rowEntry);
                }
            }
        }
        scanner.close();

        return rowEntrys;
    }

    /**
     * Caches detection under Traffic_Support: 1 means supported, 0 not supported, and -1 unknown,
     * which makes each call run detection again.
     */
    public static boolean isTrafficSupported(Context context)
    {
        SharedPreferences sharedPreferences = ApplicationEx.getPrefs();
        int status = sharedPreferences.getInt("Traffic_Support", -1);
        if (-1 == status)
        {
            status = detectTrafficSupport(context);
            sharedPreferences.edit().putInt("Traffic_Support", status).apply();
        }
        return 1 == status;
    }

    // Supported only if every stats row belongs to uid 0 or to this app
    private static int detectTrafficSupport(Context context)
    {
        SharedPreferences sharedPreferences = ApplicationEx.getPrefs();
        // Starts from the stored value, which is -1 when called from isTrafficSupported. If the
        // file yields no rows, the loop never runs, so -1 is returned and stored and detection is
        // retried next time.
        int status = sharedPreferences.getInt("Traffic_Support", -1);

        try
        {

            // A missing package, or any exception from parsing, ends with status 0.
            int appUid = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).uid;


            for (TrafficStatsInfo rowEntry :
                 parseTrafficStats("/proc/net/xt_qtaguid/stats"))
            {
                if (rowEntry.uid_tag_int != 0 && rowEntry.uid_tag_int != appUid)
                    return 0;
                status = 1;
            }
        } catch (Exception e)
        {
            status = 0;
        }
        return status;
    }

    /**
     * When the flag is false this returns TrafficStats.getUidTxBytes. When it is true, it reads
     * the first line of /proc/uid_stat/<uid>/tcp_snd.
     */
    public static long getTxBytes(int uId, Boolean bIsSdkMoreThanHoneyComb)
    {
        String result = "0";
        if (!bIsSdkMoreThanHoneyComb)
        {
            return TrafficStats.getUidTxBytes(uId);
        } else

        {
            try
            {

                String[] list = new File("/proc/uid_stat/").list();

                // A null listing or a missing uid directory returns 0 without opening any file.
                if (list != null && Arrays.asList(list)
                        .contains(String.valueOf(uId)))
                {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(
                            "/proc/uid_stat/" + String
                            .valueOf(uId), "tcp_snd")));
                    result = bufferedReader.readLine();
                    if (result != null)
                    {
                        try
                        {
                            bufferedReader.close();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        result = "0";
                    }
                } else
                {
                    return 0;
                }
            } catch (Exception e)
            {
                result = "0";
            }
            // Long.valueOf is outside the try, so a first line that is not a decimal number throws
            // to the caller.
            return Long.valueOf(result);
        }
    }

    /**
     * Works like getTxBytes but reads tcp_rcv. Here a null directory listing throws inside the
     * try, so result stays "0".
     */
    public static long getRxBytes(int uId, Boolean bIsSdkMoreThanHoneyComb)
    {
        String result = "0";
        if (!bIsSdkMoreThanHoneyComb)
        {
            return TrafficStats.getUidRxBytes(uId);
        } else

        {
            try
            {
                if (!Arrays.asList(new File("/proc/uid_stat/").list()).contains(String.valueOf(uId)))
                {
                    return 0;
                }
                BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(new File
                        ("/proc/uid_stat/" + String.valueOf(uId)), "tcp_rcv")));
                result = bufferedReader.readLine();
                if (result != null)
                {
                    try
                    {
                        bufferedReader.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                } else
                {
                    result = "0";
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // As in getTxBytes, a non-numeric first line makes this throw.
            return Long.valueOf(result);
        }
    }
}
