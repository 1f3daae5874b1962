/*
 * Backs a pinned-header cleanup list whose groups are SortableNodeList entries with ScanStats data
 * and whose children are TreeNode entries with AppItem data. Row taps go to the list's
 * HeaderAwareItemClickListener, checkbox taps go to the OnSubItemClickListener, and the action
 * button of rank-1 items goes to the ItemActionListener. Each handler reads its positions back
 * from view tags. checkItem and uncheckItem keep group and child flags in step, and removeItem and
 * applyFilter change the shared group list, after which notifyDataSetChanged is needed to clear
 * the base class position caches.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.SortableNodeList;
import com.cyterex.clean.model.entry.ScanStats;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.HeaderAwareItemClickListener;
import com.cyterex.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Two-level list of SortableNodeList groups with TreeNode children, flattened into rows by
 * PinnedHeaderBaseAdapter. Everywhere here, child position -1 means the group itself.
 */
public class CleanItemAdapter extends PinnedHeaderBaseAdapter {

	private Context context;
	/**
	 * The list passed in is kept as the same reference, so removals made here change the caller's
	 * list too.
	 */
	private List<SortableNodeList> groups;

	/**
	 * This must be set with setCheckListener before any checkbox is tapped, because both checkbox
	 * handlers call it without a null check.
	 */
	private OnSubItemClickListener checkListener;
	/**
	 * It is null-checked before use, so action taps do nothing until it is assigned.
	 */
	private ItemActionListener actionListener;

	public CleanItemAdapter(Context xContext, List<SortableNodeList> xGroups) {
		this(xContext, xGroups, 0);
	}


	/**
	 * xScene is accepted but neither stored nor used.
	 */
	@SuppressWarnings("unused")
	public CleanItemAdapter(Context xContext, List<SortableNodeList> xGroups, int xScene) {
		this.groups = xGroups;
		this.context = xContext;
	}

	@Override
	public int getCheckBoxId() {
		// This is the group-row checkbox id used in getGroupView.
		return R.id.qv;
	}

	@Override
	public int getChildCount(int groupPosition) {
		SortableNodeList rGroup = groups.get(groupPosition);
		return rGroup.getChildren().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 View convertView, ViewGroup parent) {
		final TreeNode node = (TreeNode) this.getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.bn, null);
		}

		AppItem item = (AppItem) node.getData();

		// Positions are read back from the tag at click time, so they always match the row the
		// view currently shows.
		convertView.setTag(new int[] { groupPosition, childPosition });
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int[] positions = (int[])v.getTag();
				AdapterView listView = getHeaderListView();

				// The list's item click listener must be a HeaderAwareItemClickListener, or this
				// cast fails, and row taps reach it as child clicks.
				HeaderAwareItemClickListener itemClickListener = (HeaderAwareItemClickListener)listView.getOnItemClickListener();
				if (itemClickListener != null)
					itemClickListener.onChildClick(listView, null, positions[0], positions[1], 0L);
			}
		});
		ImageView icon = (ImageView) convertView.findViewById(R.id.ql);
		if(item != null) {
			// Rank-1 items take their icon as it is, even null, while other items fall back to the
			// platform default app icon when getIcon returns null.
			if (item.rank == 1) {
				icon.setImageDrawable(item.getIcon());
			} else {
				Drawable tempDr = item.getIcon();
				if (tempDr != null) {
					icon.setImageDrawable(tempDr);
				} else {
					icon.setImageResource(android.R.drawable.sym_def_app_icon);
				}
			}
		}else{
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		TextView label = (TextView) convertView.findViewById(R.id.l7);
		// From here on item is used without a null check, so every child row needs AppItem data.
		label.setText( item.getVersion());

		TextView sub = (TextView) convertView.findViewById(R.id.qm);
		// For rank-1 items the subtitle shows a startup label when the BOOT_COMPLETED entry has at
		// least one element, followed by a second fixed label. With null attributes the subtitle
		// stays empty.
		if (item.rank == 1) {
			StringBuilder detailBuilder = new StringBuilder("");
			if (item.attributes != null) {
				String startup = "";
				if (item.attributes
						.containsKey("android.intent.action.BOOT_COMPLETED")) {
					List<String> rAutoRuns = item.attributes
							.get("android.intent.action.BOOT_COMPLETED");
					if ((rAutoRuns != null) && (rAutoRuns.size() > 0)) {
						startup = context.getString(R.string.du);

					}
				}
				if (!TextUtils.isEmpty(startup)) {
					detailBuilder.append(startup).append(", ")
							.append(context.getString(R.string.bt));
				}
				else {
					detailBuilder.append(context.getString(R.string.bt));
				}
			}
			sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			sub.setText(detailBuilder.toString());
		} else {
			// Other items show a label and their CPU time, with a bracketed label in front when
			// the item is checked.
			if (item.isChecked()) {
				sub.setText(String.format("[%s] %s %s", context.getString(R.string.db), context.getString(R.string.v0),item.getCpuTime()));
			} else {

				sub.setText(String.format("%s %s", context.getString(R.string.v0),item.getCpuTime()));
			}
		}

		// Rank-1 rows hide the size and checkbox and show an action button instead. Its text
		// depends on important, and a tap hands this node to actionListener.
		if (item.rank != 1) {
			TextView size = (TextView) convertView.findViewById(R.id.qn);
			size.setText(FileSizeFormatter.formatSizeOrZero(item.getTotalSize()));
		} else {
			TextView size = (TextView) convertView.findViewById(R.id.qn);
			size.setVisibility(View.GONE);

			CheckBox check = (CheckBox) convertView.findViewById(R.id.qp);
			check.setVisibility(View.GONE);

			TextView button = (TextView) convertView.findViewById(R.id.r2);
			button.setVisibility(View.VISIBLE);
			if (item.important) {
				button.setText(R.string.ht);
			} else {
				button.setText(R.string.i5);
			}
			button.setTag(Integer.valueOf(childPosition));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (actionListener != null) {
						actionListener.onItemAction(node);
					}

				}
			});

		}
		// The checkbox is set from node.selected on every bind, because recycled views keep the
		// previous row's checked state.
		CheckBox rItemCheck = (CheckBox) convertView
				.findViewById(R.id.qp);
		rItemCheck.setTag(new int[] { groupPosition, childPosition });
		if (node.selected) {
			rItemCheck.setChecked(true);
		} else {
			rItemCheck.setChecked(false);
		}
		// A tap passes the positions and the new checked state to checkListener, which decides how
		// the selection changes.
		rItemCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox xCheckBox = (CheckBox) v;
				int[] positions = (int[]) xCheckBox.getTag();
				CleanItemAdapter.this.checkListener.onSubItemClick(xCheckBox,
						CleanItemAdapter.this, positions[0], positions[1],
						xCheckBox.isChecked());
			}
		});

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, View convertView,
							 ViewGroup parent) {
		SortableNodeList rGroup = (SortableNodeList) getChild(groupPosition,-1);
		// firstIndex is used as the icon resource, secondIndex as the title and fileCount as the
		// counter text.
		ScanStats item = (ScanStats) rGroup.getData();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bo, null);
		}
		convertView.setTag(Integer.valueOf(groupPosition));
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AdapterView listView = getHeaderListView();
				HeaderAwareItemClickListener itemClickListener = (HeaderAwareItemClickListener)listView.getOnItemClickListener();
				if (itemClickListener != null)
					itemClickListener.onGroupClick(listView, null, ((Integer)v.getTag()).intValue(), 0L);
			}
		});
		ImageView icon = (ImageView) convertView.findViewById(R.id.qr);
		icon.setImageResource(item.firstIndex);

		TextView title = (TextView) convertView.findViewById(R.id.qs);
		title.setText(item.secondIndex);

		TextView counter = (TextView) convertView.findViewById(R.id.qu);
		counter.setText(String.valueOf(item.fileCount));

		TextView size = (TextView) convertView.findViewById(R.id.qt);
		// Groups with a nonzero errorCount hide their size and checkbox, and the others show their
		// formatted total size.
		if (item.errorCount != 0) {
			size.setVisibility(View.INVISIBLE);

			CheckBox box = (CheckBox) convertView.findViewById(R.id.qv);
			box.setVisibility(View.GONE);
		} else {
			size.setText(FileSizeFormatter.formatSizeOrZero(item.totalSize));
		}
		CheckBox xCheckBox = (CheckBox) convertView.findViewById(R.id.qv);
		// The tag {groupPosition, -1} makes checkListener receive this tap as a group selection.
		xCheckBox.setTag(new int[] { groupPosition, -1 });
		if (rGroup.selected) {
			xCheckBox.setChecked(true);
		} else {
			xCheckBox.setChecked(false);
		}
		xCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox xCheckBox = (CheckBox) v;
				int[] positions = (int[]) xCheckBox.getTag();
				CleanItemAdapter.this.checkListener.onSubItemClick(xCheckBox,
						CleanItemAdapter.this, positions[0], positions[1],
						xCheckBox.isChecked());
			}
		});

		return convertView;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object ret = null;
		if(childPosition == -1){
			// Groups are returned as TreeNode too, which the base class getItem relies on for
			// group rows, whose child index is -1.
			ret = (TreeNode) this.groups.get(groupPosition);
		}else {
			ret = (TreeNode) this.groups.get(groupPosition).getChildren().get(
					childPosition);
		}
		return ret;
	}

	public void setCheckListener(
			OnSubItemClickListener listener) {
		this.checkListener = listener;
	}

	/**
	 * Removes node from every group that contains it, then drops any group left with no children.
	 * Callers must then call notifyDataSetChanged so the cached positions are rebuilt.
	 */
	public void removeItem(TreeNode node) {

		for (SortableNodeList group : groups) {
			if (group.containsChild(node)) {
				group.removeChild(node);
			}
		}

		// An exception during iterator removal is swallowed, so the list stays as far as the loop
		// got.
		try {
			Iterator<SortableNodeList> it = groups.iterator();
			while (it.hasNext()) {
				SortableNodeList group = it.next();
				if (group.getChildren().size() == 0) {
					it.remove();
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Each group handles the name removal itself, and unlike removeItem, groups left empty are
	 * kept.
	 */
	public void applyFilter(String name) {
		for (SortableNodeList group : groups) {
			group.removeByName(name);
		}

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public OnGroupClickListener getSelectionHandler() {
		return headerProvider;
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	/**
	 * Checking the group selects it and all its children. Checking one child selects that child
	 * and also marks its group selected.
	 */
	public void checkItem(int groupPosition, int childPosition) {
		SortableNodeList group = (SortableNodeList) getChild(groupPosition,-1);
		if (childPosition == -1) {
			group.setSelected(true);
			for (TreeNode item : group.children) {
				item.setSelected(true);
			}
		} else {
			TreeNode node = (TreeNode) getChild(groupPosition, childPosition);

			node.setSelected(true);
			// walks the children while they are selected; the result is not used
			Iterator<TreeNode> it = group.children.iterator();
			while (it.hasNext() && it.next().isSelected()) {
			}

			group.setSelected(true);
		}
	}

	public List<SortableNodeList> getGroups() {
		return groups;
	}

	/**
	 * Unchecking the group clears it and all its children. Unchecking one child clears that child
	 * and the group flag but leaves its siblings unchanged.
	 */
	public void uncheckItem(int groupPosition, int childPosition) {
		SortableNodeList group = (SortableNodeList) getChild(groupPosition,-1);
		if (childPosition == -1) {
			group.setSelected(false);
			for (TreeNode item : group.children) {
				item.setSelected(false);
			}
		} else {
			TreeNode node = (TreeNode) getChild(groupPosition, childPosition);
			node.setSelected(false);

			group.setSelected(false);
		}
	}

	/**
	 * Only children are collected, in group order and then child order, and group flags are
	 * ignored.
	 */
	public List<TreeNode> getSelectedItems() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (SortableNodeList group : groups) {
			for (TreeNode item : group.getChildren()) {
				if (item.isSelected())
					nodes.add(item);
			}
		}
		return nodes;
	}

	/**
	 * Adds up each group's selected size, giving 0 when there are no groups.
	 */
	public long getTotalSize() {
		long totalSize = 0;
		for (SortableNodeList group : groups) {
			totalSize += group.totalSelectedSize();
		}
		return totalSize;
	}

	/**
	 * Returns true for a null or empty list, or when no group has any children.
	 */
	public boolean isAllGroupsEmpty() {
		if ((groups == null) || (groups.size() == 0))
			return true;
		for (SortableNodeList group : groups) {
			if (group.children.size() > 0)
				return false;
		}
		return true;
	}
}
