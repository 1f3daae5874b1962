/*
 * Reminder dialog that can be left only through its single button, since back presses are ignored.
 * The button stores "remind_lock_dialog" as true in the app preferences, tells the hosting
 * LockService to finish locking, and then dismisses.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.locker.service.LockService;
import com.cyterex.clean.view.ButtonFlat;

public final class LockReminderDialog extends Dialog {
    private Context context;

    public LockReminderDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    /**
     * Overriding without calling super keeps a back press from cancelling the dialog.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cb);
        ((ButtonFlat) findViewById(R.id.nr)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        ((ButtonFlat) findViewById(R.id.nr)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next line casts the stored context to LockService, so the dialog must be
                // built with a LockService context or the click throws a ClassCastException.
                ApplicationEx.getPrefs(LockReminderDialog.this.context).edit().putBoolean("remind_lock_dialog", true).apply();
                ((LockService) context).finishLock(true);
                dismiss();
            }
        });
    }
}
