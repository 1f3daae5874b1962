package com.cyterex.clean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water-level gauge: fills the view from the bottom up to progress percent with a moving sine
 * wave on top. progress runs from 0 (empty) to 100 (full).
 */
public class WaveLoadingView extends View {
    /** Wave height as a fraction of the view height. */
    private static final float AMPLITUDE_RATIO = 0.05f;
    /** Phase step per frame, in radians. */
    private static final float PHASE_STEP = 0.08f;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progress;
    private float phase;
    private ValueAnimator progressAnimator;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0x1AFFFFFF);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    /** Sets the level at once, stopping any running animation. */
    public void setProgressRightNow(int progress) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        setLevel(progress);
    }

    /** Animates the level from its current value to progress over duration milliseconds. */
    public void animateProgress(int progress, long duration) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(this.progress, progress);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLevel((Integer) animation.getAnimatedValue());
            }
        });
        progressAnimator.start();
    }

    private void setLevel(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || progress == 0) {
            return;
        }
        float amplitude = height * AMPLITUDE_RATIO;
        float waterLine = height - height * progress / 100f;
        double waveLength = width;

        wavePath.reset();
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            float y = (float) (waterLine + amplitude * Math.sin(2 * Math.PI * x / waveLength + phase));
            wavePath.lineTo(x, y);
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);

        // The wave keeps moving while the view is shown.
        phase += PHASE_STEP;
        if (phase > 2 * Math.PI) {
            phase -= 2 * Math.PI;
        }
        postInvalidateOnAnimation();
    }
}
