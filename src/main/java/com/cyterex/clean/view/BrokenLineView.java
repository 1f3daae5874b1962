/*
 * Plots a list of CountRecord samples as a filled area chart over 288 horizontal slots, with four
 * y-axis labels and five grid lines. setData (or setCpuList) stores the records and picks one of
 * three styles: 0 (blue) and 1 (green) read counts as temperatures in Celsius or Fahrenheit, and 2
 * (orange) reads them as percentages. updateLayout, run on window-focus changes and on the first
 * draw, caches size, scales and gradient shaders. When the style changes, a one-second animator
 * raises every point from the baseline to full height.
 */
package com.cyterex.clean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.CountRecord;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BrokenLineView
        extends View {

    /**
     * Multiplier from 0 to 1 on every point's height; the animator writes it, and setData sets it
     * to 1 when the style does not change.
     */
    private float animFraction;
    private Paint areaPaint;
    private Shader dangerShader;
    private Paint fillPaint;
    private Paint gridPaint;
    private Paint highlightPaint;
    private Paint labelPaint;
    private int labelSize;
    private int labelOffset;
    private Paint linePaint;

    private Context context;

    private Shader normalShader;
    private Shader warningShader;
    /**
     * Read as oldest first: the span test subtracts the first timestamp from the last, and drawing
     * walks from the end.
     */
    private List   dataPoints;
    /**
     * Style 0, 1 or 2; in style 2 values are percentages, so there is no Fahrenheit conversion and
     * the 0 to 100 scale applies.
     */
    private int    unitMode;
    private int    viewHeight;
    private int    viewWidth;
    private int    topMargin;
    private int    bottomMargin;
    /**
     * Pixels per slot: (width - leftMargin) / 288.
     */
    private float  xStep;
    /**
     * Pixels per unit: plot height over 100, or over 200 for Fahrenheit, matching the 100 and 200
     * top labels.
     */
    private float  yScale;

    /**
     * The chart is drawn only when newest minus oldest timestamp exceeds these 7,200,000 ms.
     */
    private final int timeSpan = 1000 * 60 * 60 * 2;// 2 hours
    /**
     * 288 slots, one per five minutes across a day.
     */
    private final int pointCount = 24 * 60 / 5;

    private int leftMargin;
    private int thinLineWidth;
    private int lineWidth;

    private boolean   dataChanged = false;
    private String    unitSuffix;
    private ValueAnimator animator;
    private boolean       celsius;

    public BrokenLineView(Context context) {
        this(context, null);
        context.getFilesDir();
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        thinLineWidth = DisplayUtils.dpToPx(0.5f, getResources());
        lineWidth = DisplayUtils.dpToPx(0.5f, getResources());
        labelSize = DisplayUtils.dpToPx(10, getResources());
        leftMargin = DisplayUtils.dpToPx(30, getResources());
        topMargin = DisplayUtils.dpToPx(15, getResources());
        labelOffset = DisplayUtils.dpToPx(10, getResources());
        bottomMargin = topMargin;

        fillPaint = new Paint();
        fillPaint.setColor(0xff00a0e5);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(20);

        linePaint = new Paint();
        linePaint.setColor(0xff00a0e5);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);

        labelPaint = new Paint();
        labelPaint.setColor(0xff8791a0);
        labelPaint.setTextSize(labelSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        gridPaint = new Paint();
        gridPaint.setColor(0x1a8791a0);
        gridPaint.setStrokeWidth(thinLineWidth);
        gridPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(thinLineWidth * 2);
        highlightPaint.setColor(0xffeeeff1);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(0x33d8d8d8);

        dataPoints = new ArrayList();

        // Runs 0 to 1 over 1000 ms; each update stores the fraction and redraws.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator valueanimator) {
                animFraction = valueanimator.getAnimatedFraction();
                invalidate();
            }
        });

        celsius = true;
    }

    private int toDisplayUnit(int celsius) {
        if (this.celsius || unitMode == 2) {
            return celsius;
        }
        return DeviceTemperature.celsiusToFahrenheit(celsius);
    }

    /**
     * Fills the vk string resource with the value; used only for style 2 labels.
     */
    private String formatLabel(String str) {
        return String.format(context.getResources().getString(R.string.vk), str);
    }

    private void updateLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        if (celsius || unitMode == 2) {
            yScale = (viewHeight - bottomMargin) / 100f;
        } else {
            yScale = (viewHeight - bottomMargin) / 200f;
        }
        xStep = (viewWidth - leftMargin) / (float) pointCount;

        // Shaders are built once, after the view has a width; their gradient height is the
        // viewHeight at that moment, and later size changes keep it.
        if (normalShader == null && viewWidth != 0) {
            normalShader =
                    new LinearGradient(0.0f, 0.0f, 0.0f, viewHeight, new int[]{0xff00a0e5, 0x1000a0e5}, null, Shader.TileMode.CLAMP);
        }

        if (warningShader == null && viewWidth != 0) {
            warningShader =
                    new LinearGradient(0.0f, 0.0f, 0.0f, viewHeight, new int[]{0xff32bd1e, 0x1032bd1e}, null, Shader.TileMode.CLAMP);
        }

        if (dangerShader == null && viewWidth != 0) {
            dangerShader =
                    new LinearGradient(0.0f, 0.0f, 0.0f, viewHeight, new int[]{0xfff5921d, 0x10f5921d}, null, Shader.TileMode.CLAMP);
        }

        // Reapplies the current style so fillPaint picks up shaders that were still null if
        // setData ran before layout.
        setStyle(unitMode);
    }

    /**
     * Unknown modes fall back to style 0 and store 0, so unitMode holds only 0, 1 or 2.
     */
    private void setStyle(int mode) {
        switch (mode) {
            case 0:
                unitMode = mode;
                fillPaint.setShader(normalShader);
                linePaint.setColor(0xff00a0e5);
                linePaint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
                unitMode = mode;
                fillPaint.setShader(warningShader);
                linePaint.setColor(0xff32bd1e);
                linePaint.setStyle(Paint.Style.STROKE);
                break;
            case 2:
                unitMode = mode;
                fillPaint.setShader(dangerShader);
                linePaint.setColor(0xfff5921d);
                linePaint.setStyle(Paint.Style.STROKE);
                break;
            default:
                unitMode = 0;
                fillPaint.setShader(normalShader);
                linePaint.setColor(0xff00a0e5);
                linePaint.setStyle(Paint.Style.STROKE);
                break;
        }
    }

    /**
     * Copies the records, so later changes to the caller's list do not show. A new mode starts the
     * rising animation; the same mode redraws at once at full height, so a first call with mode 0
     * does not animate because unitMode starts at 0.
     */
    public void setData(List data, int mode, boolean celsius) {

        dataPoints.clear();
        dataPoints.addAll(data);
        this.celsius = celsius;
        // Uses the cached viewHeight; updateLayout recomputes yScale from the real height.
        if (celsius || mode == 2) {
            yScale = (viewHeight - bottomMargin) / 100f;
        } else {
            yScale = (viewHeight - bottomMargin) / 200f;
        }

        if (unitMode != mode) {
            setStyle(mode);
            animator.start();
        } else {
            animFraction = 1;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width means the size has not been cached yet, for example when drawing happens
        // before any window-focus change.
        if (viewWidth == 0) {
            updateLayout();
        }

        if (unitMode == 0 || unitMode == 1) {
            if (celsius) {
                unitSuffix = "\u2103";
            } else {
                unitSuffix = "\u00B0F";
            }
        } else if (unitMode == 2) {
            unitSuffix = "%";
        }

        if (unitMode == 0 || unitMode == 1) {
            if (celsius) {
                // Labels sit at 0, 5/20, 10/20 and 15/20 of the plot height below topMargin,
                // lowered by half labelOffset; e.g. with a 180px range they land at topMargin + 0,
                // 45, 90 and 135, plus that offset.
                canvas.drawText("100" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 0 / 20 + labelOffset / 2,
                        labelPaint);
                canvas.drawText("75" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 5 / 20 + labelOffset / 2,
                        labelPaint);
                canvas.drawText("50" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 10 / 20 + labelOffset / 2,
                        labelPaint);
                canvas.drawText("25" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 15 / 20 + labelOffset / 2,
                        labelPaint);
            } else {
                canvas.drawText("200" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 0 / 20 + labelOffset / 2,
                        labelPaint);
                canvas.drawText("150" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 5 / 20 + labelOffset / 2,
                        labelPaint);
                canvas.drawText("100" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 10 / 20 + labelOffset / 2,
                        labelPaint);
                canvas.drawText("50" + unitSuffix,
                        0,
                        topMargin + (viewHeight - bottomMargin) * 15 / 20 + labelOffset / 2,
                        labelPaint);
            }
        } else if (unitMode == 2) {
            canvas.drawText(formatLabel("100"),
                    0,
                    topMargin + (viewHeight - bottomMargin) * 0 / 20 + labelOffset / 2,
                    labelPaint);
            canvas.drawText(formatLabel("75"),
                    0,
                    topMargin + (viewHeight - bottomMargin) * 5 / 20 + labelOffset / 2,
                    labelPaint);
            canvas.drawText(formatLabel("50"),
                    0,
                    topMargin + (viewHeight - bottomMargin) * 10 / 20 + labelOffset / 2,
                    labelPaint);
            canvas.drawText(formatLabel("25"),
                    0,
                    topMargin + (viewHeight - bottomMargin) * 15 / 20 + labelOffset / 2,
                    labelPaint);
        }
        // Grid lines use the same quarter steps as the labels, without the label offset.
        canvas.drawLine(leftMargin,
                topMargin + (viewHeight - bottomMargin) * 0 / 20,
                viewWidth,
                topMargin + (viewHeight - bottomMargin) * 0 / 20,
                gridPaint);
        canvas.drawLine(leftMargin,
                topMargin + (viewHeight - bottomMargin) * 5 / 20,
                viewWidth,
                topMargin + (viewHeight - bottomMargin) * 5 / 20,
                gridPaint);
        canvas.drawLine(leftMargin,
                topMargin + (viewHeight - bottomMargin) * 10 / 20,
                viewWidth,
                topMargin + (viewHeight - bottomMargin) * 10 / 20,
                gridPaint);
        canvas.drawLine(leftMargin,
                topMargin + (viewHeight - bottomMargin) * 15 / 20,
                viewWidth,
                topMargin + (viewHeight - bottomMargin) * 15 / 20,
                gridPaint);
        // The bottom line sits at topMargin + (viewHeight - bottomMargin) - 2, which is viewHeight
        // - 2 because both margins are equal.
        canvas.drawLine(leftMargin,
                topMargin + (viewHeight - bottomMargin) * 20 / 20 - 2,
                viewWidth,
                topMargin + (viewHeight - bottomMargin) * 20 / 20 - 2,
                gridPaint);

        // With fewer than two records, or a span of 2 hours or less, only a grey placeholder fills
        // the plot area.
        if (dataPoints.size() > 1 && ((CountRecord) dataPoints.get(dataPoints.size() - 1)).getTimestamp() - ((CountRecord) dataPoints
                .get(0)).getTimestamp() > timeSpan) {
            Path fillPath = new Path();
            Path linePath = new Path();
            // Starting at 288 puts the newest record in slot 287, the rightmost.
            int curPointIndex = pointCount;

            // Walk the records from newest to oldest, one x slot per record
            for (int i = dataPoints.size() - 1; i >= 0; i--) {
                long time = ((CountRecord) dataPoints.get(i)).getTimestamp();

                int newPointIndex = curPointIndex - 1;
                // Once slots run out, jumping to i = 0 skips the remaining older records and
                // closes the shape.
                if (newPointIndex < 0) {
                    i = 0;
                }
                curPointIndex = newPointIndex;
                // The oldest record adds no point of its own: the outline drops to the bottom at
                // the current slot, runs to the bottom of slot 287, closes, and is the only path
                // drawn.
                if (i == 0) {
                    if (curPointIndex < 0) {
                        curPointIndex = 0;
                    }
                    fillPath.lineTo(leftMargin + curPointIndex * xStep, viewHeight);
                    fillPath.lineTo(leftMargin + (pointCount - 1) * xStep, viewHeight);
                    fillPath.close();
                    canvas.drawPath(fillPath, fillPaint);
                } else {
                    // The newest record opens both paths.
                    if (i == dataPoints.size() - 1) {
                        fillPath.moveTo(leftMargin + curPointIndex * xStep,
                                viewHeight - toDisplayUnit(((CountRecord) dataPoints.get(i)).getCount()) * animFraction * yScale);
                        linePath.moveTo(leftMargin + curPointIndex * xStep,
                                viewHeight - toDisplayUnit(((CountRecord) dataPoints.get(i)).getCount()) * animFraction * yScale);
                        continue;
                    }
                    // Neighbours less than 720000 ms (12 minutes) apart take adjacent slots.
                    if (((CountRecord) dataPoints.get(i + 1)).getTimestamp() - ((CountRecord) dataPoints.get(i)).getTimestamp() < 720000L) {
                        fillPath.lineTo(leftMargin + curPointIndex * xStep,
                                viewHeight - toDisplayUnit(((CountRecord) dataPoints.get(i)).getCount()) * animFraction * yScale);
                        linePath.lineTo(leftMargin + curPointIndex * xStep,
                                viewHeight - toDisplayUnit(((CountRecord) dataPoints.get(i)).getCount()) * animFraction * yScale);
                        continue;
                    }

                    // Fill the gap between distant records, dropping to a low baseline for long gaps
                    int interval = (int) ((((CountRecord) dataPoints.get(i + 1)).getTimestamp() - ((CountRecord) dataPoints
                            .get(i)).getTimestamp()) / 360000L);
                    // Stops once the slot index drops below zero; the next iteration then finds no
                    // slot left and closes the shape.
                    for (int n = 1; n < interval && curPointIndex >= 0; n++) {
                        curPointIndex -= 1;
                        if (interval > 10) {
                            fillPath.lineTo(leftMargin + curPointIndex * xStep,
                                    viewHeight - animFraction * (toDisplayUnit(5) * yScale));
                            linePath.lineTo(leftMargin + curPointIndex * xStep,
                                    viewHeight - animFraction * (toDisplayUnit(5) * yScale));
                        } else {
                            fillPath.lineTo(leftMargin + curPointIndex * xStep,
                                    viewHeight - toDisplayUnit(((CountRecord) dataPoints.get(i)).getCount()) * yScale * animFraction);
                            linePath.lineTo(leftMargin + curPointIndex * xStep,
                                    viewHeight - toDisplayUnit(((CountRecord) dataPoints.get(i)).getCount()) * yScale * animFraction);
                        }
                    }
                }
            }
        } else {
            canvas.drawRect(leftMargin, 0, viewWidth, viewHeight, areaPaint);
        }
    }

    /**
     * Each focus change recaches size and scales and reapplies the style; existing shaders are
     * kept.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        updateLayout();
        invalidate();
    }

    /**
     * Shortcut for style 0 in Celsius.
     */
    public void setCpuList(List list) {
        setData(list, 0, true);
    }
}
