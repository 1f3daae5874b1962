package com.cyterex.clean.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.cyterex.clean.model.adapter.PinnedHeaderBaseAdapter;

/**
 * Routes list clicks to group or child callbacks. A HeaderViewListAdapter is unwrapped first, so
 * positions are those of the wrapped adapter.
 */
public abstract class HeaderAwareItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PinnedHeaderBaseAdapter adapter;

        // Exact class comparison, so only HeaderViewListAdapter itself is unwrapped, not a
        // subclass of it.
        if (adapterView.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
            adapter = (PinnedHeaderBaseAdapter)
                    ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();
        } else {
            adapter = (PinnedHeaderBaseAdapter) adapterView.getAdapter();
        }

        int groupPosition, childPosition;

        if (!adapterView.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
            groupPosition = adapter.getGroupPosition(position);
            childPosition = adapter.getChildIndex(position);
        } else {
            // For a wrapped list, position 0 is treated as the header row and the click is
            // ignored.
            if (position == 0) {
                return;
            }

            HeaderViewListAdapter headerAdapter =
                    (HeaderViewListAdapter) adapterView.getAdapter();

            // Shifts past the headers. For example, one header and list position 3 give wrapped
            // position 2.
            groupPosition = adapter.getGroupPosition(position - headerAdapter.getHeadersCount());
            childPosition = adapter.getChildIndex(position - headerAdapter.getHeadersCount());
        }

        // A child index of -1 marks a group row.
        if (childPosition == -1) {
            onGroupClick(adapterView, view, groupPosition, id);
        } else {
            onChildClick(adapterView, view, groupPosition, childPosition, id);
        }
    }

    public abstract void onGroupClick(AdapterView<?> adapterView, View view, int groupPosition, long id);

    public abstract void onChildClick(AdapterView<?> adapterView, View view, int groupPosition, int childPosition, long id);
}
