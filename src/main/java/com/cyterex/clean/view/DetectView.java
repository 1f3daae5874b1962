/*
 * Inflates a layout holding a rotating view and a device image, and spins the rotating view with
 * an endlessly repeating ValueAnimator started by startRotation. The animated value from 0 to 360
 * is shifted by 30 degrees, so the rotation continues from the initial 30-degree tilt set in
 * setupView. At each 1.2 s cycle boundary, onAnimationRepeat cancels the animator if
 * cancelOnRepeat is true and then notifies the RepeatListener, if one is set.
 */
package com.cyterex.clean.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyterex.clean.R;
import com.cyterex.util.DensityUtil;

public class DetectView extends RelativeLayout {

    View rotatingView;
    ImageView deviceView;
    /**
     * 100 dp in pixels; nothing else in this class reads it.
     */
    float size;
    boolean cancelOnRepeat;

    ValueAnimator animator;
    RepeatListener listener;

    public DetectView(Context context) {
        this(context, null);
    }

    public DetectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context) {
        // Attaching to this makes parent this view, so the lookups below search the inflated
        // children.
        View parent = inflate(context, R.layout.g2, this); // layout resource name
        rotatingView = parent.findViewById(R.id.a58); // rotating view id
        size = DensityUtil.dpToPx(context, 100);
        deviceView = (ImageView) parent.findViewById(R.id.a56);
        rotatingView.setRotation(30);


    }

    public void startRotation() {
        cancelOnRepeat = false;
        // Each call builds a new animator and replaces the field, so getValueAnimator returns the
        // latest one.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200);
        // With RESTART, every turn starts slowly and speeds up.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                // Maps value v to (v + 30) mod 360: 0 becomes 30, 329 becomes 359, 330 becomes 0
                // and 360 becomes 30.
                if (rotation < 330) {
                    rotatingView.setRotation(rotation + 30);
                } else {
                    rotatingView.setRotation(rotation - 330);
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // The listener is still called in this same callback after cancelling.
                if (cancelOnRepeat) {
                    animator.cancel();
                }
                if (listener != null) {
                    listener.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    public ValueAnimator getValueAnimator() {
        return animator;
    }

    public void setDeviceViewResource(int resourceId) {
        deviceView.setImageResource(resourceId);
    }

    public void setListener(RepeatListener listener) {
        this.listener = listener;
    }

    public interface RepeatListener {
        public void onRepeat();
    }
}
