/*
 * Confirms an action on a single AppItem: the title and the confirm button both show the q2
 * string, and the message formats q3 with the item's name. Confirm passes the item to the
 * ItemSelectListener when one is set and then closes; cancel only closes.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.view.ButtonFlat;

public final class ItemInfoDialog extends Dialog implements View.OnClickListener {

    private ItemSelectListener listener;
    private AppItem item;
    private Context context;

    public ItemInfoDialog(Context context, final AppItem item) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.context = context;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c3);
        ((TextView) (findViewById(R.id.nm))).setText(R.string.q2);
        ((TextView) (findViewById(R.id.sb))).setText(getContext().getString(R.string.q3,
                item.getName()));
        findViewById(R.id.nr).setOnClickListener(this);
        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);
        ((ButtonFlat) (button)).setText(getContext().getResources().getString(R.string.q2));
        button.setBackgroundColor(ApplicationEx.getPrefs(
                context).getInt("color", 0));
        // Either button dismisses the dialog; only confirm also notifies the listener.
        findViewById(R.id.ns).setOnClickListener(this);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                // Without a listener, confirm closes the dialog just like cancel.
                if (listener != null) {
                    listener.onItemSelected(item);
                }
                dismiss();
                break;
        }
    }
}
