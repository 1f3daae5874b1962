/*
 * Draws a vertical fill bar: a transparent rounded backdrop, then a solid rectangle rising from
 * the bottom in proportion to progress over maxProgress, then a 32dp band with a
 * transparent-to-white horizontal gradient starting at shineOffset. setProgress stores a value and
 * invalidates, and onDraw recomputes every shape from the current fields.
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
import com.cyterex.util.DensityUtil;

public class PowerBoostProgressBar extends View {
    private int backgroundColor = Color.argb(120, 230, 30, 35);//default color for red
    private float borderWidth = 4.0f;
    private int progressColor = Color.argb(180, 95, 119, 255);// default color for purple
    private float progress = 50.0f;
    private float shineOffset = 0f;

    private float maxProgress = 100f;

    public float getMaxProgress() {
        return this.maxProgress;
    }

    public float getProgress() {
        return this.progress;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float windowWidth = getWidth();
        float windowHeight = getHeight();


        RectF bg = new RectF(0, 0, windowHeight, windowWidth);
        Paint emptyPaint = new Paint();
        emptyPaint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(bg, DensityUtil.dpToPx(getContext(), 8),
                DensityUtil.dpToPx(getContext(), 8), emptyPaint);

        Paint progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        // The fill grows upward from the bottom; with the defaults progress 50 and maxProgress 100
        // on a 200px-tall view, top = (100 - 50) * 200 / 100 = 100, so the lower half is filled.
        // This is float division, so a zero maxProgress gives infinite or NaN coordinates rather
        // than an exception.
        float progressTop = (maxProgress - progress) * windowHeight / maxProgress;

        RectF progressRect = new RectF(0, progressTop, windowWidth, windowHeight);

        canvas.drawRect(progressRect, progressPaint);


        // the shine band is 32dp wide
        float shineLeft = shineOffset;

        float shineRight = shineLeft + DensityUtil.dpToPx(getContext(), 32);

        float shineProgressBottom = windowHeight * progress / maxProgress;

        // The band's right edge is clamped to the same fraction of the height, 100px in the
        // example above, so a band reaching past that point is cut short.
        if (shineRight >= shineProgressBottom) {
            shineRight = windowHeight * progress / maxProgress;
        }

        Shader mShader = new LinearGradient(shineOffset, windowWidth, shineRight, windowWidth,
                Color.argb(0, 255, 255, 255), Color.argb(102, 255, 255, 255),
                Shader.TileMode.CLAMP);

        Paint shineProgressPaint = new Paint();

        shineProgressPaint.setShader(mShader);

        RectF shineRect = new RectF(shineLeft, 0, shineRight, windowWidth);

        canvas.drawRect(shineRect, shineProgressPaint);

    }

    /**
     * This does not invalidate, so the new scale only shows on a later redraw, such as the one
     * setProgress triggers.
     */
    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are dropped without a redraw, and negative values are accepted;
        // raise maxProgress first when raising both.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar);

        // The band starts one band-width left of the origin, so its right edge sits at x = 0.
        this.shineOffset = -DensityUtil.dpToPx(getContext(), 32);
        a.recycle();
    }

}
