/*
 * Inflates a layout with five group rows and keeps a running size total for each. Each
 * add...GroupItem call adds the item's size to its group's total and writes the formatted total
 * into that row. Each show...GroupDone call hides one view and shows another for that group.
 * Totals only grow: nothing resets them, and adding the same JunkInfo twice counts it twice. Every
 * method touches views, so calls belong on the UI thread.
 */
package com.cyterex.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.util.FileSizeFormatter;

public class JunkScanGroupList extends LinearLayout {

    private long firstGroupSize = 0;
    private long secondGroupSize = 0;
    private long thirdGroupSize = 0;
    private long fifthGroupSize = 0;
    private long fourthGroupSize = 0;

    public JunkScanGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children attach directly to this LinearLayout.
        mInflater.inflate(R.layout.e8, this);
    }

    public void showFirstGroupDone() {
        // Swaps the first row's two views; the other show...GroupDone methods do the same for
        // their own rows.
        findViewById(R.id.zz).setVisibility(View.GONE);
        findViewById(R.id.a00).setVisibility(View.VISIBLE);
    }

    public void addFirstGroupItem(final JunkInfo info) {
        // The sum accumulates across calls, so the label shows the group total, not this item's
        // size.
        firstGroupSize += info.size;
        // The size label is looked up inside its row view, which limits the search to that row.
        TextView itemSize = (TextView) findViewById(R.id.zw).findViewById(R.id.zy);
        itemSize.setText(FileSizeFormatter.formatSizeOrZero(firstGroupSize));
    }

    public void showSecondGroupDone() {
        findViewById(R.id.je).setVisibility(View.GONE);
        findViewById(R.id.zv).setVisibility(View.VISIBLE);
    }

    public void addSecondGroupItem(final JunkInfo info) {
        secondGroupSize += info.size;
        TextView itemSize = (TextView) findViewById(R.id.zs).findViewById(R.id.zu);
        itemSize.setText(FileSizeFormatter.formatSizeOrZero(secondGroupSize));
    }

    public void showThirdGroupDone() {
        findViewById(R.id.a09).setVisibility(View.GONE);
        findViewById(R.id.a0_).setVisibility(View.VISIBLE);
    }

    public void addThirdGroupItem(final JunkInfo info) {
        thirdGroupSize += info.size;
        TextView itemSize = (TextView) findViewById(R.id.a0a).findViewById(R.id.a0b);
        itemSize.setText(FileSizeFormatter.formatSizeOrZero(thirdGroupSize));
    }

    public void showFourthGroupDone() {
        findViewById(R.id.a0c).setVisibility(View.GONE);
        findViewById(R.id.a0d).setVisibility(View.VISIBLE);
    }

    public void addFourthGroupItem(final JunkInfo info) {
        fourthGroupSize += info.size;
        TextView itemSize = (TextView) findViewById(R.id.a01).findViewById(R.id.a03);
        itemSize.setText(FileSizeFormatter.formatSizeOrZero(fourthGroupSize));
    }

    public void showFifthGroupDone() {
        findViewById(R.id.a04).setVisibility(View.GONE);
        findViewById(R.id.a05).setVisibility(View.VISIBLE);
    }

    public void addFifthGroupItem(final JunkInfo info) {
        fifthGroupSize += info.size;
        TextView itemSize = (TextView) findViewById(R.id.a06).findViewById(R.id.a08);
        itemSize.setText(FileSizeFormatter.formatSizeOrZero(fifthGroupSize));
    }

}
