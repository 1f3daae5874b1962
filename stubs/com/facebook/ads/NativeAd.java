// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.NativeAd): the ad network can't
// be had here, so every load answers "no fill" through the listener's onError; an ad never loads,
// and its texts and images stay null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** Does nothing: an ad that never loads takes no clicks. */
    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    /** Shows nothing: there is no image to fetch. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An ad image's size. */
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
