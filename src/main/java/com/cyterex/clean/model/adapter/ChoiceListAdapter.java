/*
 * Backs a single-choice list in which each row shows one label from the array. Only the row whose
 * position equals the selected index shows its check image. The selected index can be changed
 * later, and recycled rows keep their two child views in a holder so they are not looked up again.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;

public final class ChoiceListAdapter extends BaseAdapter {
    private String[] labels;
    private Context context;
    /**
     * Index of the checked row; a value outside 0..labels.length-1, such as -1, leaves every row
     * unchecked.
     */
    private int selected;

    public ChoiceListAdapter(Context c, String[] labels, int selected) {
        this.labels = labels;
        this.context = c;
        this.selected = selected;
    }

    /**
     * Only stores the index; rows already on screen are not redrawn until the caller triggers a
     * data-set change.
     */
    public final void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public final int getCount() {
        return labels.length;
    }

    @Override
    public final Object getItem(int position) {
        return labels[position];
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle, and its holder is stored as the
        // tag so later binds skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.e9, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.a0e);
            holder.check = (ImageView) view.findViewById(R.id.a0f);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        if (selected == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        holder.title.setText(labels[position]);
        return view;
    }


    private class ViewHolder {
        TextView title;

        ImageView check;

    }

}
