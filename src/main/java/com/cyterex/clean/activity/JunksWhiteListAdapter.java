package com.cyterex.clean.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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

/**
 * Adapter for whitelisted entries grouped by category. Groups are JunkGroupItem nodes, and their
 * visible children hold JunkEntry data.
 */
public final class JunksWhiteListAdapter extends PinnedHeaderBaseAdapter {
	
	private List groups;
	Context context;
	final JunksWhiteListActivity activity;
    
	final class RemoveClickListener implements View.OnClickListener {
		
		public final void onClick(View view)
		{
			// The listener keeps the indices it had when the row was bound. If they are now out of
			// range for the group's visible children, the click does nothing.
			if (childIndex < 0 || childIndex >= ((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().size())
				return;
			
			// The entry type decides what is removed from the ignore list: 0 by path, 1 by path
			// and package name, 2 by path and title. The path here is the entry's summary.
			final int type = ((JunkEntry)((TreeNode)((JunkGroupItem)adapter.groups.get(groupIndex)).getVisibleChildren().get(childIndex)).getData()).type;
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
			// The same index is removed from the activity's group list. That list must hold the
			// same children in the same order as the adapter's list.
			adapter.activity.groups.get(groupIndex).children.remove(childIndex);
			ApplicationEx.getInstance().setScanResult(null);
			adapter.activity.adapter.notifyDataSetChanged();
			
			// The total counts visible children across all groups. Groups that are left empty do
			// not keep the list shown; at zero the empty view replaces it.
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
	public final int getChildCount(int paramInt) {
		return ((JunkGroupItem)groups.get(paramInt)).getVisibleChildren().size();
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// A child position of -1 returns the group itself. getGroupView uses this to fetch its
		// group.
		return ((childPosition == -1) ? groups.get(groupPosition) : ((JunkGroupItem)groups.get(groupPosition)).getVisibleChildren().get(childPosition));
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public final View getChildView(int groupPosition, int childPosition, View view, ViewGroup arg3) {
		final int childIndex = childPosition;
		final int groupIndex = groupPosition;
		Object localObject1 = getChild(groupPosition, childPosition);
		Object localObject2 = (JunkEntry)((TreeNode)localObject1).getData();
		
		Context localContext = context;
		// A new row is inflated on every call, and the passed-in view is not reused.
		View localView = ((LayoutInflater)localContext.getSystemService("layout_inflater")).inflate(R.layout.g7, null);
		TextView localTextView1 = (TextView)localView.findViewById(R.id.a5v);
		localTextView1.setVisibility(View.GONE);
		
		TextView localTextView2 = (TextView)localView.findViewById(R.id.rh);
		localTextView2.setSingleLine(false);
		
		ImageView localImageView = (ImageView)localView.findViewById(R.id.rf);
		
		int type = ((JunkEntry)localObject2).type;
		
		if (type == 0)
		{
			localImageView.setImageResource(R.drawable.ir);
			localTextView2.setText(((JunkEntry)localObject2).summary);
		}
		
		if (type == 1)
		{
			String str2 = ((JunkEntry)localObject2).packageName;
			localImageView.setImageDrawable(activity.getAppIcon(str2));
			localTextView2.setText(((JunkEntry)localObject2).title);
		}
		
		if (type == 2)
		{
			localImageView.setImageResource(R.drawable.ir);
			localTextView2.setText(((JunkEntry)localObject2).title);
		}
		
		localTextView2.setTextColor(context.getResources().getColor(R.color.bo));
		localTextView2.setTextSize(12f);
		
		View localImageView2 = localView.findViewById(R.id.rk);
		// Every type passes the summary as the path. The removal methods above take it as their
		// first argument.
		localImageView2.setOnClickListener(new RemoveClickListener(this, childIndex, groupIndex, ((JunkEntry)localObject2).summary));
		return localView;
	}
	
    @SuppressLint("ResourceAsColor")
    @Override
    public final View getGroupView(int groupPosition, View convertView, ViewGroup parent)
    {
      Object localObject = (JunkGroupItem)getChild(groupPosition, -1);
      CategoryInfo localCategoryInfo = (CategoryInfo)((TreeNode)localObject).getData();
      Context localContext = context;
      View localView = ((LayoutInflater)localContext.getSystemService("layout_inflater")).inflate(R.layout.g8, null);
      TextView localTextView = (TextView)localView.findViewById(R.id.a5x);
      String str = localCategoryInfo.title;
      localTextView.setText(str);
      Resources localResources = context.getResources();
      int n = R.color.eo;
      int i14 = localResources.getColor(n);
      ((TextView)localTextView).setTextColor(i14);
      ImageView localImageView1 = (ImageView)localView.findViewById(R.id.gb);
      int i = localCategoryInfo.iconType;
      // Icon types outside 0 to 2, including CategoryInfo's default of -1, leave the group icon
      // unset.
      switch (i)
      {
      case 0:
        localImageView1.setImageResource(R.drawable.li);
        break;
      case 1:
        localImageView1.setImageResource(R.drawable.hz);
        break;
      case 2:
        localImageView1.setImageResource(R.drawable.lu);
        break;
      }
      ImageView localImageView2 = (ImageView)localView.findViewById(R.id.a5y);
      // Values 0 and 4 are VISIBLE and INVISIBLE. INVISIBLE keeps the view's space in the row
      // layout.
      if (((JunkGroupItem)localObject).isTracking())
      {
        View localView2 = localView.findViewById(R.id.vu);
        localView2.setVisibility(0);
        int i12 = R.drawable.l8;
        localImageView2.setImageResource(i12);
      }
      else
      {
        View localView1 = localView.findViewById(R.id.vu);
        localView1.setVisibility(4);
        int i13 = R.drawable.l7;
        localImageView2.setImageResource(i13);
      }
      return localView;
    }

	@Override
	public final OnGroupClickListener getSelectionHandler() {
		return null;
	}
	
	public JunksWhiteListAdapter(JunksWhiteListActivity activity, Context paramContext, List paramList)
	{
		this.activity = activity;
		groups = new ArrayList<>();
		// The caller's list is kept by reference, so changes to it appear after
		// notifyDataSetChanged.
		this.groups = paramList;
		this.context = paramContext;
	}

}
