/*
 * Brightens or darkens an ImageView by adding one offset to its red, green and blue channels
 * through a color matrix, leaving alpha unchanged.
 */
package com.cyterex.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public final class ColorFilterUtil {

    public static void setBrightness(ImageView background, int brightness)  {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 
        		0, 1, 0, 0, brightness, 
        		0, 0, 1, 0, brightness, 
        		0, 0, 0, 1, 0 });

         background.setColorFilter(new ColorMatrixColorFilter(cMatrix));
     }
}
