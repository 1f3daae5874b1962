// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): the callbacks of one ad
// request, each empty until a caller overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdImpression() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
