/*
 * Shows a fixed HTML-formatted string resource with cancel and confirm buttons; confirm runs the
 * ConfirmCallback and closes.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;

public final class HtmlMessageDialog extends Dialog implements View.OnClickListener {

    Context context;
    ConfirmCallback listener = null;

    public HtmlMessageDialog(Context context) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    public final void setListener(ConfirmCallback confirmcallback) {
        listener = confirmcallback;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                // Called without a null check, so setListener must be called before the user can
                // press confirm.
                listener.onConfirm();
                dismiss();
                break;

        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cz);
        ((TextView) findViewById(R.id.sb)).setText(Html.fromHtml(context.getString(R.string.sa)));
        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);

        button.setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        button.setOnClickListener(this);
        // Confirm gets its label from f1 here, overriding whatever the layout set.
        button.setText(context.getString(R.string.f1));
        // The u7 view from the layout is hidden in this dialog.
        findViewById(R.id.u7).setVisibility(View.GONE);
    }
}
