/*
 * Shows the installed apps in a list that can be sorted by size, usage frequency, update time,
 * name or mobile data use, and lets the user back up or uninstall the checked ones. Scanned apps
 * arrive one at a time as AppDataHolder events after the polling thread started in onResume posts
 * ScanAppsEvent. A ScanFinishedEvent then triggers reload, which sorts, builds the frequency
 * sections and picks either the flat AppListAdapter or the sectioned CompositeAdapter. Backups run
 * over EventBus: startBatch posts the items, onEventAsync runs backupApps off the main thread, and
 * the index, byte and result events it posts drive the progress dialog on the main thread. A
 * package broadcast receiver keeps the list current as apps are installed or removed.
 */
package com.cyterex.clean.apkmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.DownloadManagerActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.Refreshable;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.adapter.AppClickListener;
import com.cyterex.clean.model.adapter.AppListAdapter;
import com.cyterex.clean.model.adapter.AppListAdapter2;
import com.cyterex.clean.model.adapter.CompositeAdapter;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.callback.ToggleListener;
import com.cyterex.clean.model.event.ScanAppsEvent;
import com.cyterex.clean.model.event.AppDataHolder;
import com.cyterex.clean.model.event.ItemRef;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.model.event.FragmentPausedEvent;
import com.cyterex.clean.model.event.IndexedItem;
import com.cyterex.clean.model.event.IntHolder;
import com.cyterex.clean.model.event.ItemBatch;
import com.cyterex.clean.model.event.ItemsWrapper;
import com.cyterex.clean.model.event.LongState;
import com.cyterex.clean.model.event.MutableAppDataHolder;
import com.cyterex.clean.model.event.PackageAddedEvent;
import com.cyterex.clean.model.event.ProgressState;
import com.cyterex.clean.model.event.StringHolder;
import com.cyterex.clean.model.event.AppListChangedEvent;
import com.cyterex.clean.model.event.UsageSettingsOpenedEvent;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.IndexedTextView;
import com.cyterex.clean.view.OnTabReselectedListener;
import com.cyterex.clean.view.TabOrderIndicator;
import com.cyterex.clean.view.dialog.AppDetailDialog;
import com.cyterex.clean.view.dialog.UninstallDialog;
import com.cyterex.clean.view.dialog.FileActionListener;
import com.cyterex.clean.view.dialog.ItemRemoveListener;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.AppLists;
import com.cyterex.util.IconLoader;
import com.cyterex.util.DrawableLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class UninstallFragment extends com.cyterex.clean.apkmanager.CategoryFragment implements ToggleListener {
    /**
     * Request code for the usage access settings screen; onActivityResult matches it and reloads
     * once access has been granted.
     */
    private final int REQUESTCODE_USAGE_SETTINGS = 1024;
    private NativeAdLoader adManager = null;
    /**
     * Set to allApps.size() by reload and reset to 0 in onResume; updateTitleCount only checks
     * whether it is zero to choose between the empty title and the count-and-size title.
     */
    int rarelyCount = 0;
    /**
     * Index of the active sort tab, with the numbering used by sortTabListener and applySort: 0
     * size, 1 frequency, 2 date, 3 name, 4 data usage. It is restored from the
     * uninstall_def_sort_size preference, or forced to 1 when the arguments carry
     * notification2fragment equal to 1.
     */
    private int sortMode = 0;
    private String[] tabTitles;
    private LinearLayout tabLayout;
    /**
     * Read from the index argument in onAttach; stays -1 when the fragment has no arguments.
     */
    protected int initialIndex = -1;
    /**
     * Apps that reload counts and the search filters; onPathOpened appends newly installed
     * packages to it, and appAdapter is built over it in initViews.
     */
    List<AppItem> allApps = new ArrayList<>();
    /**
     * Apps whose type is not FLAG_NORMAL_APP, kept out of the visible list, held once per package
     * name and handed to appContext.notifyChanged on every reload.
     */
    private List<AppItem> flaggedApps = new ArrayList<>();
    private ApplicationEx appContext = null;
    private IconLoader packageHelper = null;
    private AppListAdapter appAdapter;
    private ListView appListView;
    private CompositeAdapter groupedAdapter;
    /**
     * The three frequency buckets, refilled by sortByFrequency and shown as sections of
     * groupedAdapter; onPathDeleted drops an uninstalled app from whichever bucket holds it.
     */
    private List<AppItem> rarelyUsedApps = new ArrayList<>();
    private List<AppItem> usedLastWeekApps = new ArrayList<>();
    private List<AppItem> usedLastThreeDaysApps = new ArrayList<>();
    private View headerView;
    private View emptyView;
    private View searchHintView;
    private View searchBarView;
    private View searchInputView;
    private View sortBar;
    private EditText searchEditText;
    private TabOrderIndicator tabIndicator;
    /**
     * True until the first ScanFinishedEvent; while it is true, onResume starts the thread that
     * waits for selection mode and posts ScanAppsEvent.
     */
    private boolean firstLoad;
    /**
     * Apps last chosen for removal, either from the flat list's detail dialog or from the
     * uninstall dialog; the watcher thread in onResume polls these to see which are gone.
     */
    private List<AppItem> selectedApps = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView progressTitleText;
    private TextView progressPercentText;
    private TextView progressCountText;
    private TextView progressDetailText;
    private ButtonFlat progressCancelButton;
    /**
     * Batch progress state: totalAppCount and totalBytes are set by startBatch, doneBytes grows
     * with each LongState event, and onBatchStep resets them once a result code arrives.
     */
    private int totalAppCount;
    private long totalBytes;
    private long doneBytes;
    private int currentIndex;
    /**
     * Items of the batch in progress; showCurrentName reads labels from it and onBatchStep sets it
     * back to null when the result arrives.
     */
    private List<AppItem> pendingApps;
    private Dialog progressDialog;
    private BroadcastReceiver packageReceiver;
    private LinearLayout adContainer;
    private int themeIndex;
    /**
     * Lines of the kernel traffic stats file whose second field contains rmnet, reread on every
     * resume and used to fill each app's data usage value.
     */
    private List<String[]> trafficStats;
    private View listFooterView;
    private RelativeLayout permissionView;
    private LinearLayout enableUsageButton;
    private LinearLayout usageHintLayout;
    private TextView usageHintText;
    /**
     * Set when the receiver adds a new package, so the next onResume re-sorts the list.
     */
    boolean needsRefresh;
    /**
     * Set through onToggled; when true at the next onResume, a thread starts that watches the
     * selected apps for removal, and onResume then clears it.
     */
    private boolean backupRequested;
    private View rootView;
    /**
     * Volatile because the polling thread clears it while the main thread reads it in onResume; it
     * keeps a second poller from starting if the fragment resumes again before the first one ends.
     */
    private volatile boolean scanPolling;

    /**
     * Runs when a sort tab is chosen: each case stores the mode, sorts appAdapter's list and saves
     * the choice to uninstall_def_sort_size, which onActivityCreated reads back on the next start.
     */
    private OnTabReselectedListener sortTabListener = new OnTabReselectedListener() {

        @Override
        public void onTabReselected(int position) {

            switch (position) {
                case 0:
                    sortMode = position;
                    sortBySize();

                    ApplicationEx.getPrefs(getActivity()).edit().putInt("uninstall_def_sort_size", position).apply();
                    // The sort bar is hidden for size, date and name; the frequency and data usage
                    // cases leave its visibility as it was.
                    sortBar.setVisibility(View.GONE);
                    Analytics.getInstance().logButtonClick("Uninstall-Size");

                    break;
                case 1:
                    sortMode = position;

                    ApplicationEx.getPrefs(getActivity()).edit().putInt("uninstall_def_sort_size", position).apply();

                    sortByFrequency();
                    Analytics.getInstance().logButtonClick("Uninstall-Frequency");
                    break;

                case 2:
                    sortMode = position;

                    ApplicationEx.getPrefs(getActivity()).edit().putInt("uninstall_def_sort_size", position).apply();
                    sortByDate();
                    sortBar.setVisibility(View.GONE);

                    Analytics.getInstance().logButtonClick("Uninstall-Date");
                    break;
                case 3:
                    sortMode = position;
                    sortByName();

                    ApplicationEx.getPrefs(getActivity()).edit().putInt("uninstall_def_sort_size", position).apply();
                    sortBar.setVisibility(View.GONE);

                    Analytics.getInstance().logButtonClick("Uninstall-Name");


                    break;
                case 4:
                    sortMode = position;
                    sortByDataUsage();

                    ApplicationEx.getPrefs(getActivity()).edit().putInt("uninstall_def_sort_size", position).apply();
                    sortBar.setVisibility(View.GONE);

                    Analytics.getInstance().logButtonClick("Uninstall-DataUsage");
                    break;
            }
            // Display mode is passed to appAdapter after sorting so each row can show the value
            // the list is ordered by.
            tabIndicator.scrollToTab(position);
            appAdapter.setDisplayMode(sortMode);
            // Only the frequency tab with usage access granted and usage supported by
            // packageHelper gets the sectioned adapter; every other case, including frequency
            // without access, uses the flat list, which updateEmptyState may then hide behind the
            // permission panel.
            if (!DeviceUtils.isUsageAccessDenied(getActivity()) && packageHelper.isUsageSupported() && position == 1) {
                appListView.setAdapter(groupedAdapter);
                groupedAdapter.notifyDataSetChanged();
            } else {
                appListView.setAdapter(appAdapter);
                appAdapter.notifyDataSetChanged();
            }

            // Restyles every tab: the chosen one gets white text and the background drawable for
            // the current theme index, with unknown indexes taking the theme 0 drawable, and the
            // rest get the plain text and background colors. The cast assumes each child of the
            // tab layout is an IndexedTextView.
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                IndexedTextView tv = (IndexedTextView) tabLayout.getChildAt(i);
                if (position == i) {

                    tv.setTextColor(0xffffffff);
                    tv.setText(tabTitles[i]);
                    switch (themeIndex) {
                        case 0:
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ax));
                            break;
                        case 1:
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.at));
                            break;
                        case 2:
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.au));
                            break;
                        case 3:
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.av));
                            break;
                        case 4:
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.aw));
                            break;
                        default:
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ax));
                            break;
                    }

                } else {


                    tv.setTextColor(getResources().getColor(R.color.er));

                    tv.setBackgroundColor(getResources().getColor(R.color.ew));
                    tv.setText(tabTitles[i]);
                }
            }
            // Re-evaluated last because moving to or from the frequency tab changes whether the
            // list or the permission panel is visible.
            updateEmptyState();
        }
    };

    /**
     * Callbacks from the detail and uninstall dialogs: onClean starts a backup batch, while
     * onRemove hands each item's package name, with this fragment, to loadIcon on a fresh
     * IconLoader.
     */
    private FileActionListener appActionListener = new FileActionListener() {
        @Override
        public void onClean(List<AppItem> data) {
            startBatch(data);
        }

        @Override
        public void onRemove(List<AppItem> data) {
            IconLoader iconLoader = new IconLoader(getActivity());
            for (AppItem function : data) {
                iconLoader.loadIcon( UninstallFragment.this, function.getMessage());
            }

        }
    };

    /**
     * Registered with the activity in onAttach. When the screen was opened with the
     * fromAppUsageCheck extra, or the notify_app_extra_toserver preference is non-empty, refresh
     * starts MainActivity with FLAG_ACTIVITY_SINGLE_TOP so an instance already on top is reused.
     */
    private Refreshable activityListener = new Refreshable() {
        @Override
        public void refresh() {
            if (getActivity()
                    .getIntent()
                    .hasExtra("fromAppUsageCheck")
                    || !TextUtils.isEmpty(ApplicationEx.getPrefs(getActivity())
                    .getString("notify_app_extra_toserver", ""))) {
                Intent in = new Intent(getActivity(), MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
            }
        }
    };
    private boolean progressRunning = false;
    /**
     * Driven by packageReceiver with the broadcast's data string, which has the form
     * package:<name>.
     */
    private PathListener packageEventListener = new PathListener() {
        @Override
        public void onPathOpened(String path) {
            if (path != null) {
                // For package:com.example.app the split gives package and com.example.app, so
                // array[1] is the package name.
                String[] array = path.split(":");
                final String pkg = array[1];
                {

                    // A StringHolder carrying the new package name is posted before the item
                    // itself is built.
                    StringHolder holder = new StringHolder();
                    holder.setValue(pkg);
                    EventBus.getDefault().post(holder);
                }
                // Building the item takes PackageManager and file calls, so it runs on a worker
                // thread; on SDK levels below 16 only the StringHolder is posted.
                if (Build.VERSION.SDK_INT >= 16) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final AppItem item = new AppItem();
                            try {
                                PackageManager pm = getActivity().getPackageManager();
                                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                                item.setSummary(pkg);
                                item.setMessage(pkg);
                                // The cache-size field holds lastUpdateTime, which sortByDate
                                // orders by; the data-size field gets the APK file length, which
                                // sortBySize orders by; the version field ends up with the visible
                                // label, which sortByName and the search compare.
                                item.setCacheSize(info.lastUpdateTime);
                                item.setCacheSize(info.lastUpdateTime);
                                File file = new File(info.applicationInfo.sourceDir);
                                item.setDataSize(file.length());
                                item.setSelected(false);
                                item.setMemoryUsage(String.valueOf(info.versionCode));
                                item.setCpuTime(info.versionName);
                                IconLoader.loadAppInfo(pkg, item, pm);
                                // FLAG_SYSTEM in the application flags selects the system type,
                                // otherwise the item gets the normal type.
                                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    //is system app
                                    item.setAppType(AppType.FLAG_SYSTEM_APP);
                                } else {
                                    //is user app
                                    item.setAppType(AppType.FLAG_NORMAL_APP);
                                }
                                // loadLabel can throw, in which case the package name becomes the
                                // label so sorting and searching still have text.
                                try {
                                    item.setVersion(String.valueOf(info.applicationInfo.loadLabel(pm)));
                                } catch (Exception e) {
                                    item.setVersion(pkg);
                                }
                                // The list change happens on the main looper, where the adapters
                                // and sorting also run; contains relies on AppItem's equals to
                                // skip an item already present, and needsRefresh makes the next
                                // onResume re-sort as well.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (allApps != null) {
                                            if (!allApps.contains(item)) {
                                                allApps.add(item);
                                            }
                                        }
                                        needsRefresh = true;
                                        EventBus.getDefault().post(new PackageAddedEvent());
                                    }
                                });
                            } catch (Exception e) {
                                // Catches a package that disappeared before getPackageInfo ran, or
                                // a detached fragment whose getActivity() returned null.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }


            }
        }

        @Override
        public void onPathDeleted(String path) {

            // removeAppByKey returns the removed item or null; when nothing matched the data
            // string, no event is posted and no list changes.
            final AppItem function = appAdapter.removeAppByKey(path);
            if (function != null) {
                ItemRef event = new ItemRef();
                event.setItem(function);
                EventBus.getDefault().post(event);
                // The same item is dropped from each frequency bucket so the grouped view stops
                // showing it too.
                if (rarelyUsedApps.contains(function)) {
                    rarelyUsedApps.remove(function);
                }
                if (usedLastWeekApps.contains(function)) {
                    usedLastWeekApps.remove(function);
                }
                if (usedLastThreeDaysApps.contains(function)) {
                    usedLastThreeDaysApps.remove(function);
                }
                groupedAdapter.notifyDataSetChanged();
                appAdapter.notifyDataSetChanged();
                updateTitleCount();
                // The ProgressState posted afterwards carries a count of 0 and the removed item's
                // fileCount as its size.
                final ProgressState event1 = new ProgressState();
                {

                    event1.setCount(0);
                    event1.setSize(function.fileCount);

                    EventBus.getDefault().post(event1);

                }

            }
        }
    };

    /**
     * Chooses between the app list and the usage permission panel; only frequency mode (1) can
     * show the panel.
     */
    private void updateEmptyState() {
        if (sortMode == 1) {
            //Frequency mode; without usage stats access, show the hint panel asking the user to enable it
            if (DeviceUtils.isUsageAccessDenied(getActivity())) {
                permissionView.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
                listFooterView.setVisibility(View.GONE);
            } else {
                // With access granted, usage support from packageHelper decides whether the list
                // can be shown or only the waiting hint.
                if (packageHelper.isUsageSupported()) {
                    permissionView.setVisibility(View.GONE);
                    appListView.setVisibility(View.VISIBLE);
                    listFooterView.setVisibility(View.VISIBLE);

                } else {
                    // The start time for the hint comes from first_launch_time below SDK 21 and
                    // from usage_permission_first_settime otherwise; the chosen day count fills
                    // R.string.vh.
                    long nowTime = System.currentTimeMillis();
                    long firstLoadTime = 0;
                    if (Build.VERSION.SDK_INT < 21) {
                        firstLoadTime = ApplicationEx.getPrefs(getActivity()).getLong("first_launch_time", 0);
                    } else {
                        firstLoadTime = ApplicationEx.getPrefs(getActivity()).getLong("usage_permission_first_settime", 0);
                    }

                    // With a saved start time and at least one day (86400000 ms) elapsed, under
                    // two days (172800000 ms) gives 2 and later gives 1; no saved time, or less
                    // than a day, gives 3. For example 30 hours elapsed gives 2 and 50 hours gives
                    // 1.
                    if (firstLoadTime > 0 && nowTime - firstLoadTime >= 86400000L) {

                        if (nowTime - firstLoadTime < 172800000L) {
                            //two days
                            usageHintText.setText(Html.fromHtml(String.format(getResources().getString(R.string.vh), 2)));

                        } else {
                            usageHintText.setText(Html.fromHtml(String.format(getResources().getString(R.string.vh), 1)));
                        }
                    } else {
                        usageHintText.setText(Html.fromHtml(String.format(getResources().getString(R.string.vh), 3)));
                    }
                    permissionView.setVisibility(View.VISIBLE);
                    appListView.setVisibility(View.GONE);
                    listFooterView.setVisibility(View.GONE);
                    // The enable button is hidden here because this branch is reached only when
                    // access is already granted; only the hint is shown.
                    enableUsageButton.setVisibility(View.GONE);
                    usageHintLayout.setVisibility(View.VISIBLE);

                }
            }

        } else {
            permissionView.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
            listFooterView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs after the scan finishes and after usage access is granted: clears checks, re-sorts,
     * rebuilds the frequency sections, picks the adapter and refreshes the title.
     */
    private void reload() {
        // rarelyCount serves as the any-apps flag for updateTitleCount, so it is set before
        // updateTitleCount runs below.
        rarelyCount = allApps.size();

        clearCheckedState();
        updateEmptyState();
        if (rarelyCount != 0) {
            searchHintView.setVisibility(View.GONE);
            searchBarView.setVisibility(View.VISIBLE);
            searchInputView.setVisibility(View.GONE);
            // Sorting runs before refreshGroups so that in frequency mode the buckets are refilled
            // before any sections are built from them.
            applySort(sortMode);


            refreshGroups();

            if (!DeviceUtils.isUsageAccessDenied(getActivity()) && packageHelper.isUsageSupported() && sortMode == 1) {
                appListView.setAdapter(groupedAdapter);
                groupedAdapter.notifyDataSetChanged();
            } else {
                appAdapter.setDisplayMode(sortMode);
                appListView.setAdapter(appAdapter);
                appAdapter.notifyDataSetChanged();
            }
            updateTitleCount();
            headerView.findViewById(R.id.a4l).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Both branches pass flaggedApps on and post AppListChangedEvent (PreinstallFragment reloads), whether or not there
            // are any apps.
            appContext.notifyChanged(flaggedApps);

            EventBus.getDefault().post(new AppListChangedEvent());
        } else {
            headerView.findViewById(R.id.a4l).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            appContext.notifyChanged(flaggedApps);

            EventBus.getDefault().post(new AppListChangedEvent());
            appAdapter.notifyDataSetChanged();
            searchHintView.setVisibility(View.GONE);
            searchBarView.setVisibility(View.VISIBLE);
            searchInputView.setVisibility(View.GONE);
            updateTitleCount();
        }
    }


    /**
     * Orders appAdapter's list by label (the version field) with the default-locale Collator.
     */
    private void sortByName() {
        if (appAdapter.getApps().size() > 1) {

            Collections.sort(appAdapter.getApps(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((AppItem) lhs, (AppItem) rhs);
                }

                // Returns 1 when the first label collates after the second and 0 when they collate
                // equal; otherwise one of the whitespace-stripped, normalized comparisons below
                // returns -1, and an exception during comparison gives 0.
                private int compareItems(AppItem f1, AppItem f2) {
                    try {
                        Collator sCollator = Collator.getInstance();
                        if (sCollator.compare(f1.getVersion(), f2.getVersion()) > 0) {
                            return 1;
                        } else if (sCollator.compare(f1.getVersion(), f2.getVersion()) == 0) {
                            return 0;
                        } else if (sCollator.compare(DensityUtil.normalize(f1.getVersion()).replaceAll("\\s*", ""),
                                DensityUtil.normalize(f2.getVersion())
                                        .replaceAll("\\s*", "")) < 0) {
                            return -1;

                        } else if (sCollator.compare(
                                DensityUtil.normalize(f1.getVersion()).replaceAll("\\s*", ""),
                                DensityUtil.normalize(f2.getVersion()).replaceAll("\\s*", ""))

                                == 0) {
                            return -1;
                        } else if (sCollator.compare(
                                DensityUtil.normalize(f1.getVersion()).replaceAll("\\s*", ""),
                                DensityUtil.normalize(f2.getVersion()).replaceAll("\\s*", ""))

                                > 0) {
                            return -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Orders by the update-time field, which onResume and onEventMainThread(AppDataHolder) fill
     * with the app's summed mobile traffic, largest first.
     */
    private void sortByDataUsage() {
        try {
            if (appAdapter.getApps().size() > 1) {

                Collections.sort(appAdapter.getApps(), new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((AppItem) lhs, (AppItem) rhs);
                    }

                    // Returns -1 when the first item has the larger value so the list runs
                    // descending, 1 when it is smaller, and 0 on a tie or an exception.
                    private int compareItems(AppItem f1, AppItem f2) {
                        int ret = 0;
                        try {
                            if (f1.getUpdateTime() - f2.getUpdateTime() > 0) {
                                return -1;
                            } else if (f1.getUpdateTime() - f2.getUpdateTime() < 0) {
                                return 1;
                            }
                        } catch (Exception e) {
                        }
                        return ret;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Largest first by the data-size field, which onPathOpened sets from the APK file length.
     */
    private void sortBySize() {
        if (appAdapter.getApps().size() > 1) {

            Collections.sort(appAdapter.getApps(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((AppItem) lhs, (AppItem) rhs);
                }

                private int compareItems(AppItem f1, AppItem f2) {
                    int ret = 0;

                    try {
                        if (f1.getDataSize() - f2.getDataSize() > 0) {
                            return -1;
                        } else if (f1.getDataSize() - f2.getDataSize() < 0) {
                            return 1;
                        }
                    } catch (Exception e) {
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Newest first by the cache-size field, which onPathOpened sets to the package's
     * lastUpdateTime.
     */
    private void sortByDate() {
        if (appAdapter.getApps().size() > 1) {

            Collections.sort(appAdapter.getApps(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((AppItem) lhs, (AppItem) rhs);
                }

                private int compareItems(AppItem f1, AppItem f2) {
                    int ret = 0;

                    try {
                        if (f1.getCacheSize() - f2.getCacheSize() > 0) {
                            return -1;
                        } else if (f1.getCacheSize() - f2.getCacheSize() < 0) {
                            return 1;
                        }
                    } catch (Exception e) {
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Sorts by the code-size field in ascending order and refills the three usage buckets, both
     * only with at least two apps and usage support from packageHelper; the rarely-used count
     * preference and refreshGroups run in every case.
     */
    private void sortByFrequency() {
        if (appAdapter.getApps().size() > 1 && packageHelper.isUsageSupported()) {

            Collections.sort(appAdapter.getApps(), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareItems((AppItem) lhs, (AppItem) rhs);
                }

                private int compareItems(AppItem f1, AppItem f2) {
                    int ret = 0;

                    try {
                        if (f1.getCodeSize() - f2.getCodeSize() > 0) {
                            return 1;
                        } else if (f1.getCodeSize() - f2.getCodeSize() < 0) {
                            return -1;
                        }
                    } catch (Exception e) {
                    }
                    return ret;
                }
            });
            // One timestamp serves every comparison so all apps are bucketed against the same
            // moment.
            long now = System.currentTimeMillis();

            if (usedLastThreeDaysApps.size() > 0) {
                usedLastThreeDaysApps.clear();
            }
            if (usedLastWeekApps.size() > 0) {
                usedLastWeekApps.clear();
            }
            if (rarelyUsedApps.size() > 0) {
                rarelyUsedApps.clear();
            }
            // Input method packages, those containing com.google.android.inputmethod or listed in
            // AppLists.inputMethodPackages, are never put in a bucket.
            for (AppItem function : allApps) {
                boolean exists = false;
                try {
                    if (!TextUtils.isEmpty(function.getMessage())) {
                        if (!function.getMessage().contains("com.google.android.inputmethod")
                                && !AppLists.inputMethodPackages.contains(function.getMessage())) {
                            long lastUsTime = packageHelper.getLastUsedTime(function.message);
                            // A non-zero last-run time within 7 days (604800000 ms) decides first:
                            // more than 3 days (259200000 ms) ago goes to the week bucket,
                            // otherwise to the three-day bucket. For example a last run 5 days ago
                            // lands in the week bucket, 2 days ago in the three-day bucket.
                            if (function.getLastRun() != 0 && now - function.getLastRun() <= 604800000L) {
                                if (now - function.getLastRun() > 259200000L) {
                                    exists = false;
                                    // The loop looks for an entry with the same package name
                                    // before adding; exists ends up holding the result for the
                                    // last entry checked.
                                    for (AppItem tempFn : usedLastWeekApps) {
                                        exists = tempFn.getMessage()
                                                .equals(function.getMessage());
                                    }
                                    if (!exists) {
                                        usedLastWeekApps.add(function);
                                    }
                                } else {
                                    exists = false;
                                    for (AppItem tempFn : usedLastThreeDaysApps) {
                                        exists = tempFn.getMessage()
                                                .equals(function.getMessage());
                                    }
                                    if (!exists) {
                                        usedLastThreeDaysApps.add(function);
                                    }
                                }


                            } else {
                                // Without a recent last-run time, the value from
                                // packageHelper.getLastUsedTime decides: up to 3 days goes to the
                                // three-day bucket, 3 to 7 days to the week bucket, and anything
                                // older, including a time of 0, to the rarely-used bucket.
                                if (now - lastUsTime <= 259200000L) {
                                    exists = false;
                                    for (AppItem tempFn : usedLastThreeDaysApps) {
                                        exists = tempFn.getMessage()
                                                .equals(function.getMessage());
                                    }
                                    if (!exists) {
                                        usedLastThreeDaysApps.add(function);
                                    }

                                } else if (now - lastUsTime > 259200000L
                                        && now - lastUsTime <= 604800000L) {
                                    exists = false;
                                    for (AppItem tempFn : usedLastWeekApps) {
                                        exists = tempFn.getMessage()
                                                .equals(function.getMessage());
                                    }
                                    if (!exists) {
                                        usedLastWeekApps.add(function);
                                    }
                                } else {
                                    for (AppItem tempFn : rarelyUsedApps) {
                                        exists = tempFn.getMessage().equals(function.getMessage());
                                    }
                                    if (!exists) {
                                        rarelyUsedApps.add(function);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The three-day bucket is re-sorted by the code-size field in descending order, the
            // opposite direction from the main list.
            if (usedLastThreeDaysApps.size() > 1) {

                Collections.sort(usedLastThreeDaysApps, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((AppItem) lhs, (AppItem) rhs);
                    }

                    private int compareItems(AppItem f1, AppItem f2) {
                        int ret = 0;

                        try {
                            if (f1.getCodeSize() - f2.getCodeSize() > 0) {
                                return -1;
                            } else if (f1.getCodeSize() - f2.getCodeSize() < 0) {
                                return 1;
                            }
                        } catch (Exception e) {
                        }
                        return ret;
                    }
                });
            }
        }
        SharedPreferences preferences = ApplicationEx.getPrefs(getActivity());
        // The rarely-used count is saved only when positive, so an empty bucket leaves the last
        // saved value in place.
        if (rarelyUsedApps != null && rarelyUsedApps.size() > 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("app_rarelyused_count", rarelyUsedApps.size());
            editor.apply();
        }
        refreshGroups();
    }

    /**
     * Adds a section for each non-empty bucket, rarely used first, then last week, then last three
     * days, but only while groupedAdapter has no sections; the search watcher clears the sections
     * before calling this, which is what forces a rebuild.
     */
    private void refreshGroups() {
        if (groupedAdapter.getSections().size() <= 0) {
            if (rarelyUsedApps.size() > 0) {
                groupedAdapter.addSection(
                        getString(R.string.pd),
                        new AppListAdapter2(getActivity(), rarelyUsedApps,
                                groupItemListener));
            }
            if (usedLastWeekApps.size() > 0) {
                groupedAdapter.addSection(
                        getString(R.string.n7),
                        new AppListAdapter2(getActivity(), usedLastWeekApps,
                                groupItemListener));
            }
            if (usedLastThreeDaysApps.size() > 0) {
                groupedAdapter.addSection(
                        getString(R.string.fe),
                        new AppListAdapter2(getActivity(), usedLastThreeDaysApps,
                                groupItemListener));
            }
        }
    }

    /**
     * Click handler for rows inside the grouped sections; opens the same detail dialog as the flat
     * list but does not record the app in selectedApps.
     */
    AppClickListener groupItemListener = new AppClickListener() {
        @Override
        public void onAppClick(AppItem app) {
            if (app != null) {
                AppDetailDialog detailDialog = new AppDetailDialog(
                        getActivity(), app, appActionListener,
                        UninstallFragment.this);
                detailDialog.setListener(dialogListener);

                if (!getActivity().isFinishing()) {
                    try {
                        detailDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Backing up from the detail dialog wraps the single item in a new list for startBatch.
     */
    private ItemRemoveListener dialogListener = new ItemRemoveListener() {
        @Override
        public void onItemRemoved(AppItem item) {
            List<AppItem> items = new ArrayList<>();
            items.add(item);
            startBatch(items);
        }
    };

    /**
     * Builds the ad loader once; later calls do nothing while adManager is set.
     */
    private void loadAd() {
        try {

            if (adManager == null) {
                adContainer = (LinearLayout) rootView.findViewById(R.id.gq);
                LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                if (inflater1 != null) {
                    // The ad layout is inflated into adContainer up front and a Facebook native ad
                    // is bound into it, while a NativeExpressAdView instead replaces all of the
                    // container's children.
                    final LinearLayout temp = (LinearLayout) inflater1
                            .inflate(R.layout.dd, adContainer);
                    adManager = new NativeAdLoader(getActivity(), new NativeAdLoader.NativeAdCallback() {
                        @Override
                        public void onAllFailed() {
                            // Callbacks can arrive after the activity is finishing or gone, so
                            // each one checks getActivity() before touching views.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                adContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoaded(NativeAd fbNativeAd, NativeExpressAdView adView) {
                            try {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    if (fbNativeAd != null) {
                                        bindFbAd(getActivity(), fbNativeAd, temp);
                                        adContainer.setVisibility(View.VISIBLE);
                                        Analytics.getInstance().logNormalEvent("UninstallAd_FBImpression");
                                    } else if (adView != null) {
                                        adContainer.removeAllViews();
                                        adContainer.addView(adView);
                                        adContainer.setVisibility(View.VISIBLE);
                                        Analytics.getInstance().logNormalEvent("UninstallAd_AMImpression");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    WindowManager wm = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    // Ad width in dp is the screen width less 16, floored at 280: a 360 dp screen
                    // gives 344, and a 288 dp screen gives 272, which is raised to 280. The
                    // requested height is 80.
                    int width = DensityUtil.pxToDp(getActivity(), metrics.widthPixels) - 16;
                    if (width < 280) {
                        width = 280;
                    }
                    adManager.load(AdConfig.getFacebookUiNativeId(), AdConfig.getAdMobUiNativeId(), width, 80, "UninstallAd");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the tab index in the arguments; onAttach reads it back into initialIndex.
     */
    public static UninstallFragment newInstance(int index) {
        UninstallFragment fragment = new UninstallFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same sort dispatch as sortTabListener, without saving the preference or logging;
     * frequency and data usage leave the sort bar's visibility unchanged, and values outside 0 to
     * 4 sort nothing.
     */
    private void applySort(int sortMode) {
        switch (sortMode) {
            case 0:

                sortBySize();
                sortBar.setVisibility(View.GONE);
                break;
            case 1:

                sortByFrequency();
                break;

            case 2:

                sortByDate();
                sortBar.setVisibility(View.GONE);
                break;
            case 3:

                sortByName();
                sortBar.setVisibility(View.GONE);
                break;
            case 4:

                sortByDataUsage();
                break;
        }
    }

    /**
     * Closes the soft keyboard using the search field's window token.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Builds the whole screen from rootView, so onCreateView must have run; onActivityCreated
     * calls it before updateEmptyState, which reads views created here.
     */
    @SuppressLint("InflateParams")
    protected void initViews() {
        appContext = (ApplicationEx) getActivity().getApplication();
        packageHelper = new IconLoader(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        headerView = inflater.inflate(R.layout.g1, null);
        emptyView = inflater.inflate(R.layout.g0, null);
        emptyView.setVisibility(View.GONE);
        searchHintView = headerView.findViewById(R.id.jc);
        searchBarView = headerView.findViewById(R.id.a4r);
        searchInputView = headerView.findViewById(R.id.a4v);
        // Registration is checked first because onResume registers too, and registering twice
        // would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        headerView.findViewById(R.id.a4k).setVisibility(View.GONE);
        headerView.findViewById(R.id.a4y).setVisibility(View.GONE);
        try {
            ((ImageView) emptyView.findViewById(R.id.a4m)).setImageResource(R.drawable.ik);

            ButtonFlat butterfly = (ButtonFlat) emptyView.findViewById(R.id.a4p);

            butterfly.setBackgroundDrawable(getResources().getDrawable(R.drawable.ay));

            butterfly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((TextView) emptyView.findViewById(R.id.a4n)).setText(R.string.i0);
            ((TextView) emptyView.findViewById(R.id.a4o)).setText(R.string.hc);
            final View downloadButton = emptyView.findViewById(R.id.a4l);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ButtonFlat butterfly = (ButtonFlat) emptyView.findViewById(R.id.a4j);

        butterfly.setBackgroundDrawable(getResources().getDrawable(R.drawable.ay));

        butterfly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The search hint shows during the scan, and reload swaps it for the search bar;
        // onEventMainThread(AppDataHolder) updates the hint text for each app.
        searchHintView.setVisibility(View.VISIBLE);
        searchHintView.setOnClickListener(null);
        searchBarView.setVisibility(View.GONE);
        searchInputView.setVisibility(View.GONE);
        sortBar = headerView.findViewById(R.id.a4t);
        searchEditText = (EditText) searchInputView.findViewById(R.id.a4w);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query, or one with no matching label, falls through to restoring
                // allApps and rebuilding the sections from the full buckets; only a query with
                // matches returns early with the filtered lists.
                String value = s.toString();
                if (value.equals("")) {
                    headerView.findViewById(R.id.a4l).setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    headerView.findViewById(R.id.a4l).setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    List<AppItem> tempApps = new ArrayList<>();
                    for (AppItem function : allApps) {
                        // Matching is a case-insensitive substring test on the label: typing cam
                        // matches Camera.
                        if (function.getVersion().toLowerCase().contains(value.toLowerCase())) {
                            tempApps.add(function);
                        }
                    }
                    if (tempApps.size() > 0) {
                        appAdapter.setApps(tempApps);

                        List<AppItem> tempApps1 = new ArrayList<>();
                        List<AppItem> tempApps2 = new ArrayList<>();
                        List<AppItem> tempApps3 = new ArrayList<>();

                        for (AppItem function : rarelyUsedApps) {
                            if (function.getVersion().toLowerCase().contains(value.toLowerCase())) {
                                tempApps1.add(function);
                            }
                        }


                        for (AppItem function : usedLastWeekApps) {
                            if (function.getVersion().toLowerCase().contains(value.toLowerCase())) {
                                tempApps2.add(function);
                            }
                        }


                        for (AppItem function : usedLastThreeDaysApps) {
                            if (function.getVersion().toLowerCase().contains(value.toLowerCase())) {
                                tempApps3.add(function);
                            }
                        }
                        // Sections are rebuilt from the filtered buckets in the same rarely used,
                        // last week, last three days order as refreshGroups.
                        groupedAdapter.clearSections();
                        if (tempApps1.size() > 0) {
                            groupedAdapter.addSection(
                                    getString(R.string.pd),
                                    new AppListAdapter2(
                                            getActivity(), tempApps1,
                                            groupItemListener));
                        }
                        if (tempApps2.size() > 0) {
                            groupedAdapter.addSection(
                                    getString(R.string.n7),
                                    new AppListAdapter2(
                                            getActivity(), tempApps2,
                                            groupItemListener));
                        }
                        if (tempApps3.size() > 0) {
                            groupedAdapter.addSection(
                                    getString(R.string.fe),
                                    new AppListAdapter2(
                                            getActivity(), tempApps3,
                                            groupItemListener));
                        }
                        appAdapter.notifyDataSetChanged();
                        groupedAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                appAdapter.setApps(allApps);

                groupedAdapter.clearSections();

                refreshGroups();

                appAdapter.notifyDataSetChanged();
                groupedAdapter.notifyDataSetChanged();
            }
        });

        // The progress dialog is built once and reused for every batch; it can't be cancelled with
        // back, only with the button that appears once a result is shown.
        View view = inflater.inflate(R.layout.c7, null);
        progressDialog = new Dialog(getActivity(), R.style.ex);
        progressDialog.setContentView(view);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressBar = (ProgressBar) view.findViewById(R.id.sn);
        progressTitleText = (TextView) view.findViewById(R.id.sl);
        progressPercentText = (TextView) view.findViewById(R.id.sm);
        progressCountText = (TextView) view.findViewById(R.id.so);
        progressDetailText = (TextView) view.findViewById(R.id.sp);
        progressCancelButton = (ButtonFlat) view.findViewById(R.id.sq);
        SharedPreferences prefs = ApplicationEx.getPrefs(getActivity());
        // The cancel button takes its color from the color preference, 0 when unset.
        progressCancelButton.setBackgroundColor(prefs.getInt("color", 0));
        totalAppCount = 0;
        progressCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                progressDialog.dismiss();
            }
        });
        ImageView imgView = (ImageView) searchBarView.findViewById(R.id.cd);
        imgView.setImageDrawable(DrawableLoader.load(getActivity(), R.xml.l));
        // Tapping the search icon swaps the bar for the input field, focuses it and opens the
        // keyboard.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//search
                searchHintView.setVisibility(View.GONE);
                searchBarView.setVisibility(View.GONE);
                searchInputView.setVisibility(View.VISIBLE);
                EditText editText = (EditText) searchInputView.findViewById(R.id.a4w);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                Analytics.getInstance().logButtonClick("Uninstall-Search");

            }
        });
        searchBarView.findViewById(R.id.a4s).setOnClickListener(null);
        // The clear control empties the query, which through the watcher restores the full list,
        // then goes back to the search bar and hides the keyboard.
        searchInputView.findViewById(R.id.a4x).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((EditText) searchInputView.findViewById(R.id.a4w)).setText("");
                        searchHintView.setVisibility(View.GONE);
                        searchBarView.setVisibility(View.VISIBLE);
                        searchInputView.setVisibility(View.GONE);
                        hideKeyboard();
                    }
                });

        appListView = (ListView) rootView.findViewById(R.id.y1);
        appListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The header is added before setAdapter is called below, which older platform versions of
        // ListView require.
        appListView.addHeaderView(headerView);

        // Clicks open the detail dialog only for the flat list; in frequency mode with usage
        // support the grouped rows take clicks through groupItemListener.
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    if (sortMode != 1 || !packageHelper.isUsageSupported()) {
                        AppItem app = appAdapter.getApp(position);
                        if (app != null) {
                            AppDetailDialog detailDialog = new AppDetailDialog(
                                    getActivity(), app, appActionListener,
                                    UninstallFragment.this);
                            detailDialog.setListener(dialogListener);

                            // The clicked app becomes the only entry of selectedApps, which the
                            // removal watcher in onResume later checks.
                            selectedApps.clear();
                            selectedApps.add(app);
                            if (!getActivity().isFinishing()) {
                                try {
                                    detailDialog.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // appAdapter only exists from here on, so the sort and event handlers that use it must not
        // run before initViews.
        appAdapter = new AppListAdapter(getActivity(), allApps, appListView);
        appAdapter.setDisplayMode(sortMode);
        appListView.setAdapter(appAdapter);
        ButtonFlat backup = (ButtonFlat) rootView
                .findViewById(R.id.xu);
        backup.setRippleSpeed(100);
        // The backup button starts a batch with the checked apps, or shows a toast when none are
        // checked.
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AppItem> apps = appAdapter.getSelectedApps();

                if (apps.size() > 0) {
                    startBatch(apps);
                } else {
                    if (!getActivity().isFinishing()) {

                        Toast.makeText(getActivity(), R.string.ql, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                Analytics.getInstance().logButtonClick("Uninstall-Backup");
            }
        });
        ButtonFlat uninstall = (ButtonFlat) rootView
                .findViewById(R.id.xv);
        uninstall.setRippleSpeed(100);
        // Opens UninstallDialog for the checked apps and records them in selectedApps only after
        // the dialog has shown; setCleanRequest gets this fragment, which implements
        // ToggleListener.
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AppItem> apps = appAdapter.getSelectedApps();

                if (apps.size() > 0) {
                    UninstallDialog dlg = new UninstallDialog(getActivity(), apps);
                    dlg.setListener(appActionListener);
                    dlg.setCleanRequest(UninstallFragment.this);

                    if (!getActivity().isFinishing()) {
                        try {
                            dlg.show();
                            selectedApps.clear();
                            selectedApps.addAll(apps);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!getActivity().isFinishing()) {

                        Toast.makeText(getActivity(), R.string.ql, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                Analytics.getInstance().logButtonClick("Uninstall-Uninstall");

            }
        });

        emptyView.findViewById(R.id.a4f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tabIndicator = (TabOrderIndicator) rootView.findViewById(R.id.xw);
        tabLayout = tabIndicator.getmPagerTitleLayout();
        // Tab titles follow the sort mode numbering, so the tab at index sortMode is highlighted
        // before any tab is chosen.
        tabTitles = new String[]{
                getActivity().getResources().getString(R.string.s9),
                getActivity().getResources().getString(R.string.s5),
                getActivity().getResources().getString(R.string.s3),
                getActivity().getResources().getString(R.string.s7),
                getActivity().getResources().getString(R.string.s1), //datausage

        };

        tabIndicator.addTab(0, tabTitles[0]);
        tabIndicator.addTab(1, tabTitles[1]);
        tabIndicator.addTab(2, tabTitles[2]);
        tabIndicator.addTab(3, tabTitles[3]);
        tabIndicator.addTab(4, tabTitles[4]);

        tabIndicator.setSmoothScrollingEnabled(true);
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setOnTabReselectedListener(sortTabListener);
        tabIndicator.scrollToTab(sortMode);
        IndexedTextView tabTv = (IndexedTextView) tabLayout.getChildAt(sortMode);
        tabTv.setTextColor(0xffffffff);

        // The theme preference is stored as a string and parsed to pick the uninstall button color
        // and the highlighted tab drawable.
        themeIndex = Integer.parseInt(ApplicationEx.getPrefs(getActivity()).getString("theme", "0"));
        try {
            if (themeIndex == 0) {
                uninstall.setBackgroundColor(getResources().getColor(R.color.cl));
                tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ax));
            } else if (themeIndex == 1) {
                uninstall.setBackgroundColor(getResources().getColor(R.color.cm));
                tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.at));
            } else if (themeIndex == 2) {
                uninstall.setBackgroundColor(getResources().getColor(R.color.cn));
                tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.au));
            } else if (themeIndex == 3) {
                uninstall.setBackgroundColor(getResources().getColor(R.color.co));
                tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.av));
            } else {
                uninstall.setBackgroundColor(getResources().getColor(R.color.cp));
                tabTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.aw));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trafficStats = new ArrayList<String[]>();
        listFooterView = rootView.findViewById(R.id.gj);
        permissionView = (RelativeLayout) rootView.findViewById(R.id.xx);
        enableUsageButton = (LinearLayout) rootView.findViewById(R.id.xy);
        usageHintLayout = (LinearLayout) rootView.findViewById(R.id.xz);
        usageHintText = (TextView) rootView.findViewById(R.id.y0);
        // Below SDK 21, or when access is already granted, the button only logs; otherwise it
        // opens the usage access settings for a result and posts UsageSettingsOpenedEvent 800 ms
        // later.
        enableUsageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logButtonClick("Uninstall-EnableFreqUsage");
                if (Build.VERSION.SDK_INT >= 21 && DeviceUtils.isUsageAccessDenied(getActivity())) {
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUESTCODE_USAGE_SETTINGS);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UsageSettingsOpenedEvent());
                        }
                    }, 800);
                }
            }
        });

    }

    /**
     * Unchecks every app and refreshes both adapters; groupedAdapter must already exist, which
     * onActivityCreated ensures by creating it before reload can run.
     */
    protected void clearCheckedState() {
        for (AppItem function : allApps) {

            function.setSelected(false);
        }
        appAdapter.notifyDataSetChanged();
        groupedAdapter.notifyDataSetChanged();
    }

    /**
     * When rarelyCount is 0 the empty title is shown; otherwise R.string.ul is filled with
     * appAdapter's count and its formatted total size.
     */
    public void updateTitleCount() {
        TextView titleCount = ((TextView) searchBarView.findViewById(R.id.a4s));
        String value = "";
        if (rarelyCount == 0) {
            titleCount.setText(R.string.um);
        } else {

            value = getString(R.string.ul, appAdapter.getCount(), FileSizeFormatter.formatSizeOrZero(appAdapter.getTotalSize()));

            titleCount.setText(value);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dq, container, false);

        return rootView;
    }

    @Override
    public void onLoadData() {

    }

    /**
     * Coming back from the usage access settings reloads only when access is now granted on SDK 21
     * or later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_USAGE_SETTINGS:
                if (Build.VERSION.SDK_INT >= 21 && !DeviceUtils.isUsageAccessDenied(getActivity())) {
                    reload();
                }
                break;
        }

    }

    /**
     * The cast requires the host to be an ApkManagerActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            initialIndex = bundle.getInt("index", -1);
        }

        ((ApkManagerActivity) activity).registerBackHandler(activityListener, 0);
    }

    /**
     * Binds FB ad to card items
     *
     * @param context   the current context
     * @param nativeAd  the fbNativeAd data
     * @param adContent the view to add FB content
     */
    public void bindFbAd(final Context context, final NativeAd nativeAd, View adContent) {
        final ImageView adIcon = (ImageView) adContent.findViewById(R.id.w9);
        TextView adTitle = (TextView) adContent.findViewById(R.id.wb);
        TextView adBody = (TextView) adContent.findViewById(R.id.wc);
        TextView adSocialContext = (TextView) adContent.findViewById(R.id.w_);
        FrameLayout adLayout = (FrameLayout) adContent.findViewById(R.id.w8);

        // The call-to-action text goes into the social-context view, and
        // registerViewForInteraction makes the whole adContent respond to clicks for the ad.
        adSocialContext.setText(nativeAd.getAdCallToAction());
        adSocialContext.setVisibility(View.VISIBLE);

        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

        nativeAd.registerViewForInteraction(adContent);

        // The AdChoices icon is added as a 30 dp square at the bottom left of the ad frame.
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        FrameLayout.LayoutParams adChoicesParams = new FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(30f, getResources()),
                DisplayUtils.dpToPx(30f, getResources())
        );
        adChoicesParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        adLayout.addView(adChoicesView, adChoicesParams);
    }

    /**
     * Starts backing up the given apps and shows the progress dialog.
     */
    protected void startBatch(List<AppItem> apps) {
        // State is filled in before ItemsWrapper is posted, because backupApps, run from
        // onEventAsync, starts posting events that read totalBytes and totalAppCount. The list
        // must hold at least one item, since showCurrentName(0) reads the first label.
        pendingApps = apps;
        totalAppCount = apps.size();
        totalBytes = computeTotalBytes(apps);
        currentIndex = 0;

        EventBus.getDefault().post(new ItemsWrapper(apps));

        // Puts the dialog in its in-progress layout: bar, title and percentage shown, result texts
        // and cancel button hidden.
        progressCountText.setVisibility(View.GONE);
        progressDetailText.setVisibility(View.GONE);
        progressCancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressTitleText.setVisibility(View.VISIBLE);
        progressPercentText.setVisibility(View.VISIBLE);

        if (!getActivity().isFinishing()) {
            progressBar.setProgress(0);
        }
        progressPercentText.setText("0%");
        showCurrentName(0);
        if (!getActivity().isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onToggled(boolean status) {
        // Kept for the next onResume, which starts the removal watcher when it is true.
        backupRequested = status;
    }

    @Override
    public void onUnloadData() {

    }

    /**
     * Backs up the given apps, posting progress events and the final result code
     * (0 done, 1 not enough space, 2 other failure).
     */
    protected void backupApps(List<AppItem> data) {

        // Runs on an EventBus background thread via onEventAsync. For each item it asks
        // packageHelper for a backup path and checks the returned text: containing onetapbackup
        // counts as success, containing not enough space in any letter case stops with code 1, and
        // anything else stops with code 2.
        String message;
        IndexedItem itemIndex = new IndexedItem();
        LongState event = new LongState();
        IntHolder currentIndexHolder = new IntHolder();

        itemIndex.setIndex(0);
        for (int i = 0; i < data.size(); i++) {
            AppItem f = data.get(i);
            message = packageHelper.getPackageBackupPath(f.getMessage());

            // On success the item's size is posted as a LongState and its index as an IntHolder,
            // so the main thread advances the percentage and the title; the item, marked with its
            // path, running and checked, goes out as a MutableAppDataHolder.
            if (message.contains("onetapbackup")) {
                event = new LongState();
                currentIndexHolder = new IntHolder();
                event.setValue(f.getTotalSize());
                currentIndexHolder.setValue(i);
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(currentIndexHolder);

                f.setPath(message);
                f.setRunning(true);
                f.setChecked(true);
                MutableAppDataHolder holder = new MutableAppDataHolder();
                holder.setAppData(f);
                EventBus.getDefault().post(holder);
            } else if (message.toLowerCase().contains("not enough space")) {
                // A failure posts its code and leaves the loop, so later items are not attempted.
                itemIndex.setIndex(1);
                EventBus.getDefault().post(itemIndex);
                break;
            } else {
                itemIndex.setIndex(2);
                EventBus.getDefault().post(itemIndex);
                break;
            }
        }
        // After half a second the final IndexedItem is posted; after a full success its index is
        // still the 0 set before the loop, and after a failure the code already posted in the loop
        // goes out again.
        SystemClock.sleep(500);
        EventBus.getDefault().post(itemIndex);
    }

    /**
     * Sum of the items' total sizes; items of 30 MB and 20 MB give 50 MB in bytes, the denominator
     * for the percentage in onEventMainThread(LongState).
     */
    protected long computeTotalBytes(List<AppItem> data) {
        long sum = 0;

        for (AppItem AppItem : data) {
            sum += AppItem.getTotalSize();
        }
        return sum;
    }

    /**
     * Puts the label of the item at index in pendingApps into the R.string.de format, or an empty
     * label when no batch is pending; the index must lie within pendingApps.
     */
    protected void showCurrentName(int index) {
        String currentNameFormat = getResources().getString(R.string.de);
        String processedName = pendingApps != null ? pendingApps.get(index)
                .getVersion() : "";
        String title = String.format(currentNameFormat, processedName);
        progressTitleText.setText(title);
    }

    protected void onBatchStep(int event) {
        if (progressRunning) {
            if (!getActivity().isFinishing()) {
                progressDialog.dismiss();
            }
            totalBytes = doneBytes = 0;
            currentIndex = 0;
            progressRunning = false;
            IconLoader packageHelper = new IconLoader(getActivity());
            for (AppItem app : pendingApps) {
                packageHelper.loadIcon(UninstallFragment.this, app.getMessage());
            }
        } else {
            // Switches the dialog to its result layout and shows the cancel button, which is the
            // only way to dismiss it.
            String countFormat = getResources().getString(R.string.dc);
            String detailFormat = getResources().getString(R.string.df);
            String pathTip = "";
            String failedTip = "";
            String doneCountTip = "";
            progressBar.setVisibility(View.GONE);
            progressTitleText.setVisibility(View.GONE);
            progressPercentText.setVisibility(View.GONE);
            progressCancelButton.setVisibility(View.VISIBLE);
            progressCountText.setVisibility(View.VISIBLE);
            progressDetailText.setVisibility(View.VISIBLE);
            boolean showRussian = false;
            // The extra view R.id.sr is shown only when the onetap_language preference equals ru.
            String savedLanguage = ApplicationEx.getPrefs(getActivity()).getString("onetap_language", "DEFAULT");
            showRussian = savedLanguage.equals("ru");
            if (showRussian) {
                progressDialog.findViewById(R.id.sr).setVisibility(View.VISIBLE);
            }

            switch (event) {
                case 0:
                    // Code 0 fills R.string.dc with the batch size and R.string.df with
                    // AppLists.onetapBackupDir; codes 1 and 2 hide the count and show their own
                    // message instead.
                    doneCountTip = String.format(countFormat, totalAppCount);
                    pathTip = String.format(detailFormat,
                            AppLists.onetapBackupDir);
                    progressCountText.setText(doneCountTip);
                    progressDetailText.setText(pathTip);
                    break;

                case 1:
                    failedTip = getResources().getString(R.string.d_);

                    progressCountText.setVisibility(View.GONE);
                    progressDetailText.setText(failedTip);

                    break;
                case 2:
                    failedTip = getResources().getString(R.string.da);

                    progressCountText.setVisibility(View.GONE);
                    progressDetailText.setText(failedTip);

                    break;
            }

            // reset progress state
            totalBytes = 0;
            doneBytes = 0;
            currentIndex = 0;
            // With pendingApps null, a later showCurrentName falls back to an empty label until
            // the next startBatch.
            pendingApps = null;
        }
    }

    /**
     * Order matters: groupedAdapter and the buckets are created before initViews and the receiver,
     * because clearCheckedState, onPathDeleted and the search watcher use them, and the receiver
     * is registered after initViews because its handlers use appAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = (ApplicationEx) getActivity().getApplication();
        groupedAdapter = new CompositeAdapter(getActivity());

        rarelyUsedApps = new ArrayList<AppItem>();
        usedLastWeekApps = new ArrayList<AppItem>();
        usedLastThreeDaysApps = new ArrayList<AppItem>();
        firstLoad = true;
        backupRequested = false;
        needsRefresh = false;

        try {
            Bundle args = getArguments();
            // newInstance puts only index in the arguments, so getInt returns 0 for
            // notification2fragment unless the arguments set it, and the saved sort is used;
            // missing arguments throw and are caught, leaving sortMode at 0.
            int fromNotification = args.getInt("notification2fragment");
            if (fromNotification == 1) {
                sortMode = 1;
            } else {
                sortMode = ApplicationEx.getPrefs(getActivity()).getInt("uninstall_def_sort_size", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initViews();
        updateEmptyState();


        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    packageEventListener.onPathDeleted(intent.getDataString());
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    packageEventListener.onPathOpened(intent.getDataString());
                }
            }
        };

        // The package data scheme is needed for package added and removed broadcasts to match,
        // since they carry a package: data URI.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);
        loadAd();
    }

    /**
     * Saves nothing; the sort mode is restored from preferences in onActivityCreated instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // Releases the ad loader, unregisters the receiver from onActivityCreated and cancels the
        // progress dialog if a batch was still showing.
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
        }
        getActivity().unregisterReceiver(packageReceiver);
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * EventBus calls onEventAsync methods on a background thread, so the blocking backup loop
     * stays off the main thread.
     */
    public void onEventAsync(ItemsWrapper event) {
        if (!getActivity().isFinishing()) {
            List<AppItem> tmp = event.getItems();
            if (tmp != null) {
                backupApps(tmp);
            }
        }
    }

    /**
     * currentIndex is the item just finished; the title moves to the next item unless it was the
     * last. With 3 items, index 0 shows item 1 and index 2 leaves the title unchanged.
     */
    public void onEventMainThread(IntHolder event) {
        if (!getActivity().isFinishing()) {
            currentIndex = event.getValue();
            if (currentIndex < totalAppCount - 1) {
                showCurrentName(currentIndex + 1);
            }
        }

    }

    /**
     * Adds the finished item's bytes and recomputes the percentage: 50 MB done of 200 MB gives 25.
     * If totalBytes is 0 the float division gives NaN or Infinity, which Math.round turns into 0
     * or Integer.MAX_VALUE, and the clamp keeps it at 100 at most.
     */
    public void onEventMainThread(LongState event) {
        if (!getActivity().isFinishing()) {
            doneBytes += event.getValue();
            int percent = Math.round((float) doneBytes / totalBytes * 100);
            if (percent > 100) {
                percent = 100;
            }
            if (!getActivity().isFinishing()) {
                progressPercentText.setText(percent + "%");
                progressBar.setProgress(percent);
            }
        }

    }

    /**
     * Re-sorts after onPathOpened added a package; the null checks cover an event that arrives
     * before initViews has built the adapter and header.
     */
    public void onEventMainThread(PackageAddedEvent event) {
        if (appAdapter != null && sortBar != null) {
            applySort(sortMode);
            appAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(IndexedItem event) {
        if (!getActivity().isFinishing()) {
            onBatchStep(event.getIndex());
        }
    }

    /**
     * The first ScanFinishedEvent ends the first-load phase, so later resumes do not start the
     * readiness thread again.
     */
    public void onEventMainThread(ScanFinishedEvent event) {
        // reload runs first so the list is built from the scan results before firstLoad is
        // cleared.
        if (!getActivity().isFinishing()) {
            reload();
            firstLoad = false;
        }
    }

    /**
     * Receives each scanned app on the main thread. Its update-time field becomes the sum, over
     * traffic stats lines whose field 3 equals the item's category value, of field 7 as received
     * and field 5 as sent.
     */
    public void onEventMainThread(AppDataHolder event) {
        if (!getActivity().isFinishing()) {
            AppItem fn = event.getAppData();
            if (fn != null) {
                if (trafficStats != null && trafficStats.size() > 0) {
                    long mobileRx = 0;
                    long mobileTx = 0;
                    for (String[] stat : trafficStats) {
                        if (fn.getCategory() == Integer.parseInt(stat[3])) {
                            //is self app
                            mobileRx += Long.parseLong(stat[7]);
                            mobileTx += Long.parseLong(stat[5]);
                        }
                    }
                    fn.setUpdateTime(mobileRx + mobileTx);
                }
                // Apps of any type other than FLAG_NORMAL_APP go to flaggedApps, once per package
                // name, and never reach the visible list.
                if (fn.getAppType() != AppType.FLAG_NORMAL_APP) {
                    boolean exists = false;
                    for (AppItem f : flaggedApps) {
                        if (f.getMessage().equals(fn.getMessage())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        flaggedApps.add(fn);
                    }
                    return;
                }
                // The search hint names the app just added, which serves as progress text during
                // the scan.
                TextView searchTv = (TextView) searchHintView.findViewById(R.id.jd);
                searchTv.setText(getString(R.string.uo, fn.getVersion()));
                // addApp reports whether the item was new, and the list is refreshed only then.
                boolean newAdded = appAdapter.addApp(fn);
                if (newAdded) {
                    appAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    @Override
    public void onResume() {
        // Rereads and reapplies the traffic stats, starts the scan trigger on first load, starts
        // the removal watcher when requested, and re-sorts if a package was added in the meantime.
        super.onResume();

        rarelyCount = 0;
        // read per-uid mobile traffic stats
        if (trafficStats != null && trafficStats.size() > 0) {
            trafficStats.clear();
        }
        try {
            // Each line is split on single spaces and kept only when its second field contains
            // rmnet; if the file can't be read the exception is caught and the list stays empty,
            // so the existing data usage values are left alone.
            FileInputStream fis = new FileInputStream(new File("/proc/net/xt_qtaguid/stats"));
            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader bufferedReader = new BufferedReader(isr);
            String readString = null;

            while ((readString = bufferedReader.readLine()) != null) {
                String[] statLine = readString.split(" ");
                if (statLine[1].contains("rmnet")) {
                    trafficStats.add(statLine);
                }
            }
            isr.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every known app gets its received and sent totals recomputed; with no stats lines
        // nothing is overwritten.
        if (allApps != null && allApps.size() > 0) {
            for (AppItem function : allApps) {

                long mobileRx = 0;
                long mobileTx = 0;
                if (trafficStats != null && trafficStats.size() > 0) {

                    for (String[] stat : trafficStats) {
                        if (function.getCategory() == Integer.parseInt(stat[3])) {
                            //is self app
                            mobileRx += Long.parseLong(stat[7]);
                            mobileTx += Long.parseLong(stat[5]);
                        }
                    }
                    function.setUpdateTime(mobileRx + mobileTx);
                }
            }
        }
        // The data usage tab is re-sorted at once because the values it orders by have just
        // changed.
        if (sortMode == 4) {
            sortByDataUsage();
            appAdapter.setDisplayMode(sortMode);
            appAdapter.notifyDataSetChanged();
        }


        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Polls every 50 ms until the activity reports selection mode, then posts
        // ScanAppsEvent. This happens only before the first load completes.
        if (firstLoad && !scanPolling) {
            // The flag is set on the main thread before the thread starts, so two quick resumes
            // start only one poller. The loop also ends when the fragment is detached, and then no
            // ScanAppsEvent is posted.
            scanPolling = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Activity activity;
                    while ((activity = getActivity()) != null
                            && !((ApkManagerActivity) activity).getSelectionMode()) {
                        SystemClock.sleep(50);
                    }
                    scanPolling = false;

                    if (activity != null) {
                        EventBus.getDefault().post(new ScanAppsEvent());
                    }
                }
            }).start();
        }

        if (backupRequested) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every 3 seconds this collects, once per summary value, the selected apps
                        // that IconLoader.isInstalled no longer finds, and posts an ItemBatch with
                        // the selection size, the removed apps and whether it is finished.
                        int selected = selectedApps.size();
                        boolean isFinished = false;
                        int val = 0;
                        List<AppItem> apps = new ArrayList<>();
                        while (!isFinished) {
                            for (AppItem app : selectedApps) {
                                if (packageHelper != null && getActivity() != null) {
                                    if (!IconLoader.isInstalled(
                                            getActivity().getApplicationContext(), app.getSummary())) {
                                        boolean backedUp = false;

                                        for (AppItem a : apps) {
                                            if (a != null) {
                                                if (a.getSummary().equals(app.getSummary())) {
                                                    backedUp = true;
                                                }
                                            }

                                        }
                                        if (!backedUp) {
                                            apps.add(app);
                                        }
                                    }
                                }
                            }
                            // It finishes once the pass count reaches selected minus removed plus
                            // one. With 3 selected: all 3 gone on the first pass gives 1, done at
                            // once; 2 gone gives a target of 2, done on the second pass; none gone
                            // gives 4 passes, about 12 seconds.
                            val++;
                            if (val >= selected - apps.size() + 1) {
                                isFinished = true;
                            } else {
                                isFinished = false;
                            }
                            EventBus.getDefault().post(new ItemBatch(2,
                                    apps, selected, isFinished));
                            SystemClock.sleep(3000);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }).start();
        }

        // needsRefresh, set by onPathOpened, makes the list re-sort now that the fragment is
        // visible again.
        if (needsRefresh) {
            applySort(sortMode);
            appAdapter.notifyDataSetChanged();
            needsRefresh = false;
        }
        // Cleared whether or not the watcher started, so it takes a fresh onToggled(true) to run
        // again.
        backupRequested = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After unregistering, events posted while paused, including progress from a running
        // batch, are not delivered here; FragmentPausedEvent tells other subscribers about the
        // pause.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new FragmentPausedEvent());

    }
}
