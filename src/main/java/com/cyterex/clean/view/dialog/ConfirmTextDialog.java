/*
 * Shows a message, plus a title and subtitle built by formatting two template strings with either
 * a singular or a plural word; confirm passes the unchanged message to the NameListener and
 * closes, while cancel just closes. setPlural must be called before the dialog is first shown,
 * because onCreate reads the flag once.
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

import java.util.Locale;

public final class ConfirmTextDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private NameListener listener;
    private String message;
    private boolean plural;

    public ConfirmTextDialog(Context context, String s) {
        super(context, R.style.ex);
        this.context = context;
        // Returned verbatim in onNameEntered, so the listener gets back exactly the text shown in
        // sz.
        message = s;
    }

    public final void setListener(NameListener namelistener) {
        listener = namelistener;
    }

    public final void setPlural(boolean flag) {
        plural = flag;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                if(listener != null) {
                    // Skipped when no listener is set; the dialog still closes.
                    listener.onNameEntered(message);
                }
                dismiss();
                break;
        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ca);

        ((TextView) findViewById(R.id.sz)).setText(message);

        String title,subtitle;
        if (plural) {
            // The plural word is lower-cased with a fixed English locale so the result does not
            // vary with the device locale's case rules.
            title = String.format(context.getString(R.string.go), context.getString(R.string.gs).toLowerCase(Locale.ENGLISH));
            subtitle = String.format(context.getString(R.string.gn), context.getString(R.string.gs).toLowerCase(Locale.ENGLISH));
        } else {
            title = String.format(context.getString(R.string.go), context.getString(R.string.gp));
            subtitle = String.format(context.getString(R.string.gn), context.getString(R.string.gp));
        }
        ((TextView) findViewById(R.id.nm)).setText(title);
        ((TextView) findViewById(R.id.sy)).setText(subtitle);
        findViewById(R.id.nr).setOnClickListener(this);
        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);
        // Colour comes from the stored "color" preference, 0 when unset.
        button.setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        button.setOnClickListener(this);
    }
}
