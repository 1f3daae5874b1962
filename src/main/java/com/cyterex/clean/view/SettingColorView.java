/*
 * Fills its whole bounds with an antialiased rounded rectangle in a single color, which
 * setPaintColor replaces before redrawing.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyterex.util.DisplayUtils;

public class SettingColorView extends View {

	private Paint paint;
	private int cornerRadius;
	public SettingColorView(Context context) {
		this(context, null);
	}
	public SettingColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff3285c8);
		// The radius is converted to pixels once here, so it stays 2dp for the life of the view.
		cornerRadius = DisplayUtils.dpToPx(2.0f, getResources());
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(
				new RectF(0, 0, getWidth(), getHeight()), 
				cornerRadius, 
				cornerRadius, 
				paint
		);
	}
	/**
	 * 设置颜色
	 * @param color
	 */
	public void setPaintColor(int color) {
		paint.setColor(color);
		// The color is stored in the shared paint, so invalidate is what makes onDraw repaint with
		// it.
		invalidate();
	}
	
}
