/*
 * Measures network traffic once per second while the screen is resumed. A Runnable posted on the
 * main-thread handler calls sample, which diffs TrafficStats counters against the values kept from
 * the previous call. The device totals feed the download and upload labels, and per-app diffs for
 * the apps found in onCreate fill items for NetSpeedAdapter. The protect switch stores its
 * setting, may send the user to the usage-access settings, and posts a LockStatusEvent. Back
 * returns to MainActivity when the screen was opened with fromWarning 1.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.bean.AppCacheInfo;
import com.cyterex.clean.model.event.LockStatusEvent;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.ProcessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Network speed: the live download and upload speed, the apps using the most traffic (their
 * per-second uid traffic as cacheSize / externalSize, shown by NetSpeedAdapter), the
 * network-protect switch and the way to its history.
 */
public class NetSpeedActivity extends BaseActivity {

    /** Rows for NetSpeedAdapter, fastest download first. */
    List<AppCacheInfo> items = new ArrayList<AppCacheInfo>();

    private NetSpeedAdapter adapter;
    private final Handler handler = new Handler();
    /**
     * Maps a uid to its last {rx, tx} byte counts. There is one entry per uid, overwritten on
     * every sample.
     */
    private final Map<Integer, long[]> lastUidBytes = new HashMap<Integer, long[]>();
    private List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    /**
     * -1 means there is no baseline yet, so the first sample only records the counters.
     */
    private long lastRx = -1;
    private long lastTx = -1;
    private int fromWarning;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            // Reposts itself after 1000 ms, so each sample covers about one second and the diff
            // reads as bytes per second. onPause removes it to stop the loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_speed);

        fromWarning = getIntent().getIntExtra("fromWarning", 0);
        if (getIntent().getBooleanExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", false)) {
            Analytics.getInstance().logButtonClick("StatusBar-NetSpeed");
        }

        AQuery query = new AQuery(this);
        query.id(R.id.cn).text(R.string.net_speed_title);
        query.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(-1)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        query.id(R.id.net_protect_history).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NetSpeedActivity.this, NetworkProtectHistoryActivity.class));
            }
        });

        CompoundButton protect = (CompoundButton) findViewById(R.id.net_protect_switch);
        protect.setChecked(ProcessUtils.isNetworkSpeedProtectEnabled(this));
        protect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The setting is saved before the usage-access check, so it stays on even if the
                // user backs out of the settings page.
                ProcessUtils.setNetworkSpeedProtect(NetSpeedActivity.this, checked);
                // Protection watches other apps only with usage access.
                if (checked && DeviceUtils.isUsageAccessDenied(NetSpeedActivity.this)
                        && DeviceUtils.hasUsageAccessSettings(NetSpeedActivity.this)) {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
                EventBus.getDefault().post(new LockStatusEvent());
            }
        });

        PackageManager pm = getPackageManager();
        // Only apps granted INTERNET are sampled. The list is built once here, so apps installed
        // while the screen is open are not shown.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (pm.checkPermission(android.Manifest.permission.INTERNET, info.packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                apps.add(info);
            }
        }
        adapter = new NetSpeedAdapter(this);
        ((ListView) findViewById(R.id.net_speed_list)).setAdapter(adapter);
    }

    /**
     * Takes one sample: the device's speed since the last one, and each app's.
     */
    void sample() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        // For example, totals of 10,000 then 12,048 bytes show 2,048 bytes per second. A counter
        // that drops, as after a reset, is clamped to 0.
        if (lastRx >= 0) {
            ((TextView) findViewById(R.id.net_speed_down)).setText(FileSizeFormatter.formatSizeFixed(Math.max(0, rx - lastRx)) + "/s");
            ((TextView) findViewById(R.id.net_speed_up)).setText(FileSizeFormatter.formatSizeFixed(Math.max(0, tx - lastTx)) + "/s");
        }
        lastRx = rx;
        lastTx = tx;

        PackageManager pm = getPackageManager();
        List<AppCacheInfo> rows = new ArrayList<AppCacheInfo>();
        for (ApplicationInfo info : apps) {
            // Negative counter values, such as TrafficStats.UNSUPPORTED, are clamped to 0.
            long uidRx = Math.max(0, TrafficStats.getUidRxBytes(info.uid));
            long uidTx = Math.max(0, TrafficStats.getUidTxBytes(info.uid));
            // put returns the previous pair and stores the new one in one step, so a uid seen for
            // the first time only gets a baseline and is skipped this round. When several apps
            // share a uid, the later ones find the pair just stored this round, see no change and
            // are skipped.
            long[] last = lastUidBytes.put(info.uid, new long[]{uidRx, uidTx});
            // Apps with no traffic since the last sample are left out.
            if (last == null || uidRx - last[0] + uidTx - last[1] <= 0) {
                continue;
            }
            AppCacheInfo row = new AppCacheInfo();
            row.setPackageName(info.packageName);
            row.setName(String.valueOf(info.loadLabel(pm)));
            row.setIcon(info.loadIcon(pm));
            row.setCacheSize(uidRx - last[0]);
            row.setExternalSize(uidTx - last[1]);
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<AppCacheInfo>() {
            @Override
            public int compare(AppCacheInfo a, AppCacheInfo b) {
                // Sorts by total received plus sent bytes, largest first. Comparing b before a
                // gives the descending order.
                return Long.compare(b.getCacheSize() + b.getExternalSize(), a.getCacheSize() + a.getExternalSize());
            }
        });
        items.clear();
        items.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(sampler);
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(sampler);
    }

    @Override
    public void onBackPressed() {
        // Only the value 1 leads home. Other fromWarning values just finish, unlike
        // CleanResultActivity, which accepts any nonzero value.
        if (fromWarning == 1) {
            Intent home = new Intent(this, MainActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }
        finish();
    }
}
