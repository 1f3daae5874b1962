/*
 * Draws a white check shape from two lines. The first runs from (0, 2/3 of height) to (leftEndX,
 * leftEndY). The second runs from (width/3, height) to (rightEndX, rightEndY) once leftEndX passes
 * a third of the width. Stroke width comes from setPaintSize and applies at the next draw.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GouView extends View {
    private float strokeWidth = 10.f;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int leftEndX;
    private float leftEndY;
    private int rightEndX;
    private float rightEndY;
    public boolean checked = false;

    public GouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // getWidth is 0 during construction, so rightEndX starts at 0.
        rightEndX = getWidth() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw line one
        paint.setStrokeWidth(strokeWidth);
        // Nothing is drawn while leftEndX is 0 or less.
        if (leftEndX > 0) {
            canvas.drawLine(0,
                    getHeight() * 2 / 3, leftEndX,
                    leftEndY, paint);
        }
        if (leftEndX > getWidth() / 3) {
            canvas.drawLine(getWidth() / 3, getHeight(), rightEndX,
                    rightEndY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the sizes the parent offers, not the final measured size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setPaintSize(float strokeWidth) {
        // Does not invalidate, so a redraw is needed before the change shows.
        this.strokeWidth = strokeWidth;
    }
}
