/*
 * A two-button dialog that reuses the c3 layout, filling its nm and sb text views with fixed
 * strings and relabelling both buttons. The nr view calls TwoButtonListener.onPositive and the ns
 * view calls onNegative; each then closes the dialog, with or without a listener.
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

public class TwoButtonDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Optional; with none set, either button only dismisses.
     */
    private TwoButtonListener listener;

    public TwoButtonDialog(Context context) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    public void setListener(TwoButtonListener listener) {
        this.listener = listener;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                if (listener != null) {
                    listener.onPositive();
                }
                dismiss();
                break;

            case R.id.ns:
                if (listener != null) {
                    listener.onNegative();
                }
                dismiss();
                break;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Same layout as SelectionSummaryDialog, so the nm, sb, nr and ns ids resolve to the same
        // kinds of views.
        setContentView(R.layout.c3);
        ((TextView) findViewById(R.id.nm)).setText(R.string.j3);
        ((TextView) findViewById(R.id.sb)).setText(R.string.cn);
        ((ButtonFlat) findViewById(R.id.nr)).setText(getContext().getResources().getString(R.string.ek));
        // ns is the button tinted with the stored "color" preference (0 if unset), and it triggers
        // onNegative.
        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);
        button.setText(getContext().getResources().getString(R.string.n8));
        button.setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
