/*
 * Full-screen charging pager that opens on page 1, the battery status fragment. Page 0 is empty,
 * and on SDK versions above 18 a notification list fragment forms page 2. Swiping to page 0, or
 * receiving the finish broadcast, unregisters the fragments' receivers and finishes. The battery
 * fragment's refresh callback moves to page 2, where the notification adapter is refreshed only on
 * the first visit. onAction, and Back pressed on page 2, both return to page 1. currentPage
 * records the page for the Back handling.
 */
package com.cyterex.clean.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.apkmanager.ActionListener;
import com.cyterex.clean.apkmanager.BatteryStatusFragment;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.apkmanager.PlaceholderFragment;
import com.cyterex.clean.apkmanager.RefreshListener;
import com.cyterex.clean.model.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuickChargingActivity extends BaseFragmentActivity implements RefreshListener, ActionListener {


    private ViewPager pager;
    private NotificationListFragment notificationFragment;
    private BatteryStatusFragment batteryFragment;
    /**
     * The receiver is registered in onCreate for the finish action and unregistered in onDestroy.
     * On receipt it tears down the same receivers as swiping to page 0.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            batteryFragment.unregisterBatteryReceiver();
            if (notificationFragment != null) {
                notificationFragment.unregisterNotificationReceiver();
            }
            finish();
        }

    };
    /**
     * Starts at 1, matching the index passed to setCurrentItem(1, true) in initPages.
     */
    private int currentPage = 1;
    /**
     * This flag is set on the first visit to page 2, so refreshAdapter runs once per activity
     * instance.
     */
    private boolean chartLoaded = false;

    protected void initPages() {
        List fragments = new ArrayList();
        fragments.add(new PlaceholderFragment());
        this.batteryFragment = new BatteryStatusFragment();
        this.batteryFragment.setCallback((RefreshListener) this);
        fragments.add(this.batteryFragment);
        // SDK_INT > 18 means API 19 and up. Below that, notificationFragment stays null and the
        // pager has only pages 0 and 1, which is why it is null-checked elsewhere.
        if (Build.VERSION.SDK_INT > 18) {
            this.notificationFragment = new NotificationListFragment();
            this.notificationFragment.initialize(this, this);
            fragments.add(this.notificationFragment);
        }
        this.pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, this));
        this.pager.setCurrentItem(1, true);
        // A limit of 3 keeps all of at most three pages alive, so swiping never destroys the
        // fragments or their receivers.
        this.pager.setOffscreenPageLimit(3);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int state) {
                // page 0 is an empty page; swiping to it closes the screen
                if (state == 0) {
                    batteryFragment.unregisterBatteryReceiver();
                    if (notificationFragment != null) {
                        notificationFragment.unregisterNotificationReceiver();
                    }
                    QuickChargingActivity.this.finish();
                    return;
                }
                if (state == 1) {
                    currentPage = 1;
                    return;
                }
                if (state == 2) {
                    currentPage = 2;
                    // Page 2 exists only when notificationFragment was created, so this
                    // dereference runs only when it is non-null.
                    if (!QuickChargingActivity.this.chartLoaded) {
                        QuickChargingActivity.this.chartLoaded = true;
                        notificationFragment.refreshAdapter();
                        return;
                    }
                }
            }
        });
    }

    public void hideSystemUiBarFromView(View view) {
        try {
            int currentFlags = view.getSystemUiVisibility();

            if ((currentFlags | 0x1000) != currentFlags) {
                int flags = currentFlags | 0xF01;
                // Each of the extra bits is added only from the SDK level checked before it.
                if (Build.VERSION.SDK_INT >= 14) {
                    flags |= 2;
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    flags |= 4;
                }
                view.setSystemUiVisibility(Build.VERSION.SDK_INT >= 18 ? flags | 0x1000 : flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAction() {
        this.pager.setCurrentItem(1, true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes this screen. On page 2 it
        // returns to page 1, and elsewhere it does nothing.
        if (this.currentPage == 2) {
            this.pager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b5);
        this.pager = ((ViewPager) findViewById(R.id.gf));
        initPages();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyterex.clean.action_finish_quick_charging");
        registerReceiver(this.finishReceiver, filter);
    }

    @Override
    public void onDestroy() {
        ((ApplicationEx) getApplication()).setCurrentActivity((Activity) null);
        // This pairs with the registration in onCreate. The fragment receivers are unregistered
        // again here because they may still be active when the screen closes another way.
        unregisterReceiver(this.finishReceiver);
        if (this.batteryFragment != null) {
            this.batteryFragment.unregisterBatteryReceiver();
        }
        if (this.notificationFragment != null) {
            this.notificationFragment.unregisterNotificationReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The decor view's UI flags are reapplied on each resume, and any exception is printed
            // rather than thrown.
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }

    @Override
    public void refresh() {
        // Moves to index 2 via setCurrentItem(2, true).
        this.pager.setCurrentItem(2, true);
    }
}
