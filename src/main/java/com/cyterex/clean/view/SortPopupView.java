/*
 * Shows a drop-down list of LabelHolder labels under an anchor view. The popup keeps its own copy
 * of the labels, and a BaseAdapter feeds them to a ListView that is built once in the constructor.
 * setItems and reset change that copy and refresh the list in place. A row tap reports its
 * position to the listener and then closes the popup.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.LabelHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of LabelHolder labels shown under an anchor view. Choosing a row tells the
 * OnItemSelectedListener its position and closes the list. isShowing and dismiss come from
 * PopupWindow.
 */
public class SortPopupView extends PopupWindow {
    /**
     * Held for the adapter, which builds its rows with it.
     */
    private final Context context;
    /**
     * The adapter reads only this list. setItems copies into it, so later changes to the caller's
     * list do not reach the popup.
     */
    private final List<LabelHolder> items = new ArrayList<LabelHolder>();
    private final LabelAdapter adapter = new LabelAdapter();
    private OnItemSelectedListener listener;

    public SortPopupView(Context context, List<LabelHolder> items) {
        super(context);
        this.context = context;
        // This runs before the ListView exists, which is fine because the adapter is already
        // created. A null list throws from addAll.
        setItems(items);

        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional. The popup closes after the tap whether or not anyone
                // is told.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.sort_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.views_dialog_bg)));
        // Focusable plus outside-touchable lets a touch outside the list close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Empties the list. */
    public void reset() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<LabelHolder> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /** Shows the list under anchor. */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private final class LabelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position stands in.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row comes from this method, so any recycled view is a TextView. Padding and
            // colours are set once, at creation, and the text is set on every call.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(context);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.sort_popup_padding);
                row.setPadding(padding, padding, padding, padding);
                row.setTextColor(context.getResources().getColor(R.color.views_dialog_title));
                row.setSingleLine(true);
            }
            row.setText(items.get(position).getLabel());
            return row;
        }
    }
}
