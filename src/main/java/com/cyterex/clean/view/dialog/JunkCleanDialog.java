/*
 * Asks for confirmation before cleaning junk. The confirm button calls the optional
 * ConfirmListener2 and dismisses, and cancel only dismisses. A "don't ask again" row flips a flag,
 * swaps the checkbox background and writes the flag to "junkclean_not_ask_again" on every toggle,
 * so the preference changes even if the dialog is then cancelled.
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

public final class JunkCleanDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Starts false in every new dialog and is not read from the stored preference, so the checkbox
     * always opens unchecked.
     */
    private boolean notAskAgain = false;
    private ConfirmListener2 callback;

    /**
     * Instantiates a new junk clean dialog.
     *
     * @param context the context
     */
    public JunkCleanDialog(Context context) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    /**
     * Sets the callback.
     *
     * @param callback the new callback
     */
    public final void setCallback(ConfirmListener2 callback) {
        this.callback = callback;
    }

    @Override

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ns:
                // The callback runs before dismiss, and the dialog closes even when no callback is
                // set.
                if (callback != null)
                    callback.onConfirmed();
                dismiss();
                break;
            case R.id.nr:
                dismiss();
                break;
            case R.id.u7:
                notAskAgain = !notAskAgain;
                // The row and the checkbox are separate views: the click is on u7, while the
                // background change goes to u8.
                TextView checkBox = (TextView) findViewById(R.id.u8);
                if (notAskAgain) {
                    checkBox.setBackgroundResource(R.drawable.i3);
                } else {
                    checkBox.setBackgroundResource(R.drawable.mf);
                }


                // Written at once with apply, so two toggles store false again.
                ApplicationEx.getPrefs(context).edit().putBoolean("junkclean_not_ask_again", notAskAgain).apply();

                break;

        }
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu);

        TextView titleView = (TextView) findViewById(R.id.nm);
        titleView.setText(context.getResources().getString(R.string.pu));

        TextView contentView = (TextView) findViewById(R.id.sb);
        contentView.setText(R.string.pt);

        findViewById(R.id.nr).setOnClickListener(this);

        findViewById(R.id.u7).setOnClickListener(this);

        ButtonFlat okBtn = (ButtonFlat) findViewById(R.id.ns);
        // Same "color" preference as the other dialogs, falling back to 0.
        int primaryColor = ApplicationEx.getPrefs(context).getInt("color", 0);
        okBtn.setBackgroundColor(primaryColor);
        okBtn.setOnClickListener(this);
    }
}
