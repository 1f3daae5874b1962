/*
 * Dialog listing theme choices that closes once a row is clicked. The constructor copies the title
 * array and the optional subtitle array and keeps the starting position. onCreate builds a
 * ThemeChoiceAdapter over them; a click stores the new position, updates the adapter's marker and
 * dismisses. ShoutThemeDialogPreference reads getSelectedIndex in its dismiss listener, so closing
 * without a click reports the starting position.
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

public final class ThemeChoiceDialog extends Dialog {
    public static boolean sActive = false;
    private ThemeChoiceAdapter adapter;
    private ApplicationEx app;
    private Context context;
    private ListViewHeightUtil helper;
    private List items;
    private List subtitles;
    private String title;
    /**
     * Starting position, possibly -1, until a click replaces it.
     */
    private int selectedIndex;

    AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
            // Set before dismiss so the dismiss listener reads the clicked position.
            selectedIndex = i;
            adapter.setSelectedIndex(selectedIndex);
            adapter.notifyDataSetChanged();
            context.getResources().getConfiguration().locale.getLanguage();
            items.get(i).toString();
            dismiss();
        }
    };

    /**
     * The title array must be non-null, while subtitles may be null. A non-Activity context makes
     * the cast throw; the exception is printed and app stays null.
     */
    public ThemeChoiceDialog(Context context1, CharSequence acharsequence[], CharSequence acharsequence1[], int i, String s) {
        super(context1, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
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

    /**
     * The adapter is created here, before any click can reach the handler that uses it.
     */
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new ListViewHeightUtil();
        setContentView(R.layout.cl);
        ListView listview = (ListView)findViewById(R.id.tg);
        adapter = new ThemeChoiceAdapter(context, items, subtitles, selectedIndex);
        listview.setAdapter(adapter);
        ((TextView)findViewById(R.id.tf)).setText(title);
        listview.setOnItemClickListener(itemClickListener);
        helper.setListViewHeightByCount(listview, 8);
    }
}
