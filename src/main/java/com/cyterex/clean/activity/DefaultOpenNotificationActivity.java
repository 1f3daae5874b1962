package com.cyterex.clean.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.cyterex.clean.service.accessibility.PowerAccessibilityService;

/**
 * Opened from the notification list when the accessibility service is on: opens the notification
 * access settings for the service to switch this app on, and closes them again once it reports
 * success. Without a report within 8 s it gives up and closes.
 */
public class DefaultOpenNotificationActivity extends Activity {
    private static final int REQUEST_NOTIFICATION_SETTINGS = 0x00000400;

    private final Handler handler = new Handler();

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            PowerAccessibilityService.setNotificationGuideActive(DefaultOpenNotificationActivity.this, false);
            finish();
        }
    };

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getIntExtra("result", -1) == 1) {
                handler.removeCallbacks(timeout);
                finishActivity(REQUEST_NOTIFICATION_SETTINGS);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerAccessibilityService.addReceiver(this, resultReceiver);
        PowerAccessibilityService.setNotificationGuideActive(this, true);
        try {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), REQUEST_NOTIFICATION_SETTINGS);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(timeout, 8000L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        PowerAccessibilityService.removeReceiver(this, resultReceiver);
        super.onDestroy();
    }
}
