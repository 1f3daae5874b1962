/*
 * Shows the apps recorded in the network-protect history table, each with its combined received
 * and sent traffic, and a native ad below the list. onCreate sets up the list with an empty
 * backing list and then posts loadHistory. loadHistory builds AppUsage rows from the table and the
 * package manager and sends them to HistoryHandler as message what 0 (rows) or what 1 (nothing).
 * The handler calls showHistory or showEmptyState, which swap visibility between the list lu and
 * the view lt. loadAd runs once per instance and fills the ad container with a Facebook ad if one
 * arrives, otherwise with an AdMob express view.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.FlashlightController;
import com.cyterex.clean.cache.TrafficMonitor;
import com.cyterex.clean.model.adapter.AppListAdapter3;
import com.cyterex.clean.model.bean.AppUsage;
import com.cyterex.clean.model.bean.TimeRange;
import com.cyterex.clean.quietnotifications.database.NetworkProtectDao;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.DrawableLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NetworkProtectHistoryActivity extends BaseActivity {
    private AQuery viewFinder;
    private PackageManager packageManager;
    private AppListAdapter3 adapter;
    private List<AppUsage> historyList;
    private boolean fromBarHistory;
    /**
     * Created in the constructor, so it is bound to the thread that constructs the activity;
     * onDestroy clears its queue.
     */
    private HistoryHandler handler;
    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone finds
     * null and is dropped instead of touching dead views.
     */
    private static class HistoryHandler extends Handler {
        private WeakReference<NetworkProtectHistoryActivity> activityRef;
        private HistoryHandler(NetworkProtectHistoryActivity activity) {
            this.activityRef = new WeakReference<NetworkProtectHistoryActivity>(activity);
        }
        @Override
        public final void handleMessage(Message message) {
            final NetworkProtectHistoryActivity activity = activityRef.get();
            // A finishing activity is also skipped, so the list is never refreshed while the
            // screen is closing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                switch (message.what) {
                    case 0:
                        // message.obj is the list built in loadHistory; the cast is unchecked, and
                        // loadHistory is the only place that posts what 0.
                        activity.showHistory((List<AppUsage>) message.obj);
                        break;
                    case 1:
                        activity.showEmptyState();
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public NetworkProtectHistoryActivity() {
        this.handler = new HistoryHandler(this);
    }

    private void loadHistory() {
        List<AppUsage> associatedHistory = new ArrayList<AppUsage>();
        // Protected and ignored packages are merged into one set, and an app found in either gets
        // its foreground flag set to true below.
        Set<String> set = FlashlightController.getProtectedPackages((Context)this.getApplicationContext());
        set.addAll(FlashlightController.getIgnoredPackages(this.getApplicationContext()));
        // Table 3 of the registry is cast to NetworkProtectDao; each TimeRange supplies a package
        // name, a start time and a duration.
        List<TimeRange> timeRangeList = ((NetworkProtectDao)TableRegistry.getInstance().getTable(3)).queryAll();
        if (timeRangeList != null) {
            for (final TimeRange timeRange : timeRangeList) {
                // Each entry has its own try, so a package that is no longer installed
                // (getPackageInfo throws NameNotFoundException) skips only that row.
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(timeRange.getName(), 0);
                    if (packageInfo != null) {
                        AppUsage usage = new AppUsage();
                        if (set.contains(packageInfo.packageName)) {
                            usage.setForeground(true);
                        } else {
                            usage.setForeground(false);
                        }
                        long appRxTraffic = 0;
                        long appTxTraffic = 0;
                        int uid = packageInfo.applicationInfo.uid;

                        // The usageStatsGranted flag set in onCreate is passed to both per-uid
                        // byte reads.
                        appRxTraffic = TrafficMonitor.getRxBytes(uid, usageStatsGranted);
                        appTxTraffic = TrafficMonitor.getTxBytes(uid, usageStatsGranted);
                        long appTraffic = 0;
                        // A total of zero or below is stored as 0: rx 1200 and tx 300 give 1500,
                        // while rx -1 and tx 0 give 0.
                        if (appRxTraffic + appTxTraffic > 0) {
                            appTraffic = appRxTraffic + appTxTraffic;
                        }
                        // The setters are used as storage slots: cpuTime holds the traffic total,
                        // memorySize the history start time and usageTime its duration.
                        usage.setCpuTime(appTraffic);
                        usage.setMemorySize(timeRange.getStartTime());
                        usage.setUsageTime(timeRange.getDuration());
                        usage.setAppName(String.valueOf(packageInfo.applicationInfo.loadLabel(this.getPackageManager())));
                        usage.setVersionName(packageInfo.versionName);
                        usage.setInstallTime(packageInfo.firstInstallTime);
                        usage.setSystemApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                        usage.setPackageName(packageInfo.packageName);
                        usage.setUid(packageInfo.applicationInfo.uid);
                        // updateTime is the moment this list was built, not a time taken from the
                        // table.
                        usage.setUpdateTime(System.currentTimeMillis());
                        associatedHistory.add(usage);
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        // A non-empty list goes out as what 0 with the list in obj; otherwise what 1 with no
        // payload brings up the empty state.
        if (associatedHistory.size() > 0) {
            final Message obtain = Message.obtain();
            obtain.what = 0;
            obtain.obj = associatedHistory;
            handler.sendMessage(obtain);
        } else if (associatedHistory.size() == 0) {
            final Message obtain2 = Message.obtain();
            obtain2.what = 1;
            handler.sendMessage(obtain2);
        }
    }

    /**
     * The adapter was built on historyList, so clearing and refilling that same list and then
     * notifying is what refreshes the ListView.
     */
    private void showHistory(final List<AppUsage> histroy) {
        historyList.clear();
        historyList.addAll(histroy);
        adapter.notifyDataSetChanged();
        // lt is hidden and the list lu shown; showEmptyState does the reverse.
        this.viewFinder.find(R.id.lt).visibility(View.GONE);
        this.viewFinder.find(R.id.lu).visibility(View.VISIBLE);
    }

    private void showEmptyState() {
        this.viewFinder.find(R.id.lt).visibility(View.VISIBLE);
        this.viewFinder.find(R.id.lu).visibility(View.GONE);
    }

    private NativeAdLoader adManager = null;
    private LinearLayout adContainer;

    private void loadAd() {
        try {
            // Only the first call does any work, so repeated calls never create a second loader or
            // inflate the ad layout twice.
            if (adManager != null) {
                return;
            }
            adContainer = (LinearLayout) findViewById(R.id.gq);
            LayoutInflater inflater = null;
            final int nativeAdLayoutId = R.layout.de;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            // With a non-null root, inflate attaches the layout to adContainer and returns that
            // root, so adView is adContainer itself and bindFacebookAd searches it for the ad's
            // views.
            LinearLayout adView = (LinearLayout) inflater.inflate(nativeAdLayoutId, adContainer);
            adManager = new NativeAdLoader(this, new NativeAdLoader.NativeAdCallback() {
                @Override
                public void onLoaded(NativeAd k, NativeExpressAdView view) {
                    try {
                        // The callback can arrive after the screen has started finishing; in that
                        // case nothing is shown or logged.
                        if (!NetworkProtectHistoryActivity.this.isFinishing()) {
                            if (k != null) {
                                NetworkProtectHistoryActivity.this.bindFacebookAd(NetworkProtectHistoryActivity.this, k, adView);
                                adContainer.setVisibility(View.VISIBLE);
                                Analytics.getInstance().logNormalEvent("NetworkHistoryAd_FBImpression");
                            } else if (view != null) {
                                adContainer.removeAllViews();
                                adContainer.addView(view);
                                adContainer.setVisibility(View.VISIBLE);
                                Analytics.getInstance().logNormalEvent("NetworkHistoryAd_AMImpression");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAllFailed() {
                    // When every source fails, the container is hidden so no blank space is left.
                    if (!NetworkProtectHistoryActivity.this.isFinishing()) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            });
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            int _280 = 280;
            // The ad width is the screen width in dp, but never below 280: a converted width of
            // 360 is used as is, while 240 becomes 280. The height is fixed at 80.
            int width = DensityUtil.pxToDp(this, metrics.widthPixels) >= _280 ? DensityUtil.pxToDp(this, metrics.widthPixels) : _280;
            int height = 80;
            adManager.load(AdConfig.getFacebookNhNativeId(), AdConfig.getAdMobNhNativeId(), width, height, "NetworkHistoryAd");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the inflated layout with the ad's call to action, title, body and icon, registers the
     * view for interaction, then pins a 14 dp AdChoices view to the bottom-right of its frame with
     * margins from dimens e8 and e9.
     */
    public void bindFacebookAd(final Context mContext, final NativeAd item, final View adView) {
        final ImageView logo = (ImageView)adView.findViewById(R.id.w9);
        final TextView headline = (TextView) adView.findViewById(R.id.wb);
        final TextView desc = (TextView) adView.findViewById(R.id.wc);
        final TextView action = (TextView) adView.findViewById(R.id.w_);
        final FrameLayout mAdChoicesContainer = (FrameLayout) adView.findViewById(R.id.w8);

        action.setText(item.getAdCallToAction());
        action.setVisibility(View.VISIBLE);
        headline.setText(item.getAdTitle());
        desc.setText(item.getAdBody());
        NativeAd.downloadAndDisplayImage(item.getAdIcon(), logo);

        // The whole container is registered, not just the action text, so the SDK treats taps on
        // any part of it as ad clicks.
        item.registerViewForInteraction(adView);

        AdChoicesView adChoicesView = new AdChoicesView(mContext, item, true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(14, getResources()), DisplayUtils.dpToPx(14, getResources()));
        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.e8), getResources().getDimensionPixelSize(R.dimen.e9));
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mAdChoicesContainer.addView(adChoicesView, lp);
    }

    @Override
    public void onBackPressed() {
        // When opened from the bar history shortcut, back leads to the speed screen with
        // bar_to_speed set; CLEAR_TOP removes activities above an existing NetSpeedActivity
        // instead of stacking another copy. Either way, finish follows.
        if(fromBarHistory){
            Intent speedIntent = new Intent(this, NetSpeedActivity.class);
            speedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            speedIntent.putExtra("bar_to_speed",true);
            startActivity(speedIntent);
        }
        finish();
    }

    /**
     * Stays false unless onCreate runs on a release above Lollipop MR1 (API 22) and TrafficMonitor
     * reports support; loadHistory passes it to every traffic read.
     */
    private boolean usageStatsGranted = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ax);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            usageStatsGranted = TrafficMonitor.isTrafficSupported(this);
        }

        this.viewFinder = new AQuery(this);

        // Both toolbar icons are tinted with -1, which as an ARGB int is opaque white. The d0 icon
        // calls onBackPressed, so it takes the same fromBarHistory route as the system back key.
        this.viewFinder.find(R.id.d0).image(DrawableLoader.load((Context)this, R.xml.o).tint(-1)).clicked(new View.OnClickListener() {
            public final void onClick(final View view) {
                NetworkProtectHistoryActivity.this.onBackPressed();
            }
        });
        this.viewFinder.find(R.id.ls).image(DrawableLoader.load((Context) this, R.xml.n).tint(-1)).clicked(new View.OnClickListener() {
            public final void onClick(final View view) {
                startActivity(new Intent(NetworkProtectHistoryActivity.this, WhiteListViewActivity.class));
            }
        });

        ListView listview = (ListView) findViewById(R.id.lu);
        // reset unread mark
        ApplicationEx.getPrefs((Context) this).edit().putBoolean("isShowNetDot", false).apply();

        Intent intent = getIntent();
        if (intent != null) {
            fromBarHistory = intent.getBooleanExtra("bar_to_history", false);
            // openedFromStatusBar only triggers the analytics click event here.
            openedFromStatusBar = getIntent()
                    .getBooleanExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", false);
            if (openedFromStatusBar) {
                Analytics.getInstance().logButtonClick("StatusBar-NetSpeedHistory");
            }
        }

        packageManager = this.getPackageManager();

        // historyList must exist before the adapter, which receives this same list object and so
        // shares it with showHistory.
        historyList = new ArrayList<>();
        adapter = new AppListAdapter3(NetworkProtectHistoryActivity.this, historyList);
        listview.setAdapter(adapter);

        // Posting defers loadHistory until after onCreate returns; the Handler is created on the
        // main thread, so the table query and package lookups still run there.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadHistory();
            }
        });

        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adManager != null) {
            adManager.destroy();
        }

        // Removing all callbacks and messages stops a queued what 0 or what 1 from running after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    /**
     * Set from the KEY_COME_FROM_STATUS_BAR_BUTTON extra in onCreate; stays false when there is no
     * intent or no such extra.
     */
    boolean openedFromStatusBar = false;
}
