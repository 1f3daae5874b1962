package com.cyterex.util.market;

import android.net.Uri;

/**
 * Links to an app's page in the app store.
 */
public class MarketLinks {

    public static Uri getMarketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
