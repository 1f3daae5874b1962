/*
 * Draws a flat horizontal bar: the full width in the bw color resource, then a left-aligned
 * rectangle sized progress/maxProgress in either a caller-set color or the default blue.
 * setProgress ignores values above maxProgress.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.clean.R;

public class BatteryProgressBar
        extends View {

    private float maxProgress = 100; // 进度条最大值
    private float progress = 50; // 当前已经进度的值
    private int progressColor;
    private int defaultColor = Color.rgb(68, 125, 210);
    /**
     * Becomes true on the first setProgressColor call and nothing resets it, so the default blue
     * is not used again.
     */
    private boolean useProgressColor = false;

    public BatteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = super.getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        a.recycle();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    public void setMaxProgress(float f) {
        maxProgress = f;
    }

    public void setProgress(float f) {
        if(f <= maxProgress) {
            progress = f;
            invalidate();
        }
    }

    /**
     * Does not redraw; the new color shows on the next invalidate, such as the next accepted
     * setProgress.
     */
    public void setProgressColor(int color) {
        progressColor = color;
        useProgressColor = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        RectF fullSizeRf = new RectF(0, 0, w, h);
        // 绘制整个进度条背景
        Paint fullSizePaint = new Paint();
        fullSizePaint.setColor(getResources().getColor(R.color.bw));
        canvas.drawRect(fullSizeRf, fullSizePaint);
        // 绘制当前进度条背景
        Paint progressPaint = new Paint();
        if (useProgressColor) {
            progressPaint.setColor(progressColor);
        } else {
            progressPaint.setColor(defaultColor);
        }
        // E.g. progress 25 of 100 on a 300px view fills the first 75px.
        canvas.drawRect(new RectF(0, 0, progress * w / maxProgress, h), progressPaint);
    }
}
