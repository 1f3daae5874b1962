/*
 * A ListView that measures tall enough to show every row and filters its touch stream. On DOWN it
 * records the row under the finger. MOVE events never reach the list. On UP or CANCEL it passes
 * the event on only if the finger is still over the row it went down on; otherwise it just clears
 * the pressed state. Any exception during dispatch is swallowed and reported as an unhandled
 * event.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView
{

	// 按下是的 item position
	private int pressedPosition;

	public MyListView(Context context)
	{
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * 抬起时若不在按下的 item 上则取消按下状态；MOVE 事件不分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		
		try {
			int actAction = event.getActionMasked() & MotionEvent.ACTION_MASK;

			switch (actAction) {
			case MotionEvent.ACTION_DOWN: {
				// pointToPosition returns INVALID_POSITION (-1) off any row, so a press and a
				// release that both miss every row still count as a match and the release is
				// passed on.
				pressedPosition = pointToPosition((int) event.getX(), (int) event.getY());
				ret = super.dispatchTouchEvent(event);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// MOVE is never handed to super, so the list cannot be dragged; ret stays true and
				// the event is reported as consumed.
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// Example: down on row 2, up on row 3 makes a mismatch, so super never sees the UP
				// and no item click fires.
				if (pointToPosition((int) event.getX(), (int) event.getY()) != pressedPosition) {

					setPressed(false);
					invalidate();
					return ret;
				}

				ret = super.dispatchTouchEvent(event);
				break;
			}

			default: {
				ret = super.dispatchTouchEvent(event);
				break;
			}
			}

		} catch (Exception ex) {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * 设置 ListView 不滚滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in the low 30 bits, so Integer.MAX_VALUE >> 2 is the
        // largest size AT_MOST can carry; the list takes its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
