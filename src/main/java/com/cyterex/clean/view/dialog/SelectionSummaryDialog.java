/*
 * Shows how many items a list holds and, on confirm, hands the same list to the ListChosenListener
 * before closing; cancel only closes.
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

import java.util.List;

public class SelectionSummaryDialog extends Dialog implements View.OnClickListener {

    private ListChosenListener listener;
    Context context;
    /**
     * Must be non-null by onCreate, which reads its size for the count text.
     */
    private List items;
    TextView titleText;
    TextView countText;
    TextView subtitleText;
    ButtonFlat confirmButton;

    public SelectionSummaryDialog(Context context, List list) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        items = list;
        this.context = context;
    }

    public final void setListener(ListChosenListener listChosenListener) {
        listener = listChosenListener;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                if (listener != null) {
                    // Receives the list reference given to the constructor, unchanged.
                    listener.onListChosen(items);
                }
                // Dismiss happens whether or not a listener is set.
                dismiss();
                break;
        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.c3);

        titleText = (TextView) findViewById(R.id.nm);
        confirmButton = (ButtonFlat) findViewById(R.id.ns);
        subtitleText = (TextView) findViewById(R.id.sa);
        countText = (TextView) findViewById(R.id.sb);

        // Confirm colour from the stored "color" preference, defaulting to 0.
        confirmButton.setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));

        // The item count fills the by format string; an empty list shows 0.
        countText.setText(getContext().getString(R.string.by, items.size()));

        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
