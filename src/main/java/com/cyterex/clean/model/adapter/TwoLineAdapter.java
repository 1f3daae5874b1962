/*
 * Binds each CardItem's title and subtitle into the two text views of one row.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.CardItem;

import java.util.List;

/**
 * 每项为两行的适配器.
 */
public class TwoLineAdapter extends BaseAdapter {
    private Context context;
    private List<CardItem> items;
    private boolean showAll = true;

    public TwoLineAdapter(Context context, List<CardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // With showAll false, only the first two items are listed; for example, five items give 2
        // and one item gives 1.
        return showAll ? items.size() : Math.min(2, items.size());
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Inflates only when no recycled row is supplied; the texts are then overwritten for
            // position i.
            convertView = LayoutInflater.from(context).inflate(R.layout.e0, null);
        }

        TextView textView =  ((TextView) convertView.findViewById(R.id.z1));
        ((TextView) convertView.findViewById(R.id.z0)).setText(items.get(i).getTitle());
        textView.setText(items.get(i).getSubtitle());
        return convertView;
    }
}
