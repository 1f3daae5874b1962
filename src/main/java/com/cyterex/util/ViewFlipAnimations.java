/*
 * Builds a two-stage 3D flip between children of a ViewAnimator. startFlip picks the next child,
 * wrapping to the first, and passes both views to buildFlipAnimations. That method returns the
 * animation for the leaving view first and the one for the arriving view second. The arriving
 * animation starts after the leaving one's duration, so a flip takes twice the given duration.
 */
package com.cyterex.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ViewAnimator;

public final class ViewFlipAnimations {

	public static void startFlip(ViewAnimator flipper, SlideDirection slideDirection, long duration) {
		View view = flipper.getCurrentView();
		int curViewIndex = flipper.getDisplayedChild();
		int nextViewIndex = (curViewIndex + 1) % flipper.getChildCount();
		View nextView = flipper.getChildAt(nextViewIndex);

		SlideDirection realSlideDirection;
		// Wrapping from the last child back to index 0 counts as going backward, so the direction
		// is reversed. With three children and index 2 showing, the next index is 0, and
		// LEFT_RIGHT becomes RIGHT_LEFT.
		if (nextViewIndex < curViewIndex) { // display previous page
			realSlideDirection = slideDirection.getOpposite();
		} else { // display next page
			realSlideDirection = slideDirection;
		}

		Animation[] ans = buildFlipAnimations(view, nextView, realSlideDirection, duration, null);
		flipper.setOutAnimation(ans[0]);
		flipper.setInAnimation(ans[1]);

		flipper.showNext();
	}

	/**
	 * Both rotations pivot on the center of left, so left must already be laid out. A null
	 * interpolator gives each rotation its own AccelerateInterpolator. For LEFT_RIGHT, the first
	 * animation turns from 0 to 90 degrees and the second from -90 to 0.
	 */
	public static Animation[] buildFlipAnimations(View left, View right, SlideDirection slideDirection, long duration,
			Interpolator interpolator) {
		Animation[] animations = new Animation[2];

		float centerX = left.getWidth() / 2.0f;
		float centerY = left.getHeight() / 2.0f;

		// 创建一个绕X轴或Y轴旋转的动画，并加上3D缩放
		CameraFlipAnimation rotation = new CameraFlipAnimation(slideDirection.getInStartDegrees(),
				slideDirection.getInEndDegrees(), centerX, centerY, 0.75f, ScaleMode.SCALE_DOWN);
		rotation.setDuration(duration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		// axis 0 for vertical slides, 1 for horizontal slides
		if (slideDirection == SlideDirection.BOTTOM_TOP || slideDirection == SlideDirection.TOP_BOTTOM) {
			rotation.setAxis(0);
		} else {
			rotation.setAxis(1);
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(rotation);
		animations[0] = set;

		rotation = new CameraFlipAnimation(slideDirection.getOutStartDegrees(), slideDirection.getOutEndDegrees(),
				centerX, centerY, 0.75f, ScaleMode.SCALE_UP);
		rotation.setDuration(duration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		rotation.setStartOffset(duration);
		if (slideDirection == SlideDirection.BOTTOM_TOP || slideDirection == SlideDirection.TOP_BOTTOM) {
			rotation.setAxis(0);
		} else {
			rotation.setAxis(1);
		}

		set = new AnimationSet(true);
		set.addAnimation(rotation);
		animations[1] = set;
		return animations;
	}
}
