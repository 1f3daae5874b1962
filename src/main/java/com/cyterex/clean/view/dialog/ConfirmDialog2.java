/*
 * Asks a fixed yes-or-no question and reports the answer to an ActionListener. Each button calls
 * its own listener method, if a listener is set, before dismissing. Closing the dialog any other
 * way calls neither method.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;

public final class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    private ActionListener listener;
    Context context;

    public ConfirmDialog2(Context context) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    /**
     * The listener is optional; with none set, both buttons just close the dialog.
     */
    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // nr is the negative button and ns the positive one. The listener runs before dismiss,
            // so it runs while the dialog is still showing.
            case R.id.nr:
                if (this.listener != null) {
                    this.listener.onNegative();
                }
                dismiss();
                break;

            case R.id.ns:
                if (this.listener != null) {
                    this.listener.onPositive();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c3);
        ((TextView) findViewById(R.id.sb)).setText(R.string.f3);
        ((ButtonFlat) findViewById(R.id.nr)).setText(getContext().getResources().getString(R.string.i8));
        ButtonFlat buttonFlat = (ButtonFlat) findViewById(R.id.ns);
        buttonFlat.setText(getContext().getResources().getString(R.string.fk));
        // The positive button uses the color saved under "color" in the preferences, or 0 if none
        // is stored.
        buttonFlat.setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
