/*
 * A single-method callback that receives a raw MotionEvent.
 */
package com.cyterex.clean.view;

import android.view.MotionEvent;

public interface TouchEventListener {
    public void handleTouchEvent(MotionEvent event);
}
