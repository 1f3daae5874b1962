/*
 * Flat, text-only ButtonRectangle that draws the ripple circle straight onto the canvas instead of
 * through a bitmap. It grows the circle every frame and, once the circle spans the width, resets
 * it and may fire the click listener. initDefaults skips super, so Button's blue background
 * default is not set.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyterex.clean.R;

public class ButtonFlat
        extends ButtonRectangle {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initDefaults() {
        textView = new TextView(getContext());
        minHeight = 36;
        minWidth = 88;
        rippleSpeed = 6.0f;
        textColor = Color.parseColor("#1E88E5");
        backgroundResId = R.drawable.as;
        rippleColor = Color.parseColor("#88DDDDDD");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleX != -1f) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (rippleColor == null) {
                paint.setColor(Color.parseColor("#88DDDDDD"));
            } else {
                paint.setColor(rippleColor);
            }
            canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);

            // Growth happens only while the radius exceeds height / rippleSize, the value it is
            // reset to; e.g. at 6px per frame a ripple goes from 30px to a 300px width in 45
            // frames.
            if (rippleRadius > getHeight() / rippleSize) {
                rippleRadius += rippleSpeed;
            }

            if (rippleRadius >= getWidth()) {
                rippleX = -1f;
                rippleY = -1f;
                rippleRadius = getHeight() / rippleSize;

                // The click is delivered after the ripple finishes, and only when the button is
                // enabled and clickAfterRipple is set.
                if (isEnabled() && clickAfterRipple) {
                    if (onClickListener != null) {
                        onClickListener.onClick(this);
                    }
                }
            }
        }
        // Requests a redraw on every frame, even with no ripple running.
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (!customRippleColor) {
            // Replaces the darkened ripple color Button derives with the fixed light grey unless a
            // custom ripple color is set.
            rippleColor = Color.parseColor("#88DDDDDD");
        }
    }

}
