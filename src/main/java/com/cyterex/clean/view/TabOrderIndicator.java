/*
 * Horizontal scrolling row of text tabs. addTab appends an IndexedTextView to tabStrip inside a
 * vertical container, and a tap reports that tab's index to the reselect listener unless
 * suppressClicks is set. Page-change callbacks pass straight through to an optional ViewPager
 * listener. scrollToTab posts a runnable that centers a tab, replacing any pending one and
 * reposting it on reattach, while onMeasure fills the viewport under an exact width and sets
 * tabMaxWidth from the width available.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cyterex.clean.R;

public class TabOrderIndicator extends HorizontalScrollView implements
		PageChangeListener {

	private Runnable scrollRunnable;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final View.OnClickListener tabClickListener;
	private LinearLayout tabStrip;
	private LinearLayout container;
	private OnTabReselectedListener tabReselectedListener;
	private boolean suppressClicks;
	int tabMaxWidth;

	public TabOrderIndicator(Context context) {
		this(context, null);
	}

	public TabOrderIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		tabClickListener = new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				if (suppressClicks) {
					return;
				}

				// The listener is attached only in addTab, which always creates an
				// IndexedTextView, so this cast holds for every tab.
				int index = ((IndexedTextView) view).getIndex();
				if (tabReselectedListener != null) {
					tabReselectedListener.onTabReselected(index);
				}
			}
		};
		suppressClicks = false;
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		// 1 is LinearLayout.VERTICAL, and 0 below is HORIZONTAL; -1 in the layout params is
		// MATCH_PARENT.
		container.setOrientation(1);
		tabStrip = new LinearLayout(context);
		tabStrip.setOrientation(0);
		container.addView(tabStrip, new android.widget.FrameLayout.LayoutParams(
				-1, -1));
		addView(container, new android.view.ViewGroup.LayoutParams(-1, -1));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void addTab(int position, CharSequence text) {
		IndexedTextView v = new IndexedTextView(this, getContext());
		// This index, not the child position, is what a tap reports.
		v.index = position;
		v.setFocusable(true);
		v.setGravity(Gravity.CENTER_VERTICAL); 
		v.setOnClickListener(tabClickListener);
		v.setText(text);
		v.setTextColor(getContext().getResources().getColor(R.color.er));
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		v.setSingleLine(true);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				-2, -1);
		params.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.f0), 0, getContext()
				.getResources().getDimensionPixelSize(R.dimen.f0), 0);
		v.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.a_), 0,
				getContext().getResources().getDimensionPixelSize(R.dimen.a_), 0);
		tabStrip.addView(v, params);
	}

	@Override
	public void onPageSelected(int i) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(i);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(i);
		}
	}

	public void scrollToTab(int tabIndex) {
		// tabIndex must be a valid child index, because getChildAt returns null otherwise and run
		// would then dereference that null.
		View tabView = tabStrip.getChildAt(tabIndex);
		if (scrollRunnable != null) {
			// Cancels an earlier scroll still waiting, so only the latest requested tab is
			// centered.
			removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new ScrollToTabRunnable(tabView);
		post(scrollRunnable);
	}

	public LinearLayout getmPagerTitleLayout() {
		return tabStrip;
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollRunnable != null) {
			// Reposts a scroll that detach cancelled before it ran.
			post(scrollRunnable);
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
		boolean flag;
		// 0x40000000 is MeasureSpec.EXACTLY and 0x80000000 is AT_MOST; only an exact width makes
		// the tab strip stretch to fill the viewport.
		if (specMode == 0x40000000) {
			flag = true;
		} else {
			flag = false;
		}
		setFillViewport(flag);
		int tabCount = tabStrip.getChildCount();
		if (tabCount > 1
				&& (specMode == 0x40000000 || specMode == 0x80000000)) {
			// At a width of 1000, three or more tabs give a limit of 400 and two tabs give 500;
			// one tab or an unspecified width gives -1.
			if (tabCount > 2) {
				tabMaxWidth = (int) ((float) android.view.View.MeasureSpec
						.getSize(widthMeasureSpec) * 0.4f);
			} else {
				tabMaxWidth = android.view.View.MeasureSpec
						.getSize(widthMeasureSpec) / 2;
			}
		} else {
			tabMaxWidth = -1;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setCurrentItem(int i) {
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener ep) {
		pageChangeListener = ep;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	public void setViewPager(ViewPager viewpager) {
	}

	// centers the given tab horizontally in the visible area
	final class ScrollToTabRunnable implements Runnable {
		final TabOrderIndicator owner;
		final View tab;

		ScrollToTabRunnable(View selectedTab) {
			owner = TabOrderIndicator.this;
			tab = selectedTab;
		}

		public final void run() {
			owner.smoothScrollTo(
					tab.getLeft() - (owner.getWidth() - tab.getWidth()) / 2, 0);
			// Clearing the reference after the scroll runs stops onAttachedToWindow from replaying
			// a finished scroll.
			owner.scrollRunnable = null;
		}
	}

}
