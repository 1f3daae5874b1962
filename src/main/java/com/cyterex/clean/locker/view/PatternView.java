/*
 * Draws a square grid of dots and builds an unlock pattern from one-finger touches. onTouchEvent
 * uses hitCell to find the dot under the finger, and addCell marks it in selected, appends it to
 * pattern and hands the listener a copy. onDraw reads pattern, selected, displayMode, the stealth
 * flags and the last touch point to paint lines and dots. clearPattern resets this shared state,
 * either directly or through clearRunnable posted by clearPatternDelayed. setSize replaces the
 * grid and drops the current pattern.
 */
package com.cyterex.clean.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of size x size dots on which an unlock pattern is drawn with one finger.
 * The pattern is reported as a list of cells and as a string of cell indices.
 */
public class PatternView extends View {

    /** One dot of the grid. */
    public static final class Cell {
        /**
         * Zero-based position in the size x size grid.
         */
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /** How the current pattern is drawn. */
    public enum DisplayMode {
        /**
         * Wrong draws with COLOR_WRONG and hides the pattern according to errorStealthMode instead
         * of stealthMode.
         */
        Correct, Wrong
    }

    /**
     * onPatternCellAdded and onPatternDetected receive copies of the pattern, so a listener may
     * keep them after later changes.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Used for unselected dots and for selected dots while the pattern is hidden.
     */
    private static final int COLOR_DOT = Color.rgb(0xB0, 0xBE, 0xC5);
    private static final int COLOR_CORRECT = Color.rgb(0x29, 0xB6, 0xF6);
    private static final int COLOR_WRONG = Color.rgb(0xE5, 0x39, 0x35);

    /**
     * Side length of the grid; setSize keeps it at least 2, and the default of 3 matches the
     * initial 3x3 selected array.
     */
    private int size = 3;
    private final List<Cell> pattern = new ArrayList<Cell>();
    /**
     * selected[row][column] is true for each cell in pattern; hitCell reads it so that no cell is
     * added twice.
     */
    private boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * Checked first in onTouchEvent; enableInput sets it to true.
     */
    private boolean inputEnabled = true;
    /**
     * True from the first hit cell until the finger lifts; onDraw draws the trailing line to the
     * finger only while it is set.
     */
    private boolean inProgress;
    private boolean stealthMode;
    private boolean errorStealthMode;
    private boolean tactileFeedback;
    /**
     * Last finger position; -1 means none, which onDraw detects with touchX >= 0.
     */
    private float touchX = -1;
    private float touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A single instance, so removeCallbacks can cancel a pending delayed clear.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(dp(6));
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the grid to size x size cells and clears the pattern.
     */
    public void setSize(int size) {
        // Sizes below 2 are raised to 2, so setSize(1) gives a 2x2 grid.
        this.size = size < 2 ? 2 : size;
        // A new array is needed because the indices depend on size; unlike clearPattern,
        // displayMode and inProgress are left unchanged here.
        selected = new boolean[this.size][this.size];
        pattern.clear();
        requestLayout();
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        stealthMode = stealth;
        invalidate();
    }

    public void setInErrorStealthMode(boolean stealth) {
        errorStealthMode = stealth;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void clearPattern() {
        // Cancels any pending delayed clear, so it cannot run again after this reset.
        removeCallbacks(clearRunnable);
        pattern.clear();
        selected = new boolean[size][size];
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    /**
     * At most one delayed clear is pending: an earlier one is removed before the new one is
     * posted.
     */
    public void clearPatternDelayed(long delay) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delay);
    }

    public void cancelClearPattern() {
        removeCallbacks(clearRunnable);
    }

    /**
     * The cell indices (row * size + column) of the pattern joined by "-"; "" when empty.
     */
    public String getPatternString() {
        // In a 3x3 grid the cells (0,0), (1,1), (2,2) give "0-4-8".
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            if (builder.length() > 0) {
                builder.append('-');
            }
            builder.append(cell.row * size + cell.column);
        }
        return builder.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses 280 dp unless the spec forces otherwise, and the smaller side is used
        // for both so the view stays square.
        int preferred = (int) dp(280);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    /**
     * Inner width divided by size; a 300 px wide view with no padding and size 3 gives 100 px per
     * cell.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) size;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) size;
    }

    /**
     * With 100 px cells and no padding, column 1 is centred at 100 + 50 = 150.
     */
    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The cell whose hit circle (a third of a cell around its center) holds the point, if any.
     */
    private Cell hitCell(float x, float y) {
        // A radius of a third of the smaller cell side (33.3 px for 100 px cells) keeps hit
        // circles apart, so touches in the gaps hit nothing.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    // An already selected cell yields null, just like a miss, so passing back over
                    // a dot adds nothing; the scan stops at the first circle hit.
                    return selected[row][column] ? null : new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this view does not get the rest of that gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch wipes the previous pattern and any pending delayed clear.
                clearPattern();
                Cell first = hitCell(x, y);
                if (first != null) {
                    inProgress = true;
                    displayMode = DisplayMode.Correct;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                } else if (listener != null) {
                    listener.onPatternCleared();
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the current point is tested, so a fast move that skips over a dot does not
                // add it.
                Cell cell = hitCell(x, y);
                if (cell != null) {
                    // inProgress is false here only when the down event missed every dot, so
                    // onPatternStart fires once per gesture.
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern stays shown after the finger lifts until it is cleared; an empty
                // pattern is not reported.
                inProgress = false;
                touchX = -1;
                touchY = -1;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the pattern and reports onPatternCleared even when
                // nothing was drawn.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        // The hide flag follows the mode: a wrong pattern is hidden by errorStealthMode, a correct
        // one by stealthMode.
        boolean hidden = wrong ? errorStealthMode : stealthMode;
        int color = wrong ? COLOR_WRONG : COLOR_CORRECT;
        // Dots are a tenth of the smaller cell side and selected ones are 1.6 times larger: with
        // 100 px cells that is 10 px and 16 px.
        float dotRadius = Math.min(cellWidth(), cellHeight()) / 10f;

        // Lines are drawn before the dots so that the dots cover the line ends.
        if (!hidden && !pattern.isEmpty()) {
            pathPaint.setColor(color);
            Cell previous = null;
            for (Cell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(cell.column), centerY(cell.row), pathPaint);
                }
                previous = cell;
            }
            // The trailing line to the finger is drawn only while drawing and after at least one
            // cell was hit.
            if (inProgress && touchX >= 0 && previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                // When hidden, selected dots look the same as unselected ones.
                boolean on = selected[row][column] && !hidden;
                dotPaint.setColor(on ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), on ? dotRadius * 1.6f : dotRadius, dotPaint);
            }
        }
    }
}
