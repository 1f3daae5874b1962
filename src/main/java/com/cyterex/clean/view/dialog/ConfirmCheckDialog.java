/*
 * Asks the user to confirm an action on a list of items, gated by an agree checkbox. The dialog
 * opens with the box unchecked and the confirm button in the grey bo color. Tapping the gk row
 * flips the box, its drawable and the button color together. Confirm passes the list to the
 * ConfirmListener3 and closes only when a listener is set and the box is checked; otherwise the
 * tap does nothing. Cancel always closes.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.view.ButtonFlat;

import java.util.List;

public final class ConfirmCheckDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ConfirmListener3 listener;
    /**
     * Only the size of this list is shown; the list itself is handed to onConfirm unchanged.
     */
    private List items;
    private CheckBox agreeCheckBox;
    ButtonFlat confirmButton;

    public ConfirmCheckDialog(Context context, List items) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.items = items;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b1);
        findViewById(R.id.no).setVisibility(View.GONE);
        findViewById(R.id.np).setVisibility(View.GONE);
        confirmButton = (ButtonFlat) (findViewById(R.id.ns));
        // The real gate is the isChecked test in onClick, which ignores confirm taps while the box
        // is unchecked.
        confirmButton.setClickable(false);
        confirmButton.setBackgroundColor(context.getResources().getColor(R.color.bo));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
        ((TextView) (findViewById(R.id.nq))).setText(R.string.pw);
        agreeCheckBox = (CheckBox) (findViewById(R.id.gl));
        (findViewById(R.id.gk)).setOnClickListener(this);
        agreeCheckBox.setButtonDrawable(R.drawable.mf);
        agreeCheckBox.setChecked(false);
        // The box ignores direct taps, so its state changes only through the gk row handler, which
        // keeps drawable, checked state and button color in step.
        agreeCheckBox.setClickable(false);

        // With a null or empty list, nn keeps the layout's default text. With 3 items, pv is
        // formatted with "3" and the result is parsed as HTML.
        if (items != null && items.size() > 0) {
            ((TextView) (findViewById(R.id.nn))).setText(
                    Html.fromHtml(String.format(
                            context.getResources().getString(R.string.pv), String.valueOf(items.size()))));
        }
    }

    public void setListener(ConfirmListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ns:
                // Both conditions must hold; a confirm tap with the box unchecked leaves the
                // dialog open.
                if (listener != null && agreeCheckBox.isChecked()) {
                    listener.onConfirm(items);
                    dismiss();
                }
                break;
            case R.id.nr:
                dismiss();
                break;
            case R.id.gk:
                // A checked box becomes unchecked with drawable mf and color bo; an unchecked one
                // becomes checked with drawable i3 and color dp.
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setButtonDrawable(R.drawable.mf);
                    agreeCheckBox.setChecked(false);
                    confirmButton.setBackgroundColor(context.getResources().getColor(R.color.bo));
                } else {
                    agreeCheckBox.setButtonDrawable(R.drawable.i3);
                    agreeCheckBox.setChecked(true);
                    confirmButton.setBackgroundColor(context.getResources().getColor(R.color.dp));
                }
                break;
        }
    }
}
