/*
 * Turns a flat list click into one of three callbacks by looking up the clicked row's section,
 * item and sub-item indices in the sectioned adapter. A row with no item index is a section
 * header, a row with an item but no sub-item is a group, and the rest are children.
 */
package com.cyterex.clean.model.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

public abstract class SectionClickListener implements AdapterView.OnItemClickListener {
    public abstract void onSectionClick(AdapterView<?> adapterView, View view,
            int section, long id);

    public abstract void onChildClick(AdapterView<?> adapterView, View view,
            int section, int pos, int subPosition, long id);
    
    public abstract void onGroupClick(AdapterView<?> adapterView, View view,
            int section, int pos, long id);

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionedBaseAdapter adapter;
        // Only an exact HeaderViewListAdapter is unwrapped. Header rows are subtracted from the
        // position, and a click on a header view itself, where the position drops below zero, is
        // ignored.
        if(parent.getAdapter().getClass().equals(HeaderViewListAdapter.class)){
            HeaderViewListAdapter wrapper = (HeaderViewListAdapter) parent.getAdapter();
            adapter = (SectionedBaseAdapter) wrapper.getWrappedAdapter();
            position -= wrapper.getHeadersCount();
            if(position < 0){
                return;
            }
        }else{
            adapter = (SectionedBaseAdapter) parent.getAdapter();
        }
        int section = adapter.getGroupPosition(position);
        int pos = adapter.getGroupPosition2(position);
        int subPos = adapter.getChildPosition(position);
        if(pos == -1){
            onSectionClick(parent, view, section, id);
            return;
        }
        if(subPos == -1){
            onGroupClick(parent, view, section, pos, id);
        }else{
            onChildClick(parent, view, section, pos, subPos, id);
        }

    }


}
