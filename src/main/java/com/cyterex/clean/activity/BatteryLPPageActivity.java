/*
 * Shows the battery charge level as battery broadcasts arrive and, after a spinning loading view,
 * a list of running non-system apps ordered by memory. onCreate registers the battery receiver,
 * wires the views and starts a worker thread. That thread runs refreshList, which collects, sorts
 * and builds the adapter, and then sends message 1 to a main-thread Handler. The Handler attaches
 * the adapter and swaps the loading view for the result views. processes, topProcess and adapter
 * are written on the worker and read by the Handler, so the send must come after refreshList.
 */
package com.cyterex.clean.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.BatteryAppListAdapter;
import com.cyterex.clean.model.bean.LogEntry;
import com.cyterex.clean.view.BatteryChargeProgressBar;
import com.cyterex.clean.view.ListViewForScrollView;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BatteryLPPageActivity extends BaseActivity
{

    private Button button;
    private BatteryAppListAdapter adapter;
    private BatteryChargeProgressBar batteryProgressBar;
    private TextView savingText;
    private TextView batteryPercentText;
    private View loadingView;
    private View resultView;
    private View optimizeView;
    private View cleanView;
    private TextView countText;
    private ListViewForScrollView listView;
    /**
     * Filled by collectRunningApps. Each LogEntry holds a package name in message and that
     * process's memory from MemoryUtil in timestamp.
     */
    private List<LogEntry> processes;

    private Handler handler;
    private IconLoader statistics;
    /**
     * The first system process met during collection, used as the only list entry when no other
     * app qualifies. Nothing in this class resets it once it is set.
     */
    private LogEntry topProcess;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this runs right after registration with the
     * current level and again on every change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
            {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Normalises the level to a percentage: level 45 of scale 100 gives 45, and level
                // 90 of scale 200 also gives 45. Missing extras default to 100/100, which gives
                // 100.
                int realLevel = level * 100 / scale;
                batteryPercentText.setText(String.valueOf(realLevel));
                batteryProgressBar.setProgress(realLevel);
                // The saving figure is a fifth of the level, floored by the int cast: 45 gives 9,
                // while 4 gives 0, which the check below raises to 1.
                int saving = (int) (realLevel * 0.2);
                if (saving <= 1)
                {
                    saving = 1;
                }
                savingText.setText(Html.fromHtml(getString(R.string.i9, String.valueOf(saving) + "%")));
            }
        }
    };

    private List<LogEntry> collectRunningApps()
    {
        // Each call replaces the field with a fresh list, so the sort and the Handler both work on
        // the result of this pass.
        processes = new ArrayList<LogEntry>();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null)
        {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();

            PackageManager packageManager = getPackageManager();
            // Package names already added, so the services pass can skip duplicates.
            List<String> list = new ArrayList<String>();
            if (runningAppProcesses != null)
            {
                for (int i = 0; i < runningAppProcesses.size(); i++)
                {
                    try
                    {
                        LogEntry entry = new LogEntry();
                        int pid = runningAppProcesses.get(i).pid;
                        long mem = MemoryUtil.getProcessMemory(this, pid);
                        String packageName = runningAppProcesses.get(i).processName;
                        // When a process name isn't an installed package name, getPackageInfo
                        // throws and the empty catch skips just that process.
                        PackageInfo packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                        // System packages never enter the list. Only the first one met is
                        // remembered as topProcess, with its own memory lookup.
                        if (IconLoader.isSystemPackage(packageManager, packInfo))
                        {
                            if (topProcess == null)
                            {
                                topProcess = new LogEntry();
                                long topProcessMem = MemoryUtil.getProcessMemory(this, pid);
                                topProcess.timestamp = topProcessMem;
                                topProcess.message = runningAppProcesses.get(i).processName;
                            }
                            continue;
                        }
                        // Package names containing "onetap" in any letter case are kept out of
                        // both the list and the duplicate set.
                        if (!packageName.toLowerCase().contains("onetap"))
                        {
                            entry.message = packageName;
                            entry.timestamp = mem;
                            processes.add(entry);
                            list.add(packageName);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }

            // A second pass adds non-system packages that have running services but were not added
            // above, using the memory of the service's pid.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null)
            {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices)
                {
                    LogEntry entry = new LogEntry();
                    int pid = runningServiceInfo.pid;
                    String packageName = runningServiceInfo.service.getPackageName();
                    try
                    {
                        if (!IconLoader.isSystemPackage(packageManager, packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)))
                        {
                            if (!packageName.toLowerCase().contains("onetap") && !list.contains(packageName))
                            {
                                entry.message = packageName;
                                entry.timestamp = MemoryUtil.getProcessMemory(this, pid);
                                list.add(packageName);
                                processes.add(entry);
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }

                }
            }
        }

        return processes;
    }

    private List<LogEntry> sortProcesses()
    {
        // Only lists of three or more entries are sorted; lists of one or two keep the order they
        // were collected in.
        if (processes != null && processes.size() > 2)
        {
            try
            {
                Collections.sort(processes, new Comparator<LogEntry>()
                {

                    @Override
                    public int compare(LogEntry logEntry1, LogEntry logEntry2)
                    {
                        if (logEntry1 != null)
                        {
                            if (logEntry2 != null)
                            {
                                // Orders entries by timestamp, which holds memory, from high to
                                // low: the larger entry returns -1 and comes first. Ties and nulls
                                // return 1, and if the sort throws, the catch leaves the list in
                                // whatever order it has.
                                if ((logEntry1.timestamp - logEntry2.timestamp) > 0)
                                {
                                    return -1;
                                }
                            }
                        }
                        return 1;
                    }
                });
            }
            catch (Exception e)
            {

            }
        }
        return processes;
    }

    private void refreshList()
    {
        collectRunningApps();
        List<LogEntry> newProcesses = sortProcesses();
        // newProcesses is the same object as processes, so adding topProcess here also makes the
        // Handler's count read 1 instead of 0.
        if (newProcesses.size() == 0 && topProcess != null)
        {
            newProcesses.add(topProcess);
        }
        // The list view is set in the handler, on the main thread.
        adapter = new BatteryAppListAdapter(this, newProcesses);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the activity, so the first sticky delivery fills the level views before
        // the app list is ready.
        registerReceiver(batteryReceiver, batteryFilter);

        // All three action clicks below call launchPage on this object with the key "battery_lp".
        statistics = new IconLoader(this);

        listView = (ListViewForScrollView) findViewById(R.id.ec);
        batteryProgressBar = (BatteryChargeProgressBar) findViewById(R.id.e8);
        batteryProgressBar.setBatteryColor(Color.rgb(135, 200, 55));
        savingText = (TextView) findViewById(R.id.eh);
        batteryPercentText = (TextView) findViewById(R.id.e_);
        loadingView = findViewById(R.id.e5);
        resultView = findViewById(R.id.e7);
        optimizeView = findViewById(R.id.ea);
        optimizeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (BatteryLPPageActivity.this.statistics != null)
                {
                    BatteryLPPageActivity.this.statistics.launchPage("battery_lp");
                }
            }
        });
        cleanView = findViewById(R.id.ed);
        cleanView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (BatteryLPPageActivity.this.statistics != null)
                {
                    BatteryLPPageActivity.this.statistics.launchPage("battery_lp");
                }
            }
        });
        button = (Button) findViewById(R.id.e6);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (BatteryLPPageActivity.this.statistics != null)
                {
                    BatteryLPPageActivity.this.statistics.launchPage("battery_lp");
                }
            }
        });
        countText = (TextView) findViewById(R.id.eb);

        findViewById(R.id.e2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BatteryLPPageActivity.this.finish();

            }
        });

        ((ImageView) findViewById(R.id.e3)).setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE));

        // Turns the loading view through one full rotation per cycle and repeats endlessly. The
        // Handler later hides the view but does not cancel the animator.
        ObjectAnimator oba = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 359.0f);
        // 设置duration为1s
        oba.setDuration(1000);
        oba.setRepeatCount(ObjectAnimator.INFINITE);
        oba.start();
        // Created on the main thread with no Looper argument, so handleMessage runs on the main
        // looper, where changing views is allowed.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Message 1 is the only one sent, right after refreshList has built adapter.
                    // It shows the optimise and result views and hides the loading view, the clean
                    // view and the button.
                    case 1:
                        listView.setAdapter(adapter);
                        // The count comes from the processes field, which includes topProcess when
                        // it was added as the fallback.
                        countText.setText(BatteryLPPageActivity.this.processes.size() + " " + getResources().getString(R.string.cm));
                        loadingView.setVisibility(View.GONE);
                        optimizeView.setVisibility(View.VISIBLE);
                        resultView.setVisibility(View.VISIBLE);
                        cleanView.setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Collection calls ActivityManager and PackageManager for every process, so it runs off
        // the main thread. Views are only touched after the Handler gets the message.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                refreshList();
                handler.sendEmptyMessage(1);
            }
        }).start();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // batteryReceiver is assigned when the object is built and never reassigned, so this check
        // always passes.
        if (batteryReceiver != null)
        {
            getBaseContext().unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Logs one count event per resume, named after this class's simple name.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }
}
