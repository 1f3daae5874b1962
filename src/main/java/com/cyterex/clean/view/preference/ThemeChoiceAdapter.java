/*
 * Renders theme rows, each with an optional title, an optional subtitle, a preview image chosen by
 * position and a marker showing whether the row is the selected one. The selected position is held
 * here and changed by ThemeChoiceDialog through setSelectedIndex. The dialog then calls
 * notifyDataSetChanged so that every row redraws its marker.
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

public final class ThemeChoiceAdapter extends BaseAdapter {
    private Context context;
    private List titles;
    /**
     * Position of the marked row; -1, or any value outside the list, marks no row.
     */
    private int selectedIndex = 0;
    private List subtitles;

    public ThemeChoiceAdapter(Context context1, List list, List list1, int i) {
        context = context1;
        titles = list;
        subtitles = list1;
        selectedIndex = i;
    }

    /**
     * The count follows titles only; subtitles may be shorter.
     */
    public final int getCount() {
        return titles.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0L;
    }

    /**
     * A title or subtitle missing at this position hides its view. Both branches set visibility
     * because recycled rows keep the last row's state.
     */
    public final View getView(int i, View view, ViewGroup viewgroup) {
        CharSequence charsequence = null;
        if(titles != null && titles.size() > i)
            charsequence = (CharSequence)titles.get(i);
        CharSequence charsequence1 = null;
        if(subtitles != null && subtitles.size() > i)
            charsequence1 = (CharSequence)subtitles.get(i);
        if(view == null) view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.ft, null);
        TextView title_theme = (TextView) view.findViewById(R.id.a15);
        if(charsequence == null) title_theme.setVisibility(View.GONE);
        else { title_theme.setText(charsequence); title_theme.setVisibility(View.VISIBLE); }
        TextView subtitle_theme = (TextView) view.findViewById(R.id.a16);
        if (charsequence1 == null) subtitle_theme.setVisibility(View.GONE);
        else { subtitle_theme.setText(charsequence1); subtitle_theme.setVisibility(View.VISIBLE); }
        ImageView theme_preview = (ImageView) view.findViewById(R.id.a48);
        // Positions 0 to 4 each have a preview; any later position reuses the one for position 4.
        switch (i)
        {
            case 0:
                theme_preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dt));
                break;
            case 1:
                theme_preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.du));
                break;
            case 2:
                theme_preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dv));
                break;
            case 3:
                theme_preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dw));
                break;
            case 4:
                theme_preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dy));
                break;
            default:
                theme_preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dy));
        }

        ImageView selected_Theme = (ImageView) view.findViewById(R.id.a17);
        // With selectedIndex 2, row 2 gets the selected image and every other row gets the
        // unselected one.
        if(i == selectedIndex) selected_Theme.setImageResource(R.drawable.hd);
        else selected_Theme.setImageResource(R.drawable.he);
        return view;
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
    }
}
