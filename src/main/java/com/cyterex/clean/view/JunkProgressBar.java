/*
 * Draws a horizontal bar. The whole view is filled with the R.color.p colour, then a rectangle
 * from the left edge to progress / maxProgress of the width is filled with a gradient from
 * transparent to opaque in the RGB of progressColors. maxProgress and progress start from the
 * first two indices of the CircleProgressBar styleable, and setProgress and setProgressColor
 * redraw.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.clean.R;

public class JunkProgressBar extends View {
    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Red, green and blue, each 0 to 255, passed to Color.argb; the array needs at least three
     * entries.
     */
    private int[] progressColors = new int[]{60, 130, 220};
    private int totalProgress = 0;
    private int defaultColor1 = 3965660;
    private int defaultColor2 = -12811556;
    private int defaultColor3 = 1022810;
    private int defaultColor4 = -15754406;
    private int defaultColor5 = 16421180;
    private int defaultColor6 = -356036;
    private int defaultColor7 = 13777990;
    private int defaultColor8 = -2999226;
    private boolean isReset = false;
    private int startColor = 0;
    private int endColor = 0;

    public JunkProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        isReset = false;
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar);
        maxProgress = mTypedArray.getInt(0, 100);
        progress = mTypedArray.getInt(1, 0);
        mTypedArray.recycle();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int[] getProgressColor() {
        return progressColors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        // A new rect, paints and gradient are allocated on every draw.
        RectF bigRectF = new RectF(0, 0, width, height);
        Paint bigRectPaint = new Paint();
        bigRectPaint.setColor(getResources().getColor(R.color.p));
        canvas.drawRect(bigRectF, bigRectPaint);

        startColor = Color.argb(0, progressColors[0], progressColors[1],
                progressColors[2]);
        endColor = Color.argb(255, progressColors[0], progressColors[1],
                progressColors[2]);

        // The gradient spans the filled rect diagonally, so it fades in from the top-left corner.
        // Progress 30 of 100 on a 400 px bar fills 120 px; width is a float, so there is no
        // integer division.
        LinearGradient lg = new LinearGradient(0, 0, progress * width
                / maxProgress, height, startColor, endColor,
                Shader.TileMode.MIRROR);
        Paint lgPaint = new Paint();
        lgPaint.setShader(lg);
        RectF lgRect = new RectF(0, 0, progress * width / maxProgress, height);

        canvas.drawRect(lgRect, lgPaint);
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    public void setProgress(int n) {
        isReset = false;
        // Values above maxProgress are ignored with no redraw; negative values are stored.
        if (n <= maxProgress) {
            progress = n;
            invalidate();
        }
    }

    public void setProgressColor(int[] progressColor) {
        // Keeps the caller's array by reference, so later changes to it show at the next draw.
        progressColors = progressColor;
        invalidate();
    }

    public void setTotalProgress(int resultSize) {
        totalProgress = resultSize;
    }
}
