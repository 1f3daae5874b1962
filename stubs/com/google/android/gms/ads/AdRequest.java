// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an ad request, built by
// its Builder. The stand-in ads answer every request with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
