/*
 * A bottom-anchored, full-width sheet with three toggles plus two closing actions. Each toggle
 * click flips its stored flag, tells the StateListener the new state and swaps its icon between
 * two drawables, leaving the dialog open; cancel and reset call their listener method and close.
 * The initial flags come from the constructor and decide the icons drawn in onCreate, so the
 * listener hears changes relative to the state the caller passed in.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyterex.clean.R;

public final class ToggleOptionsDialog extends Dialog implements View.OnClickListener {

    private StateListener listener;
    private boolean firstEnabled;
    private boolean secondEnabled;
    private boolean thirdEnabled;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;

    public ToggleOptionsDialog(Context context, boolean first, boolean second, boolean third) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Gravity and window animation are set on the window before it is shown so the sheet
        // appears at the screen bottom.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.jc);
        firstEnabled = first;
        secondEnabled = second;
        thirdEnabled = third;
    }

    public final void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.th:
                // Without a listener this button only closes the dialog.
                if(listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;

            case R.id.ti:
                if(listener != null) {
                    listener.onReset();
                }
                dismiss();
                break;

            case R.id.tn:
                // this option shows its icons the other way round
                if(listener != null) {
                    // Nothing changes when no listener is set: the flag and icon stay as they
                    // were, so the state never drifts from what the listener was told.
                    if (firstEnabled) {
                        // Example: starting enabled, one click reports false and shows m0, and a
                        // second click reports true and shows lz again.
                        listener.onChecked(false);
                        firstEnabled = false;
                        firstIcon.setImageResource(R.drawable.m0);
                    } else {
                        listener.onChecked(true);
                        firstEnabled = true;
                        firstIcon.setImageResource(R.drawable.lz);
                    }
                }
                break;

            case R.id.tl:
                if(listener != null) {
                    // Here the enabled state shows m0 and disabled shows lz, the same pairing
                    // onCreate uses for this icon.
                    if (secondEnabled) {
                        listener.onSelectAll(false);
                        secondEnabled = false;
                        secondIcon.setImageResource(R.drawable.lz);
                    } else {
                        listener.onSelectAll(true);
                        secondEnabled = true;
                        secondIcon.setImageResource(R.drawable.m0);
                    }
                }
                break;

            case R.id.tj:
                if(listener != null) {
                    if (thirdEnabled) {
                        listener.onExpand(false);
                        thirdEnabled = false;
                        thirdIcon.setImageResource(R.drawable.lz);
                    } else {
                        listener.onExpand(true);
                        thirdEnabled = true;
                        thirdIcon.setImageResource(R.drawable.m0);
                    }
                }
                break;
        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cm);

        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        // -1 is MATCH_PARENT, stretching the window across the screen width.
        layoutparams.width = -1;
        getWindow().setAttributes(layoutparams);

        findViewById(R.id.th).setOnClickListener(this);
        findViewById(R.id.ti).setOnClickListener(this);
        findViewById(R.id.tj).setOnClickListener(this);
        findViewById(R.id.tl).setOnClickListener(this);
        findViewById(R.id.tn).setOnClickListener(this);

        // Icons are looked up after setContentView and before onClick can run, since the toggle
        // cases write to them.
        thirdIcon = (ImageView) findViewById(R.id.tk);
        secondIcon = (ImageView) findViewById(R.id.tm);
        firstIcon = (ImageView) findViewById(R.id.to);

        // The first icon uses lz when enabled; the other two use m0 when enabled.
        if (firstEnabled) {
            firstIcon.setImageResource(R.drawable.lz);
        } else {
            firstIcon.setImageResource(R.drawable.m0);
        }

        if (secondEnabled) {
            secondIcon.setImageResource(R.drawable.m0);
        } else {
            secondIcon.setImageResource(R.drawable.lz);
        }

        if (thirdEnabled) {
            thirdIcon.setImageResource(R.drawable.m0);
        } else {
            thirdIcon.setImageResource(R.drawable.lz);
        }
    }


}
