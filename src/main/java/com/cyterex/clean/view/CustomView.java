/*
 * Abstract RelativeLayout base whose constructor calls the subclass's initView. Subclasses then
 * use setAttributes to apply a minimum size, an optional background resource and the
 * android:background attribute, and darkenColor to get a dimmer shade of backgroundColor.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyterex.util.DisplayUtils;

public abstract class CustomView extends RelativeLayout {
    protected int backgroundResource = -1;
    protected int height, width;

    protected int backgroundColor;
    protected int strokeColor;
    public boolean selected;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        selected = false;
        // initView runs inside this constructor, before the subclass's field initializers and
        // constructor body.
        initView();
    }

    /**
     * Subtracts 30 from each channel, floored at 0, and replaces the alpha: a backgroundColor of
     * 0x80A01020 with alpha 200 gives (200, 130, 0, 2).
     */
    protected int darkenColor(int alpha) {
        int red = (backgroundColor >> 16) & 0x0ff;
        int green = (backgroundColor >> 8) & 0x0ff;
        int blue = (backgroundColor >> 0) & 0x0ff;

        red -= 30;
        if (red < 0) {
            red = 0;
        }

        green -= 30;
        if (green < 0) {
            green = 0;
        }

        blue -= 30;
        if (blue < 0) {
            blue = 0;
        }

        return Color.argb(alpha, red, green, blue);
    }

    protected abstract void initView();

    protected void setAttributes(AttributeSet attrs) {
        // height and width are taken as dp and converted to pixels.
        setMinimumHeight(DisplayUtils.dpToPx(height, getResources()));
        setMinimumWidth(DisplayUtils.dpToPx(width, getResources()));
        // -1 means no resource; the resource is skipped in the layout editor preview.
        if (backgroundResource != -1 && !isInEditMode()) {
            setBackgroundResource(backgroundResource);
        }
        setBackgroundAttributes(attrs);
    }

    protected void setBackgroundAttributes(AttributeSet attrs) {
        // A resource reference in android:background is resolved as a colour.
        int background = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (-1 != background) {
            setBackgroundColor(getResources().getColor(background));
        } else {
            background = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            // The second read, with default 0, returns -1 only when the attribute literally holds
            // -1, so that value is still applied rather than treated as absent. Otherwise, and in
            // edit mode, backgroundColor is used.
            if ((-1 != background || -1 == attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", 0)) && !isInEditMode()) {
                setBackgroundColor(background);
            } else {
                setBackgroundColor(backgroundColor);
            }
        }
    }
}
