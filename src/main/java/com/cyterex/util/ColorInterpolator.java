/*
 * Blends two colours channel by channel by a fraction and always returns a fully opaque colour.
 */
package com.cyterex.util;

import android.graphics.Color;

public class ColorInterpolator {
    private int startColor;
    private int endColor;

    public ColorInterpolator(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * The fraction is not clamped; +0.5 rounds each channel, so red from 0 to 255 at 0.5 gives 0 +
     * (127.5 + 0.5) = 128. Both input alphas are ignored.
     */
    public int interpolate(float fraction) {
        int startRed = Color.red(this.startColor);
        int startBlue = Color.blue(this.startColor);
        int startGreen = Color.green(this.startColor);
        int endRed = Color.red(this.endColor);
        int endBlue = Color.blue(this.endColor);
        return Color.argb(255, (int) (startRed + ((endRed - startRed) * fraction + 0.5)),
                (int) ((Color.green(this.endColor) - startGreen) * fraction + 0.5 + startGreen),
                (int) ((endBlue - startBlue) * fraction + 0.5 + startBlue));
    }
}
