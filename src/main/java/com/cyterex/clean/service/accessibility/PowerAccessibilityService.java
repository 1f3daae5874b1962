package com.cyterex.clean.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Drives the system Settings screens for the tools that need a tap there: force stop of each app
 * in power boost, clearing the cached data on the storage screen, and granting this app's
 * notification access. A tool sets its flag just before it opens the Settings screen; the service
 * taps through the screen, clears the flag and broadcasts the done action (int extra "result",
 * 1 = success) to the receivers added with addReceiver. While a flag is set, the state action
 * (boolean extra "cando") tells the app lock to leave Settings unlocked.
 */
public class PowerAccessibilityService extends AccessibilityService {
    /** Request code of openSettings; the tools handle it in onActivityResult. */
    private static final int REQUEST_SETTINGS = 1586;

    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static volatile boolean cleaning = false;
    private static volatile boolean boosting = false;
    private static volatile boolean notificationGuide = false;
    /** 0 = the first tap of the current flag is pending, 1 = the confirming tap is. */
    private static volatile int step = 0;

    private static String getDoneAction(Context context) {
        return context.getPackageName() + ".accessibility.DONE";
    }

    public static String getStateAction(Context context) {
        return context.getPackageName() + ".accessibility.STATE";
    }

    /** True when the user has turned this service on in the accessibility settings. */
    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, PowerAccessibilityService.class);
        for (String name : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the accessibility settings for result REQUEST_SETTINGS; false if they can't open. */
    public static boolean openSettings(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_SETTINGS);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setCleaning(Context context, boolean active) {
        cleaning = active;
        step = 0;
        sendState(context, active);
    }

    public static void setBoosting(Context context, boolean active) {
        boosting = active;
        step = 0;
        sendState(context, active);
    }

    public static void setNotificationGuideActive(Context context, boolean active) {
        notificationGuide = active;
        step = 0;
        sendState(context, active);
    }

    public static void addReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(getDoneAction(context)));
    }

    public static void removeReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendState(Context context, boolean active) {
        Intent intent = new Intent(getStateAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("cando", active);
        context.sendBroadcast(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!(cleaning || boosting || notificationGuide) || event == null
                || !SETTINGS_PACKAGE.equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (step == 0) {
            String first;
            if (boosting) {
                first = settingsString("force_stop");
            } else if (cleaning) {
                first = settingsString("memory_media_cache_usage");
            } else {
                first = getApplicationInfo().loadLabel(getPackageManager()).toString();
            }
            if (click(root, first)) {
                step = 1;
            }
        } else if (click(root, settingsString(notificationGuide ? "allow" : "dlg_ok"))
                || click(root, getString(android.R.string.ok))) {
            boolean wasBoosting = boosting;
            cleaning = false;
            boosting = false;
            notificationGuide = false;
            step = 0;
            Intent done = new Intent(getDoneAction(this));
            done.setPackage(getPackageName());
            done.putExtra("result", 1);
            sendBroadcast(done);
            sendState(this, false);
            if (wasBoosting) {
                // Back to the boost screen, which opens the next app's details.
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /** A string of the Settings app in the current language, or null if it has none by that name. */
    private String settingsString(String name) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = res.getIdentifier(name, "string", SETTINGS_PACKAGE);
            return id == 0 ? null : res.getString(id);
        } catch (Exception e) {
            return null;
        }
    }

    /** Taps the first enabled node showing the text, or its nearest clickable parent. */
    private static boolean click(AccessibilityNodeInfo root, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            AccessibilityNodeInfo target = node;
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            if (target != null && target.isEnabled()
                    && target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return true;
            }
        }
        return false;
    }
}
