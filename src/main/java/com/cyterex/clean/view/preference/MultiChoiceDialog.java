/*
 * Dialog that lists titles with optional subtitles and lets the user toggle any number of rows.
 * The constructor copies the arrays into lists and builds one Boolean flag per title from the
 * preselected indexes. onCreate hands those same lists to MultiChoiceAdapter, so each click
 * toggles the shared flag, and getCheckedIndexes, called after dismissal, reads the result.
 * Clicking a row does not close the dialog.
 */
package com.cyterex.clean.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.util.ListViewHeightUtil;

import java.util.ArrayList;
import java.util.List;

public final class MultiChoiceDialog extends Dialog {
    private MultiChoiceAdapter adapter;
    private Context context;
    /**
     * One flag per title; the adapter mutates this same list when rows are toggled.
     */
    private List checked;
    private ListViewHeightUtil helper;
    private List items;
    private List subtitles;
    private String title;

    /**
     * Toggles the clicked row and redraws it; the adapter exists only after onCreate, which runs
     * before any click can arrive.
     */
    AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
            if(adapter.isChecked(i))
                adapter.uncheck(i);
            else
                adapter.check(i);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * The title array must be non-null, while the subtitle array may be null. Indexes in list
     * outside 0 to titles minus one are ignored, because only row positions are looked up in it.
     */
    public MultiChoiceDialog(Context context1, CharSequence acharsequence[], CharSequence acharsequence1[], List list, String s) {
        super(context1, R.style.ex);
        getWindow().setBackgroundDrawableResource(0x106000d);
        context = context1;
        items = new ArrayList();
        CharSequence acharsequence2[] = acharsequence;
        int i = acharsequence2.length;
        for(int j = 0; j < i; j++)
        {
            CharSequence charsequence = acharsequence2[j];
            items.add(charsequence);
        }

        subtitles = new ArrayList();
        if(acharsequence1 != null)
        {
            CharSequence acharsequence3[] = acharsequence1;
            int k = acharsequence3.length;
            for(int l = 0; l < k; l++)
            {
                CharSequence charsequence1 = acharsequence3[l];
                subtitles.add(charsequence1);
            }

        }
        checked = new ArrayList();
        // For three titles and list [0, 2], this yields true, false, true.
        for(int i1 = 0; i1 < items.size(); i1++)
            if(list.contains(Integer.valueOf(i1)))
                checked.add(Boolean.valueOf(true));
            else
                checked.add(Boolean.valueOf(false));

        title = s;
    }

    /**
     * Returns the checked positions in ascending order; with flags true, false, true it returns
     * [0, 2].
     */
    public final List getCheckedIndexes() {
        List list = new ArrayList();
        for(int i = 0; i < checked.size(); i++)
            if(((Boolean)checked.get(i)).booleanValue())
                list.add(Integer.valueOf(i));

        return list;
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new ListViewHeightUtil();
        setContentView(R.layout.cl);
        ListView listview = (ListView)findViewById(R.id.tg);
        adapter = new MultiChoiceAdapter(context, items, subtitles, checked);
        listview.setAdapter(adapter);
        ((TextView)findViewById(R.id.tf)).setText(title);
        listview.setOnItemClickListener(itemClickListener);
        helper.setListViewHeightByCount(listview, 8);
    }
}
