/*
 * Renders rows of a multi-select list, each with an optional title, an optional subtitle and a
 * checked or unchecked icon. The three lists are held by reference, so check and uncheck write
 * straight into the caller's list of Boolean flags. MultiChoiceDialog reads its selection back
 * from that same list. After toggling, callers must call notifyDataSetChanged so that getView
 * redraws the icons.
 */
package com.cyterex.clean.view.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;

import java.util.List;

public final class MultiChoiceAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private List subtitles;
    /**
     * One Boolean per row, indexed like items; the constructor stores the caller's list itself, so
     * the owner sees every change.
     */
    private List checkedStates;

    public MultiChoiceAdapter(Context ctx, List titles, List subtitleList, List checkedList) {
        context = ctx;
        items = titles;
        subtitles = subtitleList;
        checkedStates = checkedList;
    }

    public final void check(int position) {
        // position must be within the list, or set throws IndexOutOfBoundsException.
        checkedStates.set(position, Boolean.valueOf(true));
    }

    /**
     * The row count follows the title list only; the subtitle and state lists may be shorter.
     */
    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0L;
    }

    /**
     * Each list is read only when it reaches this position, so a short or null subtitle list hides
     * the subtitle, and a short state list shows the row unchecked. Both branches for each view
     * set visibility, because a recycled view keeps whatever state the row it last showed left
     * behind.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        CharSequence title = null;
        if(items != null && items.size() > position)
            title = (CharSequence)items.get(position);
        CharSequence subtitle = null;
        if(subtitles != null && subtitles.size() > position)
            subtitle = (CharSequence)subtitles.get(position);
        boolean checked = false;
        if(checkedStates != null && checkedStates.size() > position)
            checked = ((Boolean)checkedStates.get(position)).booleanValue();
        if(convertView == null)
            convertView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.eq, null);
        TextView titleView = (TextView)convertView.findViewById(R.id.a15);
        if(title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        TextView subtitleView = (TextView)convertView.findViewById(R.id.a16);
        if(subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
        ImageView checkView = (ImageView)convertView.findViewById(R.id.a17);
        if(checked)
            checkView.setImageResource(R.drawable.i3);
        else
            checkView.setImageResource(R.drawable.mf);
        return convertView;
    }

    /**
     * Unlike getView, this reads the state list directly, so it throws if position is past the end
     * of that list.
     */
    public final boolean isChecked(int position) {
        return ((Boolean)checkedStates.get(position)).booleanValue();
    }

    public final void uncheck(int position) {
        checkedStates.set(position, Boolean.valueOf(false));
    }
}
