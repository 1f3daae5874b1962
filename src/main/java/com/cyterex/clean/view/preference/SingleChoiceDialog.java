/*
 * Dialog that lists titles with optional subtitles and closes as soon as one row is clicked. The
 * constructor copies the arrays and keeps the starting position; onCreate builds a
 * RadioListAdapter from them and wires up the click handler. A click records the position, tells
 * the adapter, calls any ChoiceListener and dismisses. The owner reads getSelectedIndex in its
 * dismiss listener, so a dialog closed without a click reports the starting position.
 */
package com.cyterex.clean.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.util.ListViewHeightUtil;

import java.util.ArrayList;
import java.util.List;

public final class SingleChoiceDialog extends Dialog {
    public static boolean sActive = false;
    private RadioListAdapter adapter;
    private ApplicationEx app;
    private ChoiceListener listener;
    private Context context;
    private ListViewHeightUtil helper;
    private List items;
    private List subtitles;
    private String title;
    /**
     * Starting position from the constructor, replaced by a click; it may be -1 when nothing
     * matched.
     */
    private int selectedIndex;

    AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
            // Stored before dismiss so that the dismiss listener sees the new position.
            selectedIndex = i;
            adapter.setSelectedIndex(selectedIndex);
            adapter.notifyDataSetChanged();
            if(listener != null)
                listener.onChoiceSelected(i);
            dismiss();
        }
    };

    /**
     * The title array must be non-null, while the subtitle array may be null. If the context is
     * not an Activity, the cast throws, the exception is printed and app stays null.
     */
    public SingleChoiceDialog(Context context1, CharSequence acharsequence[], CharSequence acharsequence1[], int i, String s) {
        super(context1, R.style.ex);
        getWindow().setBackgroundDrawableResource(0x106000d);
        context = context1;
        items = new ArrayList();
        CharSequence acharsequence2[] = acharsequence;
        int j = acharsequence2.length;
        for(int k = 0; k < j; k++)
        {
            CharSequence charsequence = acharsequence2[k];
            items.add(charsequence);
        }

        subtitles = new ArrayList();
        if(acharsequence1 != null)
        {
            CharSequence acharsequence3[] = acharsequence1;
            int l = acharsequence3.length;
            for(int i1 = 0; i1 < l; i1++)
            {
                CharSequence charsequence1 = acharsequence3[i1];
                subtitles.add(charsequence1);
            }

        }
        title = s;
        selectedIndex = i;
        try {
            app = (ApplicationEx) ((Activity) context).getApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setChoiceListener(ChoiceListener choicelistener) {
        listener = choicelistener;
    }

    /**
     * The adapter exists only from this point on, which is enough because clicks cannot arrive
     * before the list is shown.
     */
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new ListViewHeightUtil();
        setContentView(R.layout.cl);
        ListView listview = (ListView)findViewById(R.id.tg);
        adapter = new RadioListAdapter(context, items, subtitles, selectedIndex);
        listview.setAdapter(adapter);
        ((TextView)findViewById(R.id.tf)).setText(title);
        listview.setOnItemClickListener(itemClickListener);
        helper.setListViewHeightByCount(listview, 8);
    }
}
