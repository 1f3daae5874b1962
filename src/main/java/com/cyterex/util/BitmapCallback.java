/*
 * Receives a loaded icon bitmap along with the package name it belongs to.
 */
package com.cyterex.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap, String str);
}
