/*
 * Progress-message dialog whose text depends on mode 1 or 2 and which appends counts delivered as
 * PairInt events on EventBus. It registers in the constructor, re-registers in onStart if needed
 * and unregisters in onStop, so it receives updates only while started. Any other mode keeps the
 * layout's default text and ignores events.
 */
package com.cyterex.clean.view.dialog;

import de.greenrobot.event.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.event.PairInt;

public final class ProgressCountDialog extends Dialog {

    /**
     * Selects the base string in both onCreate and the event handler; only 1 and 2 are recognized.
     */
    int mode = 0;

    public ProgressCountDialog(Context context, int mode) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.mode = mode;
        // The isRegistered check matters because EventBus rejects registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) { // Register only once
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct);
        TextView message = ((TextView) (findViewById(R.id.u6)));
        switch (mode) {
            case 1:
                message.setText(R.string.pq);
                break;
            case 2:
                message.setText(R.string.hb);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Unregistering here stops updates while the dialog is hidden; onStart registers it again
        // if it is shown once more.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Appends "first/second" from the pair, e.g. first 3 and second 10 show "<base> 3/10". Other
     * modes leave the text unchanged.
     */
    public void onEventMainThread(PairInt pair) {
        // EventBus runs onEventMainThread handlers on the main thread, so the view can be updated
        // directly.
        TextView message = ((TextView) (findViewById(R.id.u6)));
        switch (mode) {
            case 1:
                message.setText(getContext().getString(R.string.pq) + " " + pair.getFirst() + "/" + pair.getSecond());
                break;
            case 2:
                message.setText(getContext().getString(R.string.hb) + " " + pair.getFirst() + "/" + pair.getSecond());
                break;
        }
    }
}
