/*
 * Preference category header that restyles its view on each bind. Any view gets a fixed
 * background. A TextView header also gets wrap-content width, a height from a dimension resource,
 * 16 dp side padding, 14-unit text and a fixed text color.
 */
package com.cyterex.clean.view.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.util.DensityUtil;

public class ShoutPreferenceCategory extends PreferenceCategory
{

    public ShoutPreferenceCategory(Context context)
    {
        super(context);
    }

    public ShoutPreferenceCategory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShoutPreferenceCategory(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    protected void onBindView(View view)
    {
        super.onBindView(view);
        view.setBackgroundResource(R.color.p);
        if(view instanceof TextView)
        {
            TextView textView = (TextView)view;
            android.view.ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            layoutParams.width = -2;
            layoutParams.height = (int)getContext().getResources().getDimension(R.dimen.dh);
            textView.setPadding(DensityUtil.dpToPx(getContext(), 16), 0, DensityUtil.dpToPx(getContext(), 16), 0);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text size does not follow the user's
            // font scale.
            textView.setTextSize(1, 14F);
            textView.setTextColor(getContext().getResources().getColor(R.color.eo));
            // Reassigning the params makes the width and height changes take effect.
            textView.setLayoutParams(layoutParams);
        }
    }
}
