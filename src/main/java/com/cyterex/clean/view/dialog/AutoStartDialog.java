/*
 * Asks whether to toggle the "auto_start_profession" preference. onCreate reads the stored value,
 * defaulting to true when the key is absent, and labels the confirm button with one of two
 * strings. On confirm, onClick writes the opposite value, tells the optional listener the new
 * state and dismisses the dialog.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;

public class AutoStartDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the stored value read in onCreate. It stays false until the dialog has been created.
     */
    boolean autoStart = false;
    ToggleListener listener = null;
    Context context;

    /**
     * Instantiates a new auto start dialog.
     *
     * @param context the context
     */
    public AutoStartDialog(Context context) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                return;
            case R.id.ns:
                SharedPreferences.Editor editor = ApplicationEx.getPrefs(context).edit();
                // Stores the inverse of the current value, so true becomes false and false becomes
                // true.
                if (autoStart) {
                    editor.putBoolean("auto_start_profession", false);
                } else {
                    editor.putBoolean("auto_start_profession", true);
                }

                editor.apply();

                if (this.listener != null) {
                    // The listener receives the new value, which is !autoStart and matches what
                    // was just written.
                    this.listener.onToggled(!autoStart);
                }


                dismiss();
            // The confirm case falls through to default, which only returns.
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr);
        SharedPreferences preferences = ApplicationEx.getPrefs(context);
        this.autoStart = preferences.getBoolean("auto_start_profession", true);
        findViewById(R.id.nr).setOnClickListener(this);
        ButtonFlat okBtn = findViewById(R.id.ns);

        int primaryColor = preferences.getInt("color", 0);
        okBtn.setBackgroundColor(primaryColor);

        okBtn.setOnClickListener(this);
        if (autoStart) {
            okBtn.setText(context.getString(R.string.ht));
        } else {
            okBtn.setText(context.getString(R.string.i5));
        }
    }
}
