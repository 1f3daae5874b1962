/*
 * A tab label text view that caps its measured width at the owning indicator's tabMaxWidth. If the
 * normal measure comes out wider, it measures again at exactly that width. A tabMaxWidth of zero
 * or less means there is no cap.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.widget.TextView;

public class IndexedTextView extends TextView {
    int index;
    TabOrderIndicator indicator;

    public IndexedTextView(TabOrderIndicator tabOrderIndicator, Context context) {
        super(context);
        indicator = tabOrderIndicator;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: with tabMaxWidth 200 and a natural width of 260, a second pass measures at
        // exactly 200. A natural width of 150 stays at 150.
        if ((indicator.tabMaxWidth > 0) && (getMeasuredWidth() > indicator.tabMaxWidth)) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(indicator.tabMaxWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
