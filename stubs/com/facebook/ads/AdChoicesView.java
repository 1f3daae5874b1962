// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdChoicesView): the small
// "AdChoices" badge placed on a native ad. With the stand-in ads it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
