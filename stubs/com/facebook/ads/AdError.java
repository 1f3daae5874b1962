// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdError): the error handed to
// AdListener.onError. The stand-in ads only ever answer "no fill".
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
