/*
 * GridView measured to the full height of all its items, using the largest AT_MOST MeasureSpec.
 * When a blank-touch listener is set, touches skip GridView's own handling. Downs and ups that hit
 * no item are forwarded, and moves over blank space are forwarded only after they drift more than
 * 10 px from the last blank down point. Without a listener it behaves as a normal GridView.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    private TouchEventListener blankTouchListener;
    private float downX, downY;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blankTouchListener != null) {
            if (isEnabled()) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        float x = ev.getX();
                        float y = ev.getY();
                        // INVALID_POSITION means the point lies on no item, such as a gap or the
                        // empty area past the last item.
                        int position = pointToPosition((int) x, (int) y);
                        if (position == INVALID_POSITION) {
                            downX = x;
                            downY = y;
                            blankTouchListener.handleTouchEvent(ev);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        int movePosition = pointToPosition((int) moveX, (int) moveY);
                        if (movePosition == INVALID_POSITION) {
                            // downX and downY come from the last blank ACTION_DOWN, or are 0 after
                            // a blank ACTION_UP.
                            if (Math.abs(downX - moveX) > 10
                                    || Math.abs(downY - moveY) > 10) {
                                blankTouchListener.handleTouchEvent(ev);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = ev.getX();
                        float upY = ev.getY();
                        int upPosition = pointToPosition((int) upX, (int) upY);
                        if (upPosition == INVALID_POSITION) {
                            downX = downY = 0;
                            blankTouchListener.handleTouchEvent(ev);
                        }
                        break;
                }
            }
            // The return value decides whether later events of the gesture arrive: if the grid is
            // neither clickable nor long-clickable, only the ACTION_DOWN is seen.
            return this.isClickable() || this.isLongClickable();
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setOnTouchBlankPositionListener(TouchEventListener blankTouchListener) {
        this.blankTouchListener = blankTouchListener;
    }
}
