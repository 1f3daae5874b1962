/*
 * Draws a horizontal battery bar filled to progress/maxProgress, and while charging slides a
 * translucent white shine band across the filled part. startCharging sets the flag and posts
 * message 0; the handler redraws and reposts itself every 12 ms while charging stays true, so
 * stopCharging ends the loop at the next message. Each onDraw moves the shine forward, so its
 * speed follows the redraw rate, not wall time.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.clean.R;
import com.cyterex.util.DensityUtil;

public class BatteryChargeProgressBar
        extends View {

    private float maxProgress = 100; // 进度条最大值
    private float progress = 50; // 当前已经进度的值
    private int lowBatteryColor = Color.rgb(230, 30, 35);
    private int batteryColor = Color.rgb(50, 190, 30);
    private boolean charging = false;
    private float speed = 4;
    private float offset = 0;
    /**
     * Message 0 drives the charging animation; the loop stops by itself once charging is false
     * when a message arrives.
     */
    Handler       handler = new Handler() {
        private final BatteryChargeProgressBar progressBar = BatteryChargeProgressBar.this;

        @Override
        public final void handleMessage(Message message) {
            if(message.what == 0) {
                progressBar.invalidate();
                if(progressBar.charging) {
                    sendEmptyMessageDelayed(0, 12);
                }
            }
        }
    };

    public BatteryChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = super.getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        a.recycle();
        offset = -DensityUtil.dpToPx(getContext(), 32);
    }

    public boolean isCharging() {
        return charging;
    }

    public void startCharging() {
        charging = true;
        // Restarting at -16dp puts half of the 32dp band in view on the first frame, instead of
        // the fully off-screen start used elsewhere.
        offset = -DensityUtil.dpToPx(getContext(), 16);
        handler.sendEmptyMessage(0);
    }

    public void stopCharging() {
        charging = false;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        RectF fullSizeRf = new RectF(0, 0, w, h);
        // 绘制整个进度条背景
        Paint fullSizePaint = new Paint();
        fullSizePaint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(fullSizeRf, DensityUtil.dpToPx(getContext(), 8), DensityUtil.dpToPx(getContext(), 8), fullSizePaint);
        // 绘制当前进度条背景
        Paint progressPaint = new Paint();
        // Compares the raw value, so the red low-battery color marks 20% only when maxProgress is
        // 100.
        if(progress > 20) {
            progressPaint.setColor(this.batteryColor);
        } else {
            progressPaint.setColor(this.lowBatteryColor);
        }
        // Fill width scales progress to the view, e.g. progress 50 of 100 on a 400px view fills
        // 200px.
        canvas.drawRect(new RectF(0, 0, progress * w / maxProgress, h), progressPaint);
        if(charging) {
            if(offset < progress * w / maxProgress) {
                if(progress < 50) {
                    // Below 50 the step shrinks with the level, e.g. progress 30 gives 4 * (1 -
                    // 0.2) = 3.2px per frame and progress 0 gives 2px.
                    offset += speed * (1 - (50 - progress) * 0.01);
                } else {
                    offset += speed;
                }
            } else {
                // Once the band reaches the fill edge it restarts fully off-screen to the left.
                offset = -DensityUtil.dpToPx(getContext(), 32);
            }
            float shineStartX = offset;
            float shineEndX = shineStartX + DensityUtil.dpToPx(getContext(), 32);
            // Clamping keeps the shine inside the filled part, so near the edge the band narrows.
            if(shineEndX >= progress * w / maxProgress) {
                shineEndX = progress * w / maxProgress;
            }
            //油漆闪光灯效果渐变
            Shader mShader = new LinearGradient(offset, h, shineEndX, h, Color.argb(0, 255, 255, 255), Color.argb(102, 255, 255, 255), Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(mShader);
            RectF rf = new RectF(shineStartX, 0, shineEndX, h);
            canvas.drawRect(rf, paint);
        }
    }

    public void setBatteryColor(int batteryColor) {
        this.batteryColor = batteryColor;
    }

    public void setMaxProgress(float f) {
        maxProgress = f;
    }

    public void setProgress(float f) {
        // Values above maxProgress are dropped and the previous level stays on screen.
        if(f <= maxProgress) {
            progress = f;
            invalidate();
        }
    }
}
