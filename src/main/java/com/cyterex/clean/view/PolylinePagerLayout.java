/*
 * A LinearLayout that draws a page indicator of three small fixed dots spaced evenly across its
 * width, plus a larger dot that slides between them. onPageScrolled stores the page index and the
 * swipe fraction and requests a redraw. onDraw then recomputes the spacing from the current size
 * and draws from those two values, so the indicator moves smoothly during a swipe rather than
 * jumping on selection.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyterex.clean.R;
import com.cyterex.util.DensityUtil;

public class PolylinePagerLayout extends LinearLayout implements PageChangeListener {

	private Context context;

	private Paint dotPaint;
	private Paint indicatorPaint;

	private int dotRadius;
	private int indicatorRadius;

	private int viewWidth;
	private int viewHeight;

	private int currentPage;
	private float pageOffset;
	private int segmentWidth;

	public PolylinePagerLayout(Context context) {
		this(context, null);
	}

	public PolylinePagerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PolylinePagerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(this.context.getResources().getColor(R.color.cy));

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(this.context.getResources().getColor(R.color.cz));

		// The 4 dp indicator is larger than the 3 dp dots, so it fully covers a dot when it rests
		// on it.
		indicatorRadius = DensityUtil.dpToPx(this.context, 4);
		dotRadius = DensityUtil.dpToPx(this.context, 3);
		// A layout draws only with a background unless told otherwise; the dots need onDraw.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		// Integer division gives each dot an equal segment. Width 300 gives 100 and centers at 50,
		// 150 and 250; with width 301 the extra pixel stays unused at the right.
		segmentWidth = viewWidth / 3;
		canvas.drawCircle(0 * segmentWidth + segmentWidth / 2, viewHeight / 2, dotRadius, dotPaint);
		canvas.drawCircle(1 * segmentWidth + segmentWidth / 2, viewHeight / 2, dotRadius, dotPaint);
		canvas.drawCircle(2 * segmentWidth + segmentWidth / 2, viewHeight / 2, dotRadius, dotPaint);

		// Example: position 1 with offset 0.5 gives 1.5 * 100 + 50 = 200, halfway between the
		// second and third dots.
		canvas.drawCircle((currentPage + pageOffset) * segmentWidth + segmentWidth / 2, viewHeight / 2, indicatorRadius, indicatorPaint);
	}

	// Added to the ViewPager with addOnPageChangeListener, so the indicator follows the swipe.
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
