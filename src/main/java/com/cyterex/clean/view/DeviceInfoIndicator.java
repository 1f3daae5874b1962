/*
 * Draws a 7 px indicator line along the bottom of a LinearLayout. The line is one third of the
 * width long, and its left end sits at segmentWidth × (segment + fraction). Sizes are captured
 * when window focus changes.
 */
package com.cyterex.clean.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DeviceInfoIndicator extends LinearLayout {

    private Paint linePaint;
    private int width, height, segment, segmentWidth;
    private float fraction;

    public DeviceInfoIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DeviceInfoIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xe03285c8); // line color
        linePaint.setStrokeWidth(7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line is centred 7 px above the bottom: width 300 gives segmentWidth 100, so segment
        // 1 with fraction 0.5 spans x 150 to 250.
        canvas.drawLine(segmentWidth * (segment + fraction),
                height - 7,
                segmentWidth * (segment + fraction + 1),
                height - 7,
                linePaint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Width and height are refreshed only here, not on layout; before the first focus change
        // they are 0.
        width = getWidth();
        height = getHeight();
        segmentWidth = width / 3;
        invalidate();
    }
}
