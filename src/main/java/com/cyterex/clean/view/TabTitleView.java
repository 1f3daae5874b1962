/*
 * A package-private tab title view that limits its width to the TabPageIndicator's tabMaxWidth. If
 * the first measure is wider than that limit, it measures again with an EXACTLY spec; a limit of
 * zero or less turns the cap off.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

final class TabTitleView extends TextView {
    int index;
    final TabPageIndicator indicator;

    public TabTitleView(TabPageIndicator tabPageIndicator, Context context) {
        super(context);
        indicator = tabPageIndicator;
    }

    public final int getIndex() {
        return index;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a limit of 120 with a measured width of 180 gives a second pass at exactly 120.
        // The height spec passes through unchanged.
        if ((indicator.tabMaxWidth > 0) && (getMeasuredWidth() > indicator.tabMaxWidth)) {
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(indicator.tabMaxWidth, View.MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
