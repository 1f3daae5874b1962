// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdError): the error handed to
// AdListener.onError. The stand-in ads only ever answer "no fill".
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
