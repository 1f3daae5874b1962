/*
 * A TextView that draws a 2dp frame in the ck color along its edges and then its text on top.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.util.DisplayUtils;

public class BorderTextView extends TextView{

	/**
	 * Pulls the right and bottom lines inward; it stays 0 here, so all four lines sit on the
	 * view's edges and half of each 2dp stroke falls outside the view.
	 */
	private int borderInset = 0;

	public BorderTextView(Context context) {
		super(context);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.ck));
		paint.setStrokeWidth(DisplayUtils.dpToPx(2, getResources()));
		
		// top line
		canvas.drawLine(0, 0, getWidth() - borderInset, 0, paint);
		
		// left line
		canvas.drawLine(0, 0, 0, getHeight() - borderInset, paint);
		
		// right line
		canvas.drawLine(getWidth() - borderInset, 0, getWidth() - borderInset, getHeight() - borderInset, paint);
		
		// bottom line
		canvas.drawLine(0, getHeight() - borderInset, getWidth() - borderInset, getHeight() - borderInset, paint);
		
		// Calling super last paints the text over the frame.
		super.onDraw(canvas);
	}
}
