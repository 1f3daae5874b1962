/*
 * A dialog that asks the user to open the system accessibility settings: cancel only closes it,
 * while confirm starts that settings screen and then closes.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;

public final class AccessibilityDialog extends Dialog {

    public AccessibilityDialog(Context context) {
        // Theme 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public AccessibilityDialog(Context context, int i) {
        super(context, i);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.c5);

        final ButtonFlat cancel = (ButtonFlat) findViewById(R.id.nr);
        final ButtonFlat confirm = (ButtonFlat) findViewById(R.id.ns);

        // Tinted with the stored "color" preference, or 0 when none is stored.
        confirm.setBackgroundColor(ApplicationEx.getPrefs(getContext()).getInt("color", 0));

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // Started through the dialog's context; dismiss follows so the dialog is gone once
                // the settings screen opens.
                getContext().startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                dismiss();
            }
        });
    }
}
