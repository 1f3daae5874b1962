/*
 * Builds a toast that sits at the bottom of the screen and has a close image in its layout. The
 * toast's view, duration and gravity are set on the base class's fields. Tapping the close image
 * hides the toast through the base class's handler, and the window animation is added on top of
 * the shared window params.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyterex.clean.R;

public final class BottomToast extends CustomToast {
    public BottomToast(Context context) {
        super(context);
    }

    /**
     * The window params were already filled by setupWindow during construction, so the factory
     * only sets the fields that showView and show read later. It does not show the toast; the
     * caller still calls show.
     */
    public static  CustomToast makeToast(Context context, CharSequence text, int duration) {
        CustomToast result = new BottomToast(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dt, null);
        ImageView close = (ImageView) v.findViewById(R.id.ye);
        // The listener holds the same toast instance that is returned, so a tap hides exactly this
        // toast.
        close.setOnClickListener(new CloseClickListener(result));

        result.view = v;
        result.duration = duration;
        result.gravity = Gravity.BOTTOM;

        return result;
    }

    @Override
    protected final void setupWindow(Context context) {
        // The base class constructor calls this override before BottomToast's constructor body
        // runs. Calling super first means the animation style is laid over the shared defaults
        // rather than replaced by them.
        super.setupWindow(context);

        params.windowAnimations = R.style.jc;
    }

    static final class CloseClickListener implements View.OnClickListener {
        CloseClickListener(CustomToast toast) {
            this.toast = toast;
        }

        final CustomToast toast;

        @Override
        public final void onClick(View button) {
            try {
                // hide only posts a removal, and removeView does nothing once currentView is null,
                // so a tap after the toast is already gone has no effect.
                if (toast!= null) toast.hide();
            } catch (Exception ignored) {}
        }
    }
}
