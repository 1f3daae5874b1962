/*
 * Animates a check mark drawn as two lines once setBeginDraw(true) is called. Each onDraw grows
 * the short down-right leg in step-pixel increments until it reaches a third of endX, then grows
 * the long up-right leg from that corner, and schedules another frame 5 ms later while animating
 * is true. currentX/Y hold the short leg's end and checkX/Y the long leg's end; nothing here
 * resets them.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.clean.R;
import com.cyterex.util.DensityUtil;

public class CustomCheckView extends View {

    Paint paint;
    private int currentX = 0;
    private int currentY = 0;
    private int checkX = 0;
    private int checkY = 0;
    /**
     * Pixels that each leg advances per frame.
     */
    private int step = 10;

    boolean beginDraw = false;
    boolean animating = true;

    public CustomCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CustomCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomCheckView(Context context) {
        super(context);
        initPaint();
    }

    void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.ez));
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 5));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!beginDraw) {
            return;
        }

        //Draw the tick
        int startX = getWidth() / 2;
        // The start point is about (0.3 · width, width / 2), so both axes derive from the width
        // only. For width 200 that is (60, 100), endX is 95, and the short leg grows while
        // currentX is below 31.
        int startY = startX;
        startX = startX - getWidth() / 5;
        startY = startY - 0;
        int endX = getWidth() / 2 - 5;

        if (currentX < endX / 3) {
            currentX += step;
            currentY += step;
        }
        c.drawLine(startX, startY, startX + currentX, startY + currentY, paint);

        // This runs on the frame where the short leg first reaches or passes endX / 3, and the long leg
        // starts from that corner.
        if (currentX >= endX / 3 && currentX - endX / 3 < step) {
            checkX = currentX;
            checkY = currentY;
            currentX += step;
            currentY += step;
        }
        if (currentX >= endX / 3 && checkX <= endX) {
            checkX += step;
            checkY -= step;
        }

        // Half the stroke width times about cos 45°, which pulls the long leg's start back along
        // the short leg's diagonal so the two strokes join at the corner.
        float offset = (float) ((paint.getStrokeWidth() / 2.0) * 1.414 / 2);
        c.drawLine(startX + currentX - offset, startY + currentY - offset,
                startX + checkX, startY + checkY, paint);

        if (animating) {
            postInvalidateDelayed(5);
        }
    }

    /**
     * Uses postInvalidate, so it may be called from any thread.
     */
    public void setBeginDraw(boolean begin) {
        this.beginDraw = begin;
        postInvalidate();
    }

}
