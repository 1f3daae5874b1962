/*
 * On any broadcast it is registered for, starts MainService through the application context. It
 * starts the app-lock monitor only when at least one app is on the locked list.
 */
package com.cyterex.clean.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.service.AppLockService;
import com.cyterex.clean.service.MainService;

public class ServiceMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            appContext.startService(new Intent(context, MainService.class));
            // With an empty locked list the monitor is left stopped, so the service-start path
            // costs nothing extra for users who lock no apps.
            if (AppLockManager.getLockedApps(appContext).size() > 0) {
                AppLockService.startMonitor(context);
            }
        }
    }
}
