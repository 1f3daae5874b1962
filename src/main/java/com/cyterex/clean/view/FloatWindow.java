package com.cyterex.clean.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.cyterex.clean.R;

/**
 * A top-aligned window showing one line of text for a set time, built like BottomToast.
 */
public final class FloatWindow extends CustomToast {
    public FloatWindow(Context context) {
        super(context);
    }

    /**
     * Duration is in milliseconds; zero or less keeps the window until hide is called.
     */
    public static FloatWindow makeWindow(Context context, CharSequence text, int duration) {
        FloatWindow result = new FloatWindow(context);

        TextView v = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.float_window_padding);
        v.setPadding(padding, padding, padding, padding);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(context.getResources().getColor(R.color.float_window_bg));
        v.setTextColor(context.getResources().getColor(R.color.ez));
        v.setText(text);

        result.view = v;
        result.duration = duration;
        result.gravity = Gravity.TOP;

        return result;
    }
}
