/*
 * Shows the status-bar notifications held in NotificationMonitorService.filteredNotifications as a
 * list, mixed with native ad rows, and offers a filter dialog over installed apps. The host calls
 * initialize() to supply a context and listener; this loads the app list on a worker thread.
 * onCreate registers a receiver for ACTION_GET_NOTIFICATION_COMPLETE and subscribes to EventBus.
 * onCreateView builds the adapter over notificationItems, and onResume broadcasts
 * ACTION_LIST_NOTIFICATION when notification access is granted. Each completion broadcast runs
 * refreshNotifications, which rebuilds notificationItems in place from the service's static list,
 * so initialize and onCreateView must both have run before that broadcast arrives.
 */
package com.cyterex.clean.apkmanager;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.NotificationListAdapter;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.model.bean.TaskInfo;
import com.cyterex.clean.model.event.NotificationAccessRequestedEvent;
import com.cyterex.clean.quietnotifications.AppListResult;
import com.cyterex.clean.service.NotificationMonitorService;
import com.cyterex.clean.view.dialog.AppFilterDialog;
import com.cyterex.clean.view.dialog.ConfirmListener;
import com.cyterex.clean.view.dialog.RefreshCallback;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends Fragment implements ConfirmListener, RefreshCallback  {

    /**
     * Backing list handed by reference to the adapter, so every change to it must be followed by
     * notifyDataSetChanged; it holds notification rows, ad rows and the dismissed placeholder row
     * that onResume adds.
     */
    private List<NotificationItem> notificationItems;
    /**
     * Apps without FLAG_SYSTEM, plus one named package, with enabled entries moved to the front;
     * refresh() reorders it and the filter dialog receives it.
     */
    private List<TaskInfo> appList;
    /**
     * Apps whose package name occurs in the notification_filter_app preference string.
     */
    private List<TaskInfo> enabledAppList;
    /**
     * Notification rows from the last rebuild, without ads; refreshNotifications compares them
     * with the service list to decide whether to rebuild.
     */
    private List<NotificationItem> notifications;

    private ActionListener listener;
    /**
     * Set only by initialize; refreshNotifications and loadInstalledApps dereference it.
     */
    private Context context;
    private View filterButton;
    private NotificationListAdapter notificationAdapter;
    private View contentView;
    private View enableAccessView;
    private NativeAdLoader adLoader;

    /**
     * Set to null once unregistered, so the later unregister paths skip it instead of
     * unregistering twice.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding calls getString and the adapter, so broadcasts that arrive after the
            // activity is gone or finishing are ignored.
            if (getActivity() == null || getActivity().isFinishing()) return;
            refreshNotifications();
        }
    };
    /**
     * Set to true by initialize's worker thread once the app list is non-empty; until then the
     * filter button click does nothing.
     */
    private boolean hasEnabledApps = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; message
     * 1 arrives 50 ms after each rebuild.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (notificationItems.size() == 0 && getActivity() != null && !getActivity().isFinishing()){

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Rebuilds the list only when the service's notifications differ from the last snapshot,
     * keeping any ad row at or near its old position.
     */
    private void refreshNotifications() {
        try {
            boolean bRefresh = false;
            // With a previous snapshot, a rebuild happens on a size change or when any old
            // StatusBarNotification is missing from the service list (an equals-based contains
            // test). For example, old [A, B] against new [B, C] has the same size, but A is
            // missing, so the list is rebuilt.
            if (notifications != null && notifications.size() > 0) {
                if (NotificationMonitorService.filteredNotifications.size() != notifications.size()) {
                    bRefresh = true;
                } else {
                    for (int j = 0; j < notifications.size(); j++) {
                        if (!NotificationMonitorService.filteredNotifications.contains(
                                notifications.get(j).getNotification())) {
                            bRefresh = true;
                            break;
                        }
                    }
                }
            } else {
                // With no previous snapshot, a rebuild happens only if the service now holds
                // anything.
                if (NotificationMonitorService.filteredNotifications.size() > 0) {
                    bRefresh = true;
                }
            }

            if (bRefresh) {
                notifications = new ArrayList<>();
                // remember the ad item and its position so it can be put back after the rebuild
                NotificationItem ad = null;
                int loc = 0;
                // Only the first ad row found and its index are kept; clear() below drops every
                // other row, including the dismissed placeholder.
                for (int i = 0; i < notificationItems.size(); i++) {
                    if (notificationItems.get(i).getAd() != null || notificationItems.get(i).getAdView() != null) {
                        ad = notificationItems.get(i);
                        loc = i;
                        break;
                    }
                }

                notificationItems.clear();
                for (int i = 0; i < NotificationMonitorService.filteredNotifications.size(); i++) {
                    // exclude null notifications
                    if (NotificationMonitorService.filteredNotifications.get(i) != null) {
                        StatusBarNotification sbn = NotificationMonitorService.filteredNotifications.get(i);
                        NotificationItem notification = new NotificationItem();
                        // The title comes straight from the extras and may be null; the text goes
                        // through String.valueOf, so a missing text becomes the string "null".
                        notification.setTitle(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
                        notification.setText(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
                        // A row gets either the large icon or the package name, never both, so the
                        // own-package check below only matches notifications without a large icon.
                        if (sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON) != null) {
                            notification.setIcon((Bitmap) sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON));
                        } else {
                            notification.setPackageName(sbn.getPackageName());
                        }
                        notification.setClearable(sbn.isClearable());
                        notification.setIntent(sbn.getNotification().contentIntent);
                        notification.setNotification(sbn);

                        // This app's own notification whose title equals R.string.pa is flagged as
                        // ongoing.
                        if (notification.getPackageName()!= null &&
                                notification.getPackageName().equals(context.getPackageName()) &&
                                notification.getTitle().equals(getString(R.string.pa))) {
                            notification.setOngoing(true);
                        }

                        notifications.add(notification);
                        notificationItems.add(notification);

                    }
                }

                // Puts the ad back at its old index when that index still exists, otherwise at the
                // end. For example, an ad at index 3 goes to index 3 in a 5-row list, but is
                // appended as index 2 in a 2-row list.
                if (ad != null) {
                    if (notificationItems.size() == 0) {
                        notificationItems.add(ad);
                    } else {
                        if (loc > notificationItems.size() - 1) {
                            notificationItems.add(ad);
                        } else {
                            notificationItems.add(loc, ad);
                        }
                    }
                }

                notificationAdapter.notifyDataSetChanged();
                // The worker sleeps 50 ms and then posts message 1, so uiHandler's empty-list
                // check runs on the handler's thread after this adapter update.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                            uiHandler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            // Any exception here is only printed, so a rebuild that fails after clear() leaves the
            // list as far as it got.
            e.printStackTrace();
        }
    }

    /**
     * The loader is created once per fragment instance, so later onResume calls do not load
     * another ad. Its callback appends ad rows at the end of the list and logs an impression per
     * network.
     */
    private void loadAd() {
        try {
            if (adLoader == null) {
                adLoader = new NativeAdLoader(getActivity(), new NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onLoaded(NativeAd ad, NativeExpressAdView adView) {
                        try {
                            // The callback can arrive after the activity has gone away.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // When both a Facebook ad and an AdMob view are delivered, only the
                            // Facebook ad is used.
                            if (ad != null) {
                                NotificationItem item = new NotificationItem();
                                item.setAd(ad);
                                notificationItems.add(item);
                                notificationAdapter.notifyDataSetChanged();
                                Analytics.getInstance().logNormalEvent("QuickNotificationAd_FBImpression");
                            } else if (adView != null) {
                                NotificationItem item = new NotificationItem();
                                item.setAdView(adView);
                                notificationItems.add(item);
                                notificationAdapter.notifyDataSetChanged();

                                Analytics.getInstance().logNormalEvent("QuickNotificationAd_AMImpression");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Total failure adds no row, and the list stays ad-free.
                    @Override
                    public void onAllFailed() {

                    }
                });

                // The card width is the screen width in dp minus 50, with a floor of 280. If
                // pxToDp returns 360, the width is 310; if it returns 320, 270 falls below the
                // floor, so 280 is used.
                int width = 280;
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int cardWidth = DensityUtil.pxToDp(getActivity(), outMetrics.widthPixels) - 50;
                if (cardWidth >= 280) {
                    width = cardWidth;
                }

                // Both network ids are passed with the computed width, a height of 80 and the
                // QuickNotificationAd placement tag.
                adLoader.load(AdConfig.getFacebookQcnNativeId(), AdConfig.getAdMobQcnNativeId(),
                              width, 80, "QuickNotificationAd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the secure setting enabled_notification_listeners, a colon-separated list of flattened
     * component names. It returns true if any entry belongs to this package, whichever service
     * that entry names, and false when the setting is empty or missing, or on any exception.
     */
    public static boolean isNotificationAccessEnabled(final Context context) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            final String enabledNotificationListeners = "enabled_notification_listeners";
            final String packageName = context.getPackageName();
            final String enabledNotificationListenerString = Settings.Secure.getString(contentResolver, enabledNotificationListeners);
            if (!TextUtils.isEmpty(enabledNotificationListenerString)) {
                final String[] enabledNotificationListeners1 = enabledNotificationListenerString.split(":");
                for (final String enabledNotificationListener : enabledNotificationListeners1) {
                    // Malformed entries unflatten to null and are skipped.
                    final ComponentName componentName = ComponentName.unflattenFromString(enabledNotificationListener);
                    if (componentName != null) {
                        if (TextUtils.equals(packageName, componentName.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Any exception from unregistering is printed and swallowed; the field is nulled only after a
     * successful unregister.
     */
    public void unregisterNotificationReceiver() {
        if (getActivity() == null) return;
        try {
            if (notificationReceiver != null) {
                getActivity().unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces both app lists and is called from initialize's worker thread, because it loads a
     * label for every installed package.
     */
    public List<TaskInfo> loadInstalledApps() {
        appList = new ArrayList<>();
        enabledAppList = new ArrayList<>();
        List<PackageInfo> packageInfoList = null;
        try {
            packageInfoList = context.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfoList != null) {
            String filterApp = ApplicationEx.getPrefs(context).getString("notification_filter_app", "");
            for (int j = 0; j < packageInfoList.size(); j++) {
                try {
                    PackageInfo pInfo = packageInfoList.get(j);
                    // An app is included if it lacks FLAG_SYSTEM, or if it is the one package
                    // named here even when it is a system app.
                    if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            || "com.tencent.mobileqq".equalsIgnoreCase(pInfo.packageName)) {
                        TaskInfo taskInfo = new TaskInfo();
                        taskInfo.name = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        taskInfo.command = pInfo.packageName;
                        // This is a plain substring test on the whole stored preference string,
                        // with no parsing of separators.
                        if (filterApp.contains(pInfo.packageName)) {
                            taskInfo.enabled = true;
                            enabledAppList.add(taskInfo);
                            // Enabled apps are inserted at the front, so they end up first in
                            // reverse scan order: enabled X and then Y gives [Y, X, ...].
                            appList.add(0, taskInfo);
                        } else {
                            appList.add(taskInfo);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one package, such as loading its label, skips only that
                    // package.
                    e.printStackTrace();
                }
            }
        }
        return appList;
    }

    /**
     * Moves enabled apps to the front, reversing their relative order on every call; for example,
     * [A(enabled), B, C(enabled)] becomes [C, A, B]. It then broadcasts ACTION_LIST_NOTIFICATION;
     * enabledAppList is not rebuilt here.
     */
    @Override
    public void refresh() {
        List<TaskInfo> tmpList = new ArrayList<>();
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).enabled) {
                tmpList.add(0, appList.get(i));
            } else {
                tmpList.add(appList.get(i));
            }
        }
        appList = tmpList;
        getActivity().sendBroadcast(new Intent("com.cyterex.clean.ACTION_LIST_NOTIFICATION"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dp, container, false);
        view.findViewById(R.id.xl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
        filterButton = view.findViewById(R.id.xm);
        // This hides the filter button when access is missing, but onResume makes it visible again
        // unconditionally.
        if (!isNotificationAccessEnabled(getActivity())) {
            filterButton.setVisibility(View.GONE);
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until initialize's worker thread has found at least one app.
                if (hasEnabledApps) {
                    new AppFilterDialog(getActivity(), appList, enabledAppList, NotificationListFragment.this).show();
                }

            }
        });

        contentView = view.findViewById(R.id.xo);
        ListView listView = (ListView) view.findViewById(R.id.oa);
        // A fresh list is made each time the view is created, and the new adapter shares this same
        // reference.
        notificationItems = new ArrayList<>();
        notificationAdapter = new NotificationListAdapter(getActivity(), notificationItems, this);
        listView.setAdapter(notificationAdapter);
        enableAccessView = view.findViewById(R.id.xp);
        TextView textView = (TextView) view.findViewById(R.id.xs);
        textView.setText(Html.fromHtml(getString(R.string.j_)));

        enableAccessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });

        contentView.setVisibility(View.VISIBLE);
        enableAccessView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // During touch scrolling or a fling, icon loading is switched off and the adapter
                // uses its cache only. Going idle switches loading back on and redraws, so icons
                // skipped during the scroll are loaded.
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        AppIconLoader2.getInstance().enabled = true;
                        notificationAdapter.setCacheOnly(false);
                        notificationAdapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        AppIconLoader2.getInstance().enabled = false;
                        notificationAdapter.setCacheOnly(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        AppIconLoader2.getInstance().enabled = false;
                        notificationAdapter.setCacheOnly(true);
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        return view;
    }

    /**
     * Opens the notification listener settings with request code 1024. After 1500 ms, and only if
     * the activity is still alive, it posts NotificationAccessRequestedEvent on the default
     * EventBus.
     */
    @Override
    public void onConfirmed() {
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1024);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                EventBus.getDefault().post(new NotificationAccessRequestedEvent());
            }
        }, 1500);
    }

    /**
     * Only delegates to the superclass; request code 1024 gets no handling of its own here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run before the receiver or the filter dialog can work, because both depend on context
     * and appList. The worker thread assigns appList to the same list that loadInstalledApps
     * already stored there.
     */
    public void initialize(Context context, ActionListener listener) {
        this.listener = listener;
        this.context = context;

        new Thread(new Runnable() {
            @Override
            public void run() {
                appList = loadInstalledApps();
                if (appList != null && appList.size() > 0) {
                    hasEnabledApps = true;
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyterex.clean.ACTION_GET_NOTIFICATION_COMPLETE");
        // Registered against the activity, so getActivity() must be non-null here. Registration
        // through EventBus.getDefault() is paired with EventBus.getDefault().unregister(this) in onDestroy.
        getActivity().registerReceiver(notificationReceiver, intentFilter);

        // Subscribing lets onEventMainThread receive AppListResult events on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing before onCreateView, and animates only while notification access is not
     * granted.
     */
    public void refreshAdapter() {
        if (notificationAdapter != null) {
            if (!isNotificationAccessEnabled(getActivity())) {
                try {
                    notificationAdapter.animateRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On API levels above GINGERBREAD_MR1, hands the event's app list to the adapter and redraws.
     */
    public void onEventMainThread(AppListResult event) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (notificationAdapter != null) {
                notificationAdapter.setNotifications(event.appList);
                notificationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Forces the filter button and content visible and hides the access prompt. With access
     * granted, it drops a leading dismissed placeholder and asks for a new notification listing.
     * Without access, it adds a dismissed placeholder row, but only into an empty list.
     */
    @Override
    public void onResume() {
        super.onResume();

        filterButton.setVisibility(View.VISIBLE);
        enableAccessView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        if (isNotificationAccessEnabled(getActivity())) {
            if (notificationItems != null) {
                if (notificationItems.size() > 0) {
                    // Only index 0 needs checking, because the placeholder is only ever added to
                    // an empty list.
                    if (notificationItems.get(0).isDismissed()) {
                        notificationItems.remove(0);
                    }
                }
            }
            notificationAdapter.notifyDataSetChanged();

            getActivity().sendBroadcast(new Intent("com.cyterex.clean.ACTION_LIST_NOTIFICATION"));
        } else {
            NotificationItem notificationItem = new NotificationItem();
            notificationItem.setDismissed(true);
            if (notificationItems.size() == 0 ) {
                notificationItems.add(0, notificationItem);
                notificationAdapter.notifyDataSetChanged();
            }

        }

        // Runs on every resume, but loadAd builds and loads its ad only the first time.
        loadAd();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases the ad loader and leaves EventBus, to match onCreate. The receiver is unregistered
     * here only when the activity exists and is not finishing and the receiver has not already
     * been removed.
     */
    @Override
    public void onDestroy() {
        if (adLoader != null) {
            adLoader.destroy();
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (notificationReceiver != null) {
                getActivity().unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            }
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
