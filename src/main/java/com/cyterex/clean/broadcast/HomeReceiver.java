/*
 * Receives the system's close-dialogs broadcast and reacts only when its reason is the home key or
 * the recent-apps key. Both cases ask ResentService and LockService to hide their screens. For
 * recent apps, it also starts the home screen and rebroadcasts the close request so that the
 * recents list is dismissed.
 */
package com.cyterex.clean.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyterex.clean.locker.service.LockService;
import com.cyterex.clean.locker.service.ResentService;

public final class HomeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra may be absent, so reason can be null; both checks call equals on the constant,
        // so a null reason matches neither branch and nothing happens.
        String reason = intent.getStringExtra("reason");
        try {
            if ("homekey".equals(reason)) {
                ResentService.requestHide(context);
                LockService.sendHide(context);
            } else {
                if ("recentapps".equals(reason)) {
                    ResentService.requestHide(context);
                    LockService.sendHide(context);
                    // Send the user to the launcher and dismiss the recent apps screen
                    Intent homeIntent = new Intent("android.intent.action.MAIN");
                    homeIntent.addCategory("android.intent.category.HOME");
                    Intent flaggedIntent = homeIntent.setFlags(67108864);
                    flaggedIntent.setFlags(268435456);
                    // The home activity is started before the close-dialogs broadcast is sent, so
                    // the launcher is already coming up when the recents list is asked to close.
                    context.startActivity(homeIntent);
                    Intent closeDialogsIntent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                    closeDialogsIntent.putExtra("reason", "recentapps");
                    context.sendBroadcast(closeDialogsIntent);
                }
            }
        } catch (Exception e) {
            // Any failure from the hide requests or the activity start is only printed, so the
            // receiver never throws back to the system.
            e.printStackTrace();
        }
    }
}
