/*
 * Flattens a three-level tree of sections, items and sub-items into the single row list an Android
 * list view expects. Each getCount call walks the tree through the abstract count methods and
 * records, for every flat position, a row type and a {section, item, sub-item} triple, with -1 for
 * absent levels. getView, getItem and getItemId read those maps to choose which abstract method to
 * call, so the maps are valid only after getCount has run.
 */
package com.cyterex.clean.model.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter implements SectionedAdapter {
    /**
     * Row type codes; subclasses also store them as view tags to decide whether a recycled view
     * can be reused.
     */
    protected static int TYPE_HEADER = 0;
    protected static int TYPE_GROUP = 1;
    protected static int TYPE_CHILD =2;

    protected SparseIntArray viewTypes  = null;
    /**
     * Maps a flat position to its int[3] triple of {section, item, sub-item}.
     */
    protected SparseArray positions = null;
    protected SubPinnedHeaderListView listView;

    /**
     * Set through setHeaderProvider and handed out by subclasses as their selection handler.
     */
    OnGroupClickListener headerProvider =null;
    public SectionedBaseAdapter() {
        viewTypes = new SparseIntArray();
        positions = new SparseArray();
    }

    public abstract int getItemCount(int section);

    public abstract View getSectionView(int section, View convertView,
            ViewGroup parent);

    @Override
    public View getGroupView(int section, View convertView, ViewGroup parent) {
        return getSectionView(section, convertView, parent);
    }

    public abstract View getGroupView(int section, int position,  View convertView, ViewGroup parent);
    
    public abstract View getChildView(int section, int pos, int subPosition, View convertView, ViewGroup parent);

    public abstract Object getChild(int section, int pos, int postion2);
    
    public void setListView(SubPinnedHeaderListView listView){
        this.listView = listView;
    }
    
    public void setHeaderProvider(OnGroupClickListener provider){
        this.headerProvider = provider;
    }
    
    /**
     * Item index of the flat position, or -1 for a header row or an unmapped position.
     */
    public int getGroupPosition2(int position){
        int[] pos = (int[]) positions.get(position);        
        if (pos != null) {
            return pos[1];
        }
        return -1;
    }
    
    public abstract int getSubItemCount(int section, int pos);
    
    public abstract long getChildId(int section, int position, int subPosition);
    
    public abstract int getGroupCount();
    
    /**
     * Unlike the other lookups, an unmapped position yields section 0 rather than -1.
     */
    @Override
    public final int getGroupPosition(int position) {
        int[] pos = (int[]) positions.get(position);   
        if (pos != null) {
            return pos[0];
        }
        return 0;
    }
    
    @Override
    public int getGroupViewType(int position){
        return 0;
    }
    
    public int getChildPosition(int position){
        int[] pos = (int[]) positions.get(position);        
        if (pos != null) {
            return pos[2];
        }
        return -1;
    }
    
    /**
     * True for header rows, and also for unmapped positions, because SparseIntArray returns 0,
     * which equals TYPE_HEADER, for a missing key.
     */
    @Override
    public boolean isGroupPosition(int pos){
        return viewTypes.get(pos) == TYPE_HEADER;
    }

    public SubPinnedHeaderListView getListView(){
        return listView;
    }
    
    // Rebuilds the flat position -> {section, item, sub-item} mapping while counting.
    @Override
    public final int getCount() {
        // Keys are overwritten in place, not cleared, so entries beyond the new total remain until
        // a data-set notification clears the maps.
        int total = 0;
        int groupCount = getGroupCount();

        // Example: with two sections, where section 0 has two items, the second with three
        // sub-items, and section 1 has none, the rows are 0 {0,-1,-1}, 1 {0,0,-1}, 2 {0,1,-1}, 3
        // to 5 {0,1,0..2}, 6 {1,-1,-1}, giving a count of 7.
        for (int i = 0; i < groupCount; i++) {
            viewTypes.put(total, TYPE_HEADER);
            positions.put(total, new int[] { i, -1, -1 });
            total++;
            int itemCount = getItemCount(i);
            for (int j = 0; j < itemCount; j++) {
                viewTypes.put(total, TYPE_GROUP);
                positions.put(total, new int[] { i, j, -1 });
                total++;
                int count = getSubItemCount(i, j);

                for (int k = 0; k < count; k++) {
                    viewTypes.put(total, TYPE_CHILD);
                    positions.put(total, new int[] { i, j, k });
                    total++;
                }
            }
        }

        return total;
    }

    @Override
    public final Object getItem(int position) {
        int group = getGroupPosition(position);
        int group2 = getGroupPosition2(position);
        int subPosition = getChildPosition(position);

        return getChild(group, group2, subPosition);
    }

    @Override
    public final long getItemId(int position) {
        int group = getGroupPosition(position);
        int group2 = getGroupPosition2(position);
        int subPosition = getChildPosition(position);

        return getChildId(group, group2, subPosition);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the type recorded by getCount; a position with no entry reads as 0 and is
        // therefore drawn as a section header.
        int type = viewTypes.get(position);
        
        View view;
        if(type == TYPE_HEADER){
            view = getSectionView(getGroupPosition(position), convertView, parent);
        }else if( type == TYPE_GROUP){
            view = getGroupView(getGroupPosition(position), getGroupPosition2(position), convertView, parent);
        }else{
            view = getChildView(getGroupPosition(position), getGroupPosition2(position),
                    getChildPosition(position), convertView,
                    parent);
        }
        return view;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Clearing drops entries left over from a longer earlier layout; getCount refills the maps
        // when the list view asks for the count again.
        viewTypes.clear();
        positions.clear();
        super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated() {
        viewTypes.clear();
        positions.clear();
        super.notifyDataSetInvalidated();
    }

}
