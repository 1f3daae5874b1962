// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): an ad's width and height in dp;
// no ad is ever laid out, so it keeps neither.
package com.google.android.gms.ads;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}
