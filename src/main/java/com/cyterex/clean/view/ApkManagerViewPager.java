/*
 * A ViewPager whose swiping can be switched off with setScrollable(false). While it is off, both
 * touch hooks return false without reaching ViewPager, so no page drag starts and the gestures are
 * left to other views.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class ApkManagerViewPager extends ViewPager{

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setScrollable(false) is
     * called.
     */
    private boolean scrollable = true;

    private List touchViews;

    public ApkManagerViewPager(Context context) {
        super(context);
    }

    public ApkManagerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable ? super.onTouchEvent(ev) : false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setTouchViews(List touchViews) {
        this.touchViews = touchViews;
    }

}
