// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.MediaView): the frame that shows
// a native ad's cover image or video; layouts inflate it. With the stand-in ads it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows nothing: the stand-in ad has no media. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
