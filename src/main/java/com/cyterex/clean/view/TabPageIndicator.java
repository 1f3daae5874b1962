/*
 * Shows a row of page titles bound to a ViewPager, with one TabTitleView per adapter page in a
 * horizontal LinearLayout. setViewPager registers this class as the pager's listener and rebuilds
 * the tabs. From then on the pager and the tabs drive each other: a tab click sets the pager's
 * page, and onPageSelected marks that tab, centres it and calls the listener. onMeasure recomputes
 * tabMaxWidth before each layout, and a pending centring scroll is cancelled when a new one starts
 * or when the view is detached.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cyterex.clean.R;

/**
 * Horizontally scrolling row of page titles bound to a ViewPager, built like TabOrderIndicator: a
 * tab click shows its page, and a page change marks its tab, scrolls it into view and tells the
 * OnPageChangedListener. While cleaning, tab clicks are ignored and the strip blinks.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private OnPageChangedListener pageChangedListener;
    private Runnable scrollRunnable;
    /**
     * Set through setCleaning; while true, the click listener ignores taps.
     */
    private boolean cleaning;
    /**
     * -1 means no cap. Otherwise it is a pixel width recomputed on every measure pass.
     */
    int tabMaxWidth;

    /**
     * Every tab gets this one listener and finds its page by the index stored in the tab.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (cleaning || viewPager == null) {
                return;
            }
            // This moves the pager, and the pager then calls onPageSelected, which marks the tab.
            // Clicking the tab already shown is not reported to the listener.
            viewPager.setCurrentItem(((TabTitleView) view).getIndex());
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width, the strip is stretched to fill it, so the weighted tabs share the
        // full width.
        setFillViewport(specMode == MeasureSpec.EXACTLY);
        // Same caps as TabOrderIndicator: 40% of the width for three or more tabs, half for two.
        int tabCount = tabStrip.getChildCount();
        // Example: an exact width of 1080 px with four tabs gives a cap of 432 px, and with two
        // tabs it gives 540 px. A single tab, or an UNSPECIFIED width, gives -1.
        if (tabCount > 1 && (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)) {
            if (tabCount > 2) {
                tabMaxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabMaxWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabMaxWidth = -1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewPager(ViewPager pager) {
        // Returning early for the same pager stops this listener from being added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // pager must not be null.
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    private void notifyDataSetChanged() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter, the strip stays empty and selectTab marks nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        selectTab(viewPager.getCurrentItem());
        requestLayout();
    }

    private void addTab(int index, CharSequence text) {
        TabTitleView tab = new TabTitleView(this, getContext());
        tab.index = index;
        tab.setFocusable(true);
        tab.setOnClickListener(tabClickListener);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = getResources().getDimensionPixelSize(R.dimen.tab_page_padding);
        tab.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 splits the strip evenly once fillViewport stretches it.
        tabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TabTitleView tab = (TabTitleView) tabStrip.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.ez : R.color.tab_page_text));
            if (selected) {
                scrollToTab(tab);
            }
        }
    }

    /**
     * The scroll is posted, so it runs after layout has given the tab its position. Any earlier
     * pending scroll is dropped, so only the latest one runs.
     */
    private void scrollToTab(final View tab) {
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // This centres the tab. Example: a 1080 px view and a tab at left 900 that is 300
                // px wide scrolls to 900 - (1080 - 300) / 2 = 510.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    public void setmOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    /**
     * true while files are being deleted: tab clicks are ignored and the strip blinks until
     * setCleaning(false).
     */
    public void setCleaning(boolean cleaning) {
        this.cleaning = cleaning;
        if (cleaning) {
            // Fades between full and 40% opacity over 500 ms each way, reversing forever until
            // clearAnimation.
            AlphaAnimation blink = new AlphaAnimation(1f, 0.4f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            tabStrip.startAnimation(blink);
        } else {
            tabStrip.clearAnimation();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Marks the tab first, so the listener sees the strip already updated.
        selectTab(position);
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
