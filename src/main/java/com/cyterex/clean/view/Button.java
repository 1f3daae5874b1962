/*
 * Abstract base for ripple buttons built on RippleView. The constructor reads XML attributes
 * through the overridable readAttributes once RippleView's constructor returns, and
 * setBackgroundColor recolors a shape layer inside the background.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.util.DisplayUtils;

public abstract class Button extends RippleView {


    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    protected void readAttributes(AttributeSet attrs) {
        setAttributes(attrs);
    }

    @Override
    protected void initDefaults() {
        backgroundColor = Color.parseColor("#2196f3");
    }

    public abstract TextView getTextView();

    public Bitmap captureBitmap() {
        // The bitmap is 6dp narrower and 7dp shorter than the view; ButtonRectangle draws it back
        // inset by those margins.
        Bitmap bitmap = Bitmap.createBitmap(getWidth() - DisplayUtils.dpToPx(6, getResources()), getHeight() - DisplayUtils.dpToPx(7, getResources()), Bitmap.Config.ARGB_8888);
        return drawRipple(bitmap);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (this.isEnabled()) {
            // Only an enabled button records the color as its enabled color, so a call while
            // disabled leaves that value unchanged.
            enabledBackgroundColor = color;
        }
        // If the background is not a LayerDrawable holding a GradientDrawable layer a65, the
        // exception is swallowed and only the fields change.
        try {
            GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) this.getBackground()).findDrawableByLayerId(R.id.a65);
            drawable.setColor(color);
            if (!customRippleColor) {
                rippleColor = darkenColor(255);
            }
        } catch (Exception e) {
        }
    }

}
