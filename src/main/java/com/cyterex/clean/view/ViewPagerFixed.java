/*
 * Wraps ViewPager touch handling so that an IllegalArgumentException thrown while intercepting or
 * handling a touch is printed and the event is reported as unhandled instead of propagating.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 捕获触摸事件中的 IllegalArgumentException，避免崩溃
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			// Returning false means the pager does not intercept, so the event keeps going to its
			// children.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			// Returning false tells the framework this view did not consume the event, so later
			// events of the same gesture may not reach it.
			return false;
		}
	}

}
