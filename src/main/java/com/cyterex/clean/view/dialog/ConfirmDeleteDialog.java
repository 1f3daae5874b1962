/*
 * Confirms an action on one AppItem. onCreate shows the item's version as the title. When the
 * timestamp is positive it shows a fixed message, otherwise a message that embeds fileCount
 * formatted as a file size. The confirm button's label depends on isScanned. Confirm passes the
 * item to the optional ItemConfirmListener and dismisses, while cancel only dismisses.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.view.ButtonFlat;

public final class ConfirmDeleteDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Must be non-null before the dialog is shown, because onCreate reads its fields directly.
     */
    private AppItem item;
    private ItemConfirmListener listener;

    /**
     * Instantiates a new confirm delete dialog.
     *
     * @param context the context
     * @param app     the app
     */
    public ConfirmDeleteDialog(Context context, AppItem app) {
        super(context, R.style.ex);
        this.item = app;
        this.context = context;
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public final void setListener(ItemConfirmListener listener) {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ns:
                if (listener != null)
                    listener.onItemConfirmed(item);
                dismiss();
                break;
            case R.id.nr:
                dismiss();
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp);

        ((TextView) findViewById(R.id.nm)).setText(item.getVersion());

        TextView messageTextView = (TextView) findViewById(R.id.sy);

        // A positive timestamp selects the fixed message. Zero or negative selects the size
        // message.
        if (item.getTimestamp() > 0) {
            messageTextView.setText(getContext().getString(R.string.oc));
        } else {
            messageTextView.setText(getContext().getString(R.string.od, Formatter.formatFileSize(getContext(), item.fileCount)));
        }

        findViewById(R.id.nr).setOnClickListener(this);
        ButtonFlat okBtn = (ButtonFlat) findViewById(R.id.ns);

        // The button takes the stored "color" preference, or 0 when none is stored.
        int primaryColor = ApplicationEx.getPrefs(context).getInt("color", 0);
        okBtn.setBackgroundColor(primaryColor);

        okBtn.setOnClickListener(this);

        if (item.isScanned()) {
            okBtn.setText(context.getResources().getString(R.string.ht));
        } else {
            okBtn.setText(context.getResources().getString(R.string.i5));
        }
    }
}
