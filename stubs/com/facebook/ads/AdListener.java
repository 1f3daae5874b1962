// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdListener): the callbacks of
// one ad request.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
