/*
 * A generic yes/no dialog whose message can be set before it appears. Confirming calls
 * ConfirmListener.onConfirmed, and either button dismisses the dialog. The confirm button takes
 * its tint from the "color" preference.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String message;
    private Context context;
    private ConfirmListener listener;

    private static void setResult(boolean onlyOnce) {
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.ex);
        this.context = context;
    }

    public final void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before onCreate for the text to appear. If the message stays null, the
     * layout's own text is kept.
     */
    public final void setMessage(String text) {
        message = text;
    }

    public final void onClick(View v) {
        // Unknown ids return early, so only the two buttons reach dismiss. The listener is called
        // before the dialog closes.
        switch (v.getId()) {
            case R.id.nr:
                setResult(false);
                break;
            case R.id.ns:
                setResult(true);

                if (listener != null) {
                    listener.onConfirmed();
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx);

        findViewById(R.id.nr).setOnClickListener(this);
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.ns).setOnClickListener(this);
        if (message != null) {
            ((TextView) findViewById(R.id.sb)).setText(message);
        }
    }
}
