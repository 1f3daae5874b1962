// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.InterstitialAd): the ad network
// can't be had here, so every load answers "no fill" through the listener's onError and nothing is
// ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    /** Returns false: no ad was loaded, so none is shown. */
    public boolean show() {
        return false;
    }
}
