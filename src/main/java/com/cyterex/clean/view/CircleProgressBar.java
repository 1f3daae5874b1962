/*
 * Draws a circular gauge: a track arc of sweepAngle degrees starting at startAngle, a second arc
 * over it covering progress / maxProgress of that sweep, an optional filled disc behind both and
 * optional radial tick marks. Values come from XML attributes in the constructor and later from
 * setters. setProgress, setProgressNotInUiThread, setCircleWidth and setBGCircleWidth request a
 * redraw; the other setters take effect at the next draw the caller triggers. onDraw first works
 * out a square drawing area, then calls pointOnCircle to place each tick inside it.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.clean.R;

public class CircleProgressBar extends View {
    //true　绘制有时间刻度标志
    private boolean showSlice = false;

    /**
     * Progress is shown as progress / maxProgress of sweepAngle; only setProgressNotInUiThread
     * clamps one against the other.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private float circleWidth = 16;
    private float bgCircleWidth = 12;
    private int circleBgColor = 0;
    private int circlePaintColor = Color.rgb(40, 130, 250);
    private int circleProgressBgColor = Color.argb(48, 214, 214, 214);
    private int bgCircleFillColor = 0;
    private boolean drawCircleBg = true;
    /**
     * Kept only for the getter and setter; onDraw does not read it.
     */
    private float barTextSize = (float) 1.01;
    /**
     * Angles are in degrees, clockwise from the positive x axis, as Canvas.drawArc expects; 140 to
     * 400 (that is, 40) leaves a 100-degree gap centred on the bottom.
     */
    private int startAngle = 140;
    private int sweepAngle = 260;
    /**
     * onDraw adds this to the outer stroke diameter, so the disc reaches circleBgExtra / 2 beyond
     * the arc's outer edge.
     */
    private float circleBgExtra = 0;

    /**
     * Reused on every draw rather than allocated in onDraw; arcPaint serves the disc and both
     * arcs, tickPaint the slice ticks.
     */
    RectF arcBounds = new RectF();
    Paint arcPaint = new Paint();
    Paint tickPaint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar);
        // Indices 0 to 11 must match the order of
        // R.styleable.CircleProgressBar. For inflated views these defaults
        // replace the field initializers, so drawCircleBg defaults to false here.
        maxProgress = mTypedArray.getInt(0, 100);
        progress = mTypedArray.getInt(1, 0);
        // getDimension returns pixels with the attribute's units already converted; the fallback
        // 16 is taken as pixels.
        circleWidth = mTypedArray.getDimension(4, 16);
        bgCircleWidth = mTypedArray.getDimension(5, 12);
        circleBgColor = mTypedArray.getColor(6, 0);
        circlePaintColor = mTypedArray.getColor(7, Color.rgb(121, 253, 255));
        circleProgressBgColor = mTypedArray.getColor(8, Color.rgb(93, 138, 247));
        // Fallback fill colour is read from the app's R.color.k resource.
        bgCircleFillColor = mTypedArray.getColor(9, getContext().getResources().getColor(R.color.k));
        drawCircleBg = mTypedArray.getBoolean(10, false);
        startAngle = mTypedArray.getInt(2, 140);
        sweepAngle = mTypedArray.getInt(3, 260);
        circleBgExtra = mTypedArray.getDimension(11, 0);
        // Recycled only after every attribute has been read, since the TypedArray can't be used
        // afterwards.
        mTypedArray.recycle();
    }

    //角度线坐标
    public float[] pointOnCircle(int radius, float angle) {
        // Every branch yields (centerX + radius·cos θ, centerY + radius·sin θ) with y growing
        // downward, the same convention drawArc uses. Example: angle 140, radius 100, centre 150
        // takes the second branch with y = 40, giving about (73.4, 214.3), lower left.
        float point[] = new float[2];
        float centerX = (getWidth() / 2.0F);
        float centerY = (getHeight() / 2.0F);
        // The centre is always (width / 2, width / 2), whatever the view's height.
        if (centerX != centerY) {
            centerY = centerX;
        }
        double agl = Math.toRadians(angle);
        float y = 1;

        if (angle < 90) {
            point[0] = (float) (centerX + radius * Math.cos(agl));
            point[1] = (float) (centerY + radius * Math.sin(agl));
            return point;
        } else if (angle == 90) {
            point[0] = centerX;
            point[1] = centerY + radius;
            return point;
        } else if (angle > 90 && angle < 180) {
            y = 180 - angle;
            agl = Math.PI * y / 180;
            point[0] = (float) (centerX - (radius * Math.cos(agl)));
            point[1] = (float) (centerY + radius * Math.sin(agl));
            return point;
        } else if (angle == 180) {
            point[0] = centerX - radius;
            point[1] = centerY;
            return point;
        } else if (angle > 180 && angle < 270) {
            y = angle - 180;
            agl = Math.PI * y / 180;
            point[0] = (float) (centerX - (radius * Math.cos(agl)));
            point[1] = (float) (centerY - radius * Math.sin(agl));
            return point;
        } else if (angle == 270) {
            point[0] = centerX;
            point[1] = centerY - radius;
            return point;
        } else {
            y = 360 - angle;
            agl = Math.PI * y / 180;
            point[0] = (float) (centerX + (radius * Math.cos(agl)));
            point[1] = (float) (centerY - radius * Math.sin(agl));
            return point;
        }
    }

    public float getBarTextSize() {
        return barTextSize;
    }

    public int getCircleBgColor() {
        return circleBgColor;
    }

    public int getCirclePaintColor() {
        return circlePaintColor;
    }

    public int getCircleProgressBgColor() {
        return circleProgressBgColor;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = 0;
        float top = 0;
        float width = getWidth();
        float height = getHeight();
        // Chooses a width-by-width drawing square. A taller view shifts it down by 2/5 of the
        // spare height: 200 wide by 300 tall gives top = 40 and height = 200. A wider view still
        // uses the width as the height, so the square can run past the bottom edge.
        if (height > width) {
            top = ((height - width)) * 2 / 5;
            height = width;
        } else if (height < width) {
            height = width;
        }
        // Adds anti-alias and bitmap filtering to everything drawn on this canvas, clearing no
        // flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        arcPaint.setAntiAlias(true);
        arcPaint.setFilterBitmap(true);
        arcPaint.setDither(true);
        // With the default 0, a fully transparent colour, this leaves the canvas unchanged.
        canvas.drawColor(circleBgColor);
        int padding = 0;
        // Ticks sit at the outer edge of the square, so the arc is pulled in 18 px to leave room
        // for them.
        if (showSlice) {
            padding = 18;
        }
        // Insets by half the stroke so the stroke's outer edge meets the square: width 200,
        // circleWidth 16 and no padding give left 8 and right 192.
        arcBounds.left = left + circleWidth / 2 + padding;
        arcBounds.top = top + circleWidth / 2 + padding;
        arcBounds.right = width - circleWidth / 2;
        arcBounds.right -= padding;
        arcBounds.bottom = height + top - (circleWidth / 2);
        arcBounds.bottom -= padding;
        if (drawCircleBg) {
            float centerX = (arcBounds.left + arcBounds.right) / 2;
            float centerY = (arcBounds.top + arcBounds.bottom) / 2;
            // Half of the sum of the arc's centre-line diameter, the stroke width and
            // circleBgExtra.
            float radius = (arcBounds.right - arcBounds.left + circleWidth + circleBgExtra) / 2;
            // A stroke width of 0 is a hairline, so the disc is essentially its fill.
            arcPaint.setStrokeWidth(0);
            arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arcPaint.setColor(bgCircleFillColor);
            canvas.drawCircle(centerX, centerY, radius, arcPaint);
            // the slice ticks below are sized from this center
            height = centerX * 2;
        }
        arcPaint.setStrokeWidth(circleWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(circleProgressBgColor);
        // The full-length track is drawn first so that the progress arc paints over it.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);

        arcPaint.setColor(circlePaintColor);
        // The float cast avoids integer division: progress 50, max 100 and sweep 260 give a
        // 130-degree arc from startAngle.
        canvas.drawArc(arcBounds, startAngle, (float) progress / maxProgress
                * sweepAngle, false, arcPaint);
        tickPaint.setStrokeWidth(2);
        tickPaint.setStyle(Paint.Style.STROKE);
        if (showSlice) {
            // One tick every 3.6 degrees (100 steps per full turn), stopping once (a − 1) · 3.6
            // exceeds sweepAngle; for sweep 260 this draws a = 0 through 73.
            for (int a = 0; a < 100; a++) {
                if ((a - 1) * 3.6f > sweepAngle) {
                    break;
                }
                float getAngle = startAngle + (a) * 3.6f;
                // Keeps the angle below 360: 140 + 70 · 3.6 = 392 becomes 32.
                if (getAngle >= 360) {
                    getAngle = getAngle - 360;
                }
                // Each tick runs 12 px inward from radius height / 2; the int cast truncates both
                // radii.
                float[] inner = pointOnCircle((int) ((height / 2) - 12), getAngle);
                float[] outer = pointOnCircle((int) (height / 2), getAngle);
                // Every tick is drawn in the track colour, then redrawn in the progress colour
                // when it lies inside the progress sweep: at 50 of 100 over 260 degrees (130),
                // ticks up to a = 36 (129.6 degrees) get the progress colour.
                tickPaint.setColor(circleProgressBgColor);
                canvas.drawLine(inner[0], inner[1], outer[0], outer[1], tickPaint);
                if (a * 3.6f > sweepAngle * ((float) progress / maxProgress)) {
                    continue;
                }
                tickPaint.setColor(circlePaintColor);
                canvas.drawLine(inner[0], inner[1], outer[0], outer[1], tickPaint);
            }
        }
    }

    public void setBGCircleWidth(int width) {
        bgCircleWidth = width;
        invalidate();
    }

    public void setBarTextSize(float height) {
        barTextSize = height;
    }

    public void setCircleBgColor(int color) {
        // Stores the colour without invalidating; it appears at the next redraw.
        circleBgColor = color;
    }

    public void setCirclePaintColor(int color) {
        circlePaintColor = color;
    }

    public void setCircleProgressBgColor(int color) {
        circleProgressBgColor = color;
    }

    public void setCircleWidth(float width) {
        circleWidth = width;
        invalidate();
    }

    public void setDrawCircleBG(boolean isDrawBg) {
        drawCircleBg = isDrawBg;
    }

    public void setIsShowSlice(boolean isShowSlice) {
        this.showSlice = isShowSlice;
    }

    /**
     * Neither clamps the current progress nor redraws.
     */
    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    /**
     * Stores n unchecked and calls invalidate, which must happen on the UI thread.
     */
    public void setProgress(int n) {
        progress = n;
        invalidate();
    }

    /**
     * Can be called off the UI thread because it uses postInvalidate. Negative values throw
     * IllegalArgumentException, and values above maxProgress are stored as maxProgress: 150 with a
     * max of 100 stores 100.
     */
    public void setProgressNotInUiThread(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setStartAngle(int angle) {
        startAngle = angle;
    }

    public void setSweepAngle(int angle) {
        sweepAngle = angle;
    }
}
