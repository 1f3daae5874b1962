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

/**
 * The checked state lives in the caller's list, and check and uncheck change it in place.
 */
public final class MultiChoiceAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private List subtitles;
    private List checkedStates;

    public MultiChoiceAdapter(Context context1, List list, List list1, List list2) {
        context = context1;
        items = list;
        subtitles = list1;
        checkedStates = list2;
    }

    public final void check(int i) {
        // i must be within the list, or set throws IndexOutOfBoundsException.
        checkedStates.set(i, Boolean.valueOf(true));
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0L;
    }

    /**
     * Positions beyond the subtitles hide the subtitle. Positions beyond checkedStates are drawn
     * unchecked.
     */
    public final View getView(int i, View view, ViewGroup viewgroup) {
        CharSequence charsequence = null;
        if(items != null && items.size() > i)
            charsequence = (CharSequence)items.get(i);
        CharSequence charsequence1 = null;
        if(subtitles != null && subtitles.size() > i)
            charsequence1 = (CharSequence)subtitles.get(i);
        boolean flag = false;
        if(checkedStates != null && checkedStates.size() > i)
            flag = ((Boolean)checkedStates.get(i)).booleanValue();
        if(view == null)
            view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.eq, null);
        TextView textview = (TextView)view.findViewById(R.id.a15);
        if(charsequence == null) {
            textview.setVisibility(8);
        } else {
            textview.setVisibility(0);
            textview.setText(charsequence);
        }
        TextView textview1 = (TextView)view.findViewById(R.id.a16);
        if(charsequence1 == null) {
            textview1.setVisibility(8);
        } else {
            textview1.setVisibility(0);
            textview1.setText(charsequence1);
        }
        ImageView imageview = (ImageView)view.findViewById(R.id.a17);
        if(flag)
            imageview.setImageResource(R.drawable.i3);
        else
            imageview.setImageResource(R.drawable.mf);
        return view;
    }

    public final boolean isChecked(int i) {
        // Unlike getView, this throws for an index outside the list.
        return ((Boolean)checkedStates.get(i)).booleanValue();
    }

    public final void uncheck(int i) {
        checkedStates.set(i, Boolean.valueOf(false));
    }
}
