/*
 * Feeds a pinned-header grouped list of whitelist entries. Each group is a JunkGroupItem whose
 * data is a CategoryInfo, and its visible children are TreeNodes carrying JunkEntry data. Group
 * and child views are inflated again on every call rather than recycled. Each child's remove
 * button gets a RemoveClickListener, which deletes the entry from IgnoreListManager by type and
 * drops it from both this adapter's groups and the activity's groups at the same indexes. The
 * listener then clears the stored scan result and shows the empty view once no entries remain.
 */
package com.cyterex.clean.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.model.adapter.PinnedHeaderBaseAdapter;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.adapter.OnGroupClickListener;

import java.util.ArrayList;
import java.util.List;

public final class JunksWhiteListAdapter extends PinnedHeaderBaseAdapter {
	
	private List groups;
	Context context;
	final JunksWhiteListActivity activity;
    
	/**
	 * Holds the group and child indexes from bind time, so it relies on notifyDataSetChanged
	 * rerunning getChildView to give shifted rows fresh indexes.
	 */
	final class RemoveClickListener implements View.OnClickListener {
		
		public final void onClick(View view)
		{
			// A child index outside the group's current visible children makes the click do
			// nothing.
			if (childIndex < 0 || childIndex >= ((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().size())
				return;
			
			final int type = ((JunkEntry)((TreeNode)((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().get(childIndex)).getData()).type;
			// Type chooses the store removal: 0 removes by path, 1 by path and package name, and 2
			// by path and title. Any other type skips the store but still drops the row.
			if (type == 0)
			{
				IgnoreListManager.getInstance(adapter.context).removeWhitelistPath(path);
			}
			
			if (type == 1)
			{
				IgnoreListManager.getInstance(adapter.context).removeWhitelistPackage(path, ((JunkEntry)((TreeNode)((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().get(childIndex)).getData()).packageName);
			}
			
			if (type == 2)
			{
				IgnoreListManager.getInstance(adapter.context).removeWhitelistDescript(path, ((JunkEntry)((TreeNode)((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().get(childIndex)).getData()).title);
			}
			
			((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().remove(childIndex);
			// The same indexes are removed from the activity's group list, so both lists must hold
			// the same groups and children in the same order.
			adapter.activity.groups.get(groupIndex).children.remove(childIndex);
			ApplicationEx.getInstance().setScanResult(null);
			// Refreshing through the activity's adapter rebuilds every row and its listener with
			// current indexes.
			adapter.activity.adapter.notifyDataSetChanged();
			
			// Counts visible entries across all groups; only a total of zero, for example after
			// removing the last remaining entry, hides the list and shows the empty view.
			int temp = 0;
			for (int i=0; i<adapter.groups.size(); i++)
			{
				temp += ((JunkGroupItem)adapter.groups.get(i)).getVisibleChildren().size();
			}
			
			if (temp == 0)
			{				
				adapter.activity.listView.setVisibility(View.GONE);
				adapter.activity.emptyView.setVisibility(View.VISIBLE);
			}
		}
		
		final String path;
		final int groupIndex;
		final int childIndex;
		final JunksWhiteListAdapter adapter;
		
		RemoveClickListener(JunksWhiteListAdapter adapter, int childIndex, int groupIndex, String path)
		{
			this.adapter = adapter;
			this.childIndex = childIndex;
			this.groupIndex = groupIndex;
			this.path = path;
		}
	}

	@Override
	public final int getCheckBoxId() {
		return 0;
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final int getChildCount(int groupPosition) {
		return ((JunkGroupItem)groups.get(groupPosition)).getVisibleChildren().size();
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// A child position of -1 stands for the group itself, which getGroupView uses to fetch its
		// JunkGroupItem.
		return ((childPosition == -1) ? groups.get(groupPosition) : ((JunkGroupItem)groups.get(groupPosition)).getVisibleChildren().get(childPosition));
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public final View getChildView(int groupPosition, int childPosition, View view, ViewGroup parent) {
		final int childIndex = childPosition;
		final int groupIndex = groupPosition;
		Object childNode = getChild(groupPosition, childPosition);
		Object entry = (JunkEntry)((TreeNode)childNode).getData();
		
		// A new row is inflated on every call, and the passed-in view is never reused.
		View rowView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.g7, null);
		TextView titleView = (TextView)rowView.findViewById(R.id.a5v);
		titleView.setVisibility(View.GONE);
		
		TextView textView = (TextView)rowView.findViewById(R.id.rh);
		textView.setSingleLine(false);
		
		ImageView iconView = (ImageView)rowView.findViewById(R.id.rf);
		
		int type = ((JunkEntry)entry).type;
		
		// Type 0 shows the summary and type 2 the title, both with drawable ir; type 1 shows the
		// title with the app icon from the activity. Any other type leaves the inflated icon and
		// text.
		if (type == 0)
		{
			iconView.setImageResource(R.drawable.ir);
			textView.setText(((JunkEntry)entry).summary);
		}
		
		if (type == 1)
		{
			String packageName = ((JunkEntry)entry).packageName;
			iconView.setImageDrawable(activity.getAppIcon(packageName));
			textView.setText(((JunkEntry)entry).title);
		}
		
		if (type == 2)
		{
			iconView.setImageResource(R.drawable.ir);
			textView.setText(((JunkEntry)entry).title);
		}
		
		textView.setTextColor(context.getResources().getColor(R.color.bo));
		textView.setTextSize(12f);
		
		View removeButton = rowView.findViewById(R.id.rk);
		// The entry's summary is passed as the path for every type, together with the indexes
		// bound in this call.
		removeButton.setOnClickListener(new RemoveClickListener(this, childIndex, groupIndex, ((JunkEntry)entry).summary));
		return rowView;
	}
	
    @SuppressLint("ResourceAsColor")
    @Override
    public final View getGroupView(int groupPosition, View convertView, ViewGroup parent)
    {
      Object groupItem = (JunkGroupItem)getChild(groupPosition, -1);
      CategoryInfo categoryInfo = (CategoryInfo)((TreeNode)groupItem).getData();
      View groupView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.g8, null);
      TextView titleView = (TextView)groupView.findViewById(R.id.a5x);
      titleView.setText(categoryInfo.title);
      titleView.setTextColor(context.getResources().getColor(R.color.eo));
      ImageView iconView = (ImageView)groupView.findViewById(R.id.gb);
      // Only iconType 0, 1 or 2 sets a drawable; any other value, including the -1 default, keeps
      // the inflated image.
      switch (categoryInfo.iconType)
      {
      case 0:
        iconView.setImageResource(R.drawable.li);
        break;
      case 1:
        iconView.setImageResource(R.drawable.hz);
        break;
      case 2:
        iconView.setImageResource(R.drawable.lu);
        break;
      }
      ImageView indicatorView = (ImageView)groupView.findViewById(R.id.a5y);
      // A tracking group shows view vu with indicator l8. Otherwise vu becomes invisible, so it
      // still takes its space, and the indicator is l7.
      if (((JunkGroupItem)groupItem).isTracking())
      {
        groupView.findViewById(R.id.vu).setVisibility(View.VISIBLE);
        indicatorView.setImageResource(R.drawable.l8);
      }
      else
      {
        groupView.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
        indicatorView.setImageResource(R.drawable.l7);
      }
      return groupView;
    }

	@Override
	public final OnGroupClickListener getSelectionHandler() {
		return null;
	}
	
	public JunksWhiteListAdapter(JunksWhiteListActivity activity, Context context, List groupList)
	{
		this.activity = activity;
		groups = new ArrayList<>();
		// The caller's list is kept as is, so removals made here change the caller's list too.
		this.groups = groupList;
		this.context = context;
	}

}
