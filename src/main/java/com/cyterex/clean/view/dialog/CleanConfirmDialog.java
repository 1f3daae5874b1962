/*
 * Asks the user to confirm cleaning a list of AppItems. It shows how many items there are, their
 * combined data size and a rough time estimate. The confirm button hands the same list back
 * through CleanListener and then dismisses; cancel only dismisses. The confirm button is tinted
 * with the "color" preference, or 0 when that is unset.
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
import com.cyterex.util.FileSizeFormatter;

import java.util.Iterator;
import java.util.List;

public final class CleanConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private List<AppItem> items;

    private CleanListener listener;

    /**
     * The list is kept by reference and read again in onCreate, so it must hold only AppItems.
     */
    public CleanConfirmDialog(Context context, List items) {
        super(context, R.style.ex);
        this.items = items;
        this.context = context;
    }

    public final void setListener(CleanListener cleanListener) {
        listener = cleanListener;
    }

    @Override
    public final void onClick(View v) {
        // Clicks on any other view fall through without dismissing the dialog.
        switch (v.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                // The listener is optional; without one, confirm behaves like cancel.
                if (listener != null) {
                    listener.onItemsConfirmed(items);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cn);

        ((TextView) findViewById(R.id.tp)).setText(String.valueOf(items.size()));

        // Sums getDataSize over every item. An empty list gives 0 bytes, and the max raises its
        // estimate to 1s. Example: 10,000,000 bytes divided by 4,000,000 gives 2, shown as "2s".
        long totalSize = 0L;
        AppItem item;

        for (Iterator<AppItem> i = items.iterator(); i.hasNext(); ) {
            item = i.next();
            totalSize += item.getDataSize();
        }

        ((TextView) findViewById(R.id.tq)).setText(FileSizeFormatter.formatSizeOrZero(totalSize));
        // Rough duration in seconds, never less than 1
        ((TextView) findViewById(R.id.tr)).setText(new StringBuilder().append(String.valueOf(Math.max(1, (int) (totalSize / (4000 * 1000)))))
                .append("s").toString());
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        // The click listeners are attached only after setContentView, because findViewById needs
        // the inflated layout.
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
