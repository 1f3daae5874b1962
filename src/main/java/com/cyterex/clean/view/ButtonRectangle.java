/*
 * Raised rectangular button with a centered TextView child. readAttributes copies android:text,
 * textSize and textColor from the layout onto that child and adds it. onDraw overlays the captured
 * ripple bitmap inside the button's inset, and setEnabled dims the background for the disabled
 * state.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.util.DisplayUtils;

public class ButtonRectangle
        extends Button {
    /**
     * Assigned in initDefaults, or in edit mode at the start of readAttributes; readAttributes
     * calls methods on it, so it must exist before then.
     */
    public TextView textView;

    /**
     * Fallback text color; -1 is opaque white as an ARGB int.
     */
    protected int textColor;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void readAttributes(AttributeSet attributeset) {
        super.readAttributes(attributeset);

        if (isInEditMode()) {
            textView = new TextView(getContext());
        }

        // Set text based on attribute "text"
        String text = null;
        // A string-resource reference yields its id; otherwise the literal text is read.
        int textId = attributeset.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        if (textId != -1) {
            text = getResources().getString(textId);
        } else {
            text = attributeset.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        }

        if (text != null) {
            textView.setText(text);
        }

        // Set text size based on attribute "textSize"
        String tSize = attributeset.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");

        // Size and color are applied only when text was given.
        if ((text != null) && (tSize != null)) {
            // A resource reference reads as "@" plus the decimal id and is applied in pixels; a
            // literal drops its last two characters as the unit, so "16sp" becomes 16 and is
            // applied in sp, the setTextSize default, whatever the unit was.
            if (tSize.startsWith("@")) {
                float textSize =
                        getContext().getResources().getDimension(Integer.valueOf(tSize.substring(1, tSize.length())));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                textView.setTextSize(Float.parseFloat(tSize.substring(0, tSize.length() - 2)));
            }
        }

        // Set text color based on attribute "textColor"
        int textColorResId = attributeset.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);
        // A color resource wins; otherwise a literal such as "#FFFFFF" is parsed, and with none
        // (or in edit mode) textColor is used.
        if (textColorResId != -1 && text != null) {
            textView.setTextColor(getResources().getColor(textColorResId));
        } else if (text != null) {
            String textColorAttr = attributeset.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
            if (textColorAttr != null && !isInEditMode()) {
                textView.setTextColor(Color.parseColor(textColorAttr));
            } else {
                textView.setTextColor(textColor);
            }
        }

        // init TextView
        textView.setTypeface(null, Typeface.NORMAL);
        // -2 is WRAP_CONTENT, rule 13 is CENTER_IN_PARENT and -1 is TRUE, so the text is centered
        // with a 5dp margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13, -1);
        params.setMargins(DisplayUtils.dpToPx(5, getResources()),
                DisplayUtils.dpToPx(5, getResources()),
                DisplayUtils.dpToPx(5, getResources()),
                DisplayUtils.dpToPx(5, getResources()));
        textView.setLayoutParams(params);

        addView(textView);
    }

    @Override
    protected void initDefaults() {
        // Keeps Button's blue background color, then sets this variant's sizes, ripple speed and
        // background drawable.
        super.initDefaults();
        textView = new TextView(getContext());
        textColor = -1;
        rippleSpeed = 5.5f;
        minWidth = 80;
        minHeight = 36;
        backgroundResId = R.drawable.ae;
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        textView.setEnabled(enabled);

        // Disabled drops the background to alpha 25 of 255, about 10 percent.
        if (enabled) {
            this.getBackground().setAlpha(255);
        } else {
            this.getBackground().setAlpha(25);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The source is the bitmap's full 6dp-narrower, 7dp-shorter area; the target starts 6dp in
        // on both axes, so the ripple is scaled into a box 12dp narrower and 13dp shorter than the
        // view; e.g. at 3x density a 300x150px button draws it into 264x111px.
        if (rippleX != -1f) {
            Bitmap rippleBitmap = captureBitmap();
            canvas.drawBitmap(rippleBitmap, new Rect(0, 0,
                            getWidth() - DisplayUtils.dpToPx(6, getResources()),
                            getHeight() - DisplayUtils.dpToPx(7, getResources())),
                    new Rect((int) DisplayUtils.dpToPx(6, getResources()),
                            (int) DisplayUtils.dpToPx(6, getResources()),
                            getWidth() - DisplayUtils.dpToPx(6, getResources()),
                            getHeight() - DisplayUtils.dpToPx(7, getResources())),
                    null);
        }
        // Requests a redraw every frame, ripple or not.
        invalidate();
    }
}
