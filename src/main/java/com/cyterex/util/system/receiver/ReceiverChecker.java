/*
 * Reports whether any broadcast receiver installed on the device matches a given Intent, by asking
 * the PackageManager and returning true only for a non-empty result list.
 */
package com.cyterex.util.system.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class ReceiverChecker {
    public static boolean hasReceiver(final Context context, final Intent intent) {
        boolean flag = false;
        boolean flag1 = false;

        try {
            // Flags value 0 asks for the plain match list with no extra resolution options.
            List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);

            if (list != null && list.size() > 0) {
                flag1 = true;
            }
            flag = flag1;

        } catch (Exception e) {
            e.printStackTrace();
            flag = flag1;
        }

        return flag;
    }
}
