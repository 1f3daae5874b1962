/*
 * Shows the notifications held back by quiet mode, newest first, with a native ad below the list.
 * onCreate takes the in-memory list from NotificationMonitorService, reads the notification store
 * when that list is empty, sorts by timestamp and hands the list to NotificationAdapter. Later
 * AppListHolder events replace the list. updateView shows the list, a hint when quiet mode is on
 * with nothing held, or a prompt when it is off that leads to the listener settings or to
 * QuietNotificationSettingsActivity. Quiet mode counts as on only when notification access is
 * granted and "quiet_notifications_switch" is true.
 */
package com.cyterex.clean.quietnotifications;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BaseActivity;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.model.event.ListenerSettingsOpenedEvent;
import com.cyterex.clean.quietnotifications.database.NotificationStore;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.clean.service.NotificationMonitorService;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuietNotificationsActivity extends BaseActivity implements DataChangeListener {

    private TextView emptyText;
    private TextView hintText;
    private RelativeLayout emptyLayout;

    private ApplicationEx app;
    private ListView listView;

    /**
     * Given the notifications list and told to redraw whenever that list changes.
     */
    private NotificationAdapter adapter;
    /**
     * Orders notifications by timestamp, newest first.
     */
    private Comparator<NotificationItem> timeComparator;
    /**
     * Shared by updateView, the clear button in onResume and the adapter; replaced whenever an
     * AppListHolder arrives.
     */
    private List<NotificationItem> notifications;
    private LinearLayout adContainer;
    private RelativeLayout adView;
    private NativeAdLoader adLoader = null;


    /**
     * Three outcomes: on with items shows the list; on and empty shows the hint; off shows the
     * prompt and wires its click.
     */
    private void updateView(List<NotificationItem> list){
        if(isQuietModeEnabled()){
            if(list.size() > 0){
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
            // A disabled view does not react to clicks, so a prompt listener set while quiet mode
            // was off stays inert while it is on.
            emptyLayout.setEnabled(false);
        }else{
            emptyLayout.setEnabled(true);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(Html.fromHtml(getString(R.string.p2)));
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // With access granted, the tap opens the settings screen with the extra set to
                    // 1 so leaving it comes back here. Without access, it opens the system
                    // listener settings and posts ListenerSettingsOpenedEvent 1500 ms later.
                    if(NotificationListFragment.isNotificationAccessEnabled(getApplicationContext())){
                        Intent intent = new Intent(QuietNotificationsActivity.this, QuietNotificationSettingsActivity.class);
                        intent.putExtra("fromQuietNotificationsActivity",1);
                        startActivity(intent);
                        finish();
                    }else{
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                EventBus.getDefault().post(new ListenerSettingsOpenedEvent());
                            }
                        }, 1500);
                    }
                }
            });
        }
    }

    /**
     * Both conditions are needed; a stored switch of true without notification access still counts
     * as off.
     */
    private boolean isQuietModeEnabled() {
        return NotificationListFragment.isNotificationAccessEnabled(getApplicationContext())
                && app.getQuietNotificationPrefs().getBoolean("quiet_notifications_switch", false);
    }

    /**
     * load Facebook/AdMob native ad
     */
    private void loadNativeAd() {
        try {
            adContainer = findViewById(R.id.gq);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without an inflater no ad is requested and the container stays as laid out.
            if (inflater != null) {
                adView = (RelativeLayout) inflater.inflate(R.layout.df, null);
                adLoader = new NativeAdLoader(this, new NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onAllFailed() {
                        // When no ad could be loaded, the container is hidden.
                        if(!isFinishing()) adContainer.setVisibility(View.GONE);
                    }

                    // A Facebook ad takes precedence over an AdMob one, and nothing is attached
                    // once the activity is finishing.
                    @Override public void onLoaded(NativeAd facebookAd, NativeExpressAdView admobAd) {

                        try{
                            if (!isFinishing()) {
                                if (null != facebookAd) {

                                    bindNativeAd(facebookAd, adView);
                                    // Existing children are removed first so the container holds
                                    // only the newest ad.
                                    adContainer.removeAllViews();
                                    adContainer.addView(adView);
                                    adContainer.setVisibility(View.VISIBLE);
                                    Analytics.getInstance().logNormalEvent("QuietNotificationAd_FBImpression");

                                } else if (null != admobAd) {

                                    adContainer.removeAllViews();
                                    adContainer.addView(admobAd);
                                    adContainer.setVisibility(View.VISIBLE);
                                    Analytics.getInstance().logNormalEvent("QuietNotificationAd_AMImpression");
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                });

                // Ad width is the screen width in dp minus 16, with 280 as the minimum: 360 dp
                // gives 344, and 240 dp gives 224, which is raised to 280.
                int adWidth = 280;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();

                wm.getDefaultDisplay().getMetrics(dm);

                adWidth = DensityUtil.pxToDp(this, dm.widthPixels) - 16;

                if (adWidth < 280) adWidth = 280;
                adLoader.load(AdConfig.getFacebookQnNativeId(), AdConfig.getAdMobQnNativeId(),
                        adWidth, 80, "QuietNotificationAd");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Adapter callback; updateView runs first so an emptied list switches to the hint instead of
     * showing no rows.
     */
    @Override
    public void onDataChanged() {
        updateView(notifications);
        adapter.notifyDataSetChanged();
    }

    /**
     * set adView with fb ad content
     */
    public void bindNativeAd(NativeAd nativeAd, View admobAd) {

        ImageView iconView = admobAd.findViewById(R.id.w9);
        TextView titleView = admobAd.findViewById(R.id.wb);
        TextView subtitleView = admobAd.findViewById(R.id.wc);
        TextView actionTextView = admobAd.findViewById(R.id.w_);
        FrameLayout choicesContainer = admobAd.findViewById(R.id.w8);

        actionTextView.setText(nativeAd.getAdCallToAction());
        actionTextView.setVisibility(View.VISIBLE);
        // set ad content
        titleView.setText(nativeAd.getAdTitle());
        subtitleView.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);

        nativeAd.registerViewForInteraction(admobAd);

        // add the AdChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);

        // The AdChoices view gets a 30 dp square at the bottom-left of its container.
        FrameLayout.LayoutParams adChoicesParams =
                new FrameLayout.LayoutParams(
                        DisplayUtils.dpToPx(30, getResources()), DisplayUtils.dpToPx(30, getResources()));
        adChoicesParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        choicesContainer.addView(adChoicesView, adChoicesParams);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.b7);
        EventBus.getDefault().register(this);
        app = (ApplicationEx) getApplication();

        listView = findViewById(R.id.oa);

        ImageView settingBtn = findViewById(R.id.o_);
        settingBtn.setImageDrawable(DrawableLoader.load(this, R.xml.y));
        // Opens settings with the extra set to 1 and finishes, so leaving settings recreates this
        // screen.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(QuietNotificationsActivity.this, QuietNotificationSettingsActivity.class);
                intent.putExtra("fromQuietNotificationsActivity",1);
                startActivity(intent);
                finish();
            }
        });
        emptyText = findViewById(R.id.oc);
        hintText = findViewById(R.id.od);
        emptyLayout = findViewById(R.id.ob);
        // Descending by timestamp: 200 against 100 returns -1, so the item with 200 is listed
        // first; equal timestamps return 0.
        timeComparator = new Comparator() {
            public int compareTime(NotificationItem notificationItem, NotificationItem notificationItem1) {
                if (notificationItem.getTimestamp() > notificationItem1.getTimestamp())
                    return -1;
                if (notificationItem.getTimestamp() < notificationItem1.getTimestamp())
                    return 1;
                return 0;
            }

            @Override
            public int compare(Object object, Object object1) {
                return compareTime((NotificationItem) object, (NotificationItem) object1);
            }
        };
        // Copying the service list lets sorting and clearing here leave the service's own list
        // untouched.
        notifications = new ArrayList<NotificationItem>(NotificationMonitorService.quietNotifications);

        if (notifications.size() >= 0) {
            try {
                // Only when nothing is held in memory are stored notifications loaded from
                // NotificationStore.
                if (notifications.size() == 0) {
                    NotificationStore notificationStore = (NotificationStore) TableRegistry.getInstance().getTable(1);
                    Collection notificationItemList = notificationStore.getAllNotifications();
                    if (notificationItemList.size() > 0)
                        notifications.addAll(notificationItemList);
                }
                if (notifications.size() > 1)
                    Collections.sort(notifications, timeComparator);
                // The adapter receives the same list object as notifications, so clearing that
                // field's list also empties the adapter until setItems swaps it.
                adapter = new NotificationAdapter(getBaseContext(), notifications);
                adapter.setListener(this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // While the list moves, icon loading is paused and the adapter uses cached data only; at
        // idle both are restored and rows redraw.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        AppIconLoader2.getInstance().enabled = false;
                        adapter.setCacheOnly(true);
                        break;
                    case SCROLL_STATE_IDLE:
                        AppIconLoader2.getInstance().enabled = true;
                        adapter.setCacheOnly(false);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        // Guarded so unregistering never runs for an instance that is not registered.
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The new list, sorted newest first, replaces the notifications field and is given to the
     * adapter, so onDataChanged and onResume read the same contents that are displayed.
     */
    public void onEventMainThread(AppListHolder appListHolder) {
        // The event's own list is sorted in place before it is copied.
        if (appListHolder.apps.size() > 1)
            Collections.sort(appListHolder.apps, timeComparator);
        notifications = new ArrayList<NotificationItem>(appListHolder.apps);
        updateView(notifications);
        adapter.setItems(notifications);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes visibility from the current list, since quiet mode or access may have changed
     * while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateView(notifications);
        // The clear button is wired only when quiet mode is on at resume. Tapping it empties the
        // shown list, switches to the hint and posts QuietNotificationsStub.
        if (isQuietModeEnabled()) {
            findViewById(R.id.oe).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    notifications.clear();
                    updateView(notifications);
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new QuietNotificationsStub());
                }
            });
        }
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }
}
