package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Base of the ripple buttons: a touch sets the ripple centre, the release grows the circle by
 * rippleSpeed each frame until it covers the width, and then the click is delivered. Subclasses
 * set their defaults in initDefaults, which runs from the CustomView constructor, so the fields
 * it sets have no initializers here.
 */
public abstract class RippleView extends CustomView {
    protected int minWidth;
    protected int minHeight;
    protected int backgroundResId;
    protected float rippleSpeed;
    /** null means a colour derived from the background. */
    protected Integer rippleColor;
    protected boolean customRippleColor;
    protected int enabledBackgroundColor;

    /** The ripple starts at a radius of height / rippleSize. */
    protected int rippleSize = 3;
    /** -1 means no ripple is in progress. */
    protected float rippleX = -1f;
    protected float rippleY = -1f;
    protected float rippleRadius = -1f;
    /** The click is delivered when the ripple ends rather than on release. */
    protected boolean clickAfterRipple = true;
    protected OnClickListener onClickListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void initView() {
        initDefaults();
        height = minHeight;
        width = minWidth;
        backgroundResource = backgroundResId;
    }

    protected abstract void initDefaults();

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    /**
     * Touches deliver the click through the ripple (onTouchEvent never calls super); the listener
     * is also registered with View, so performClick reaches it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
        super.setOnClickListener(l);
    }

    private boolean isInside(MotionEvent event) {
        return event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight();
    }

    private void resetRipple() {
        rippleX = -1f;
        rippleY = -1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                rippleRadius = getHeight() / rippleSize;
                rippleX = event.getX();
                rippleY = event.getY();
                if (!isInside(event)) {
                    resetRipple();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isInside(event)) {
                    // Growing past the start radius sets the ripple going in onDraw.
                    rippleRadius++;
                } else {
                    resetRipple();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetRipple();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the current ripple circle into bitmap and advances it; when it covers the width the
     * ripple ends and, with clickAfterRipple, the click is delivered.
     */
    protected Bitmap drawRipple(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (rippleColor == null) {
            rippleColor = darkenColor(255);
        }
        paint.setColor(rippleColor);
        canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);
        if (rippleRadius > getHeight() / rippleSize) {
            rippleRadius += rippleSpeed;
        }
        if (rippleRadius >= getWidth()) {
            resetRipple();
            rippleRadius = getHeight() / rippleSize;
            if (isEnabled() && clickAfterRipple && onClickListener != null) {
                onClickListener.onClick(this);
            }
        }
        return bitmap;
    }
}
