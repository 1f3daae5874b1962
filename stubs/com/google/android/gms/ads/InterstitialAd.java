// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd): the ad network can't be
// had here, so every load answers "no fill" through the listener's onAdFailedToLoad and nothing is
// ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Shows nothing: no ad was loaded. */
    public void show() {
    }
}
