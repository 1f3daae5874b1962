/*
 * Drives a two-level list of FolderContainer groups whose children are TreeNodes carrying AppInfo
 * data, with selection kept on the model objects. Each AppInfo's systemApp flag marks a chosen
 * child, and each FileSummary's visible flag marks a fully chosen folder. Tapping a child's box
 * flips its flag and recomputes its folder's flag, while tapping a folder's box pushes the
 * folder's flag down to every child; after either tap the adapter calls notifyDataSetChanged and
 * the SelectionListener. getSelectedItems, getSelectedSize and hasSelectedChild read those same
 * flags, and getSelectedItems also removes the chosen children, shrinks folder sizes and drops
 * folders left empty.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.bean.FileSummary;
import com.cyterex.clean.model.entry.FolderContainer;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupedFileAdapter
  extends PinnedHeaderBaseAdapter
{
  private List<FolderContainer> groups = null;
  
  private Context context = null;
  
  private SelectionListener listener = null;
  
  /**
   * The list is kept, not copied; getSelectedItems removes groups from it directly.
   */
  public GroupedFileAdapter(Context context,  List groups)
  {
    this.groups = groups;
    this.context = context;
  }
  
  /**
   * A child position of -1 returns the group itself; the click handlers use this to reach a folder
   * by index.
   */
  @Override
  public final Object getChild(int groupPosition, int childPosition)
  {
    return (childPosition == -1) ? groups.get(groupPosition) : groups.get(groupPosition).getChildren().get(childPosition);
  }
  
  public final void setSelectionListener(SelectionListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public final long getChildId(int groupPosition, int childPosition)
  {
    return 0L;
  }
  
  @Override
  public final View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent)
  {
	  	TreeNode child = (TreeNode)getChild(groupPosition, childPosition);
	    AppInfo info = (AppInfo)child.getData();
	    if (convertView == null)
	      convertView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.d3, null);
	    ImageView icon = (ImageView)convertView.findViewById(R.id.vl);
	  	// versionCode picks the icon. Code 1 asks DensityUtil.loadIcon using the path, 0 loads a
	  	// picture thumbnail, 2, 3 and 4 use fixed drawables, and any other value gets a generic
	  	// file icon.
	  	if(((AppInfo)child.getData()).versionCode==1){
	  		// The loaded icon is cached on the AppInfo so later binds skip the load. If loading
	  		// gives null, it is tried again on the next bind and hg is shown meanwhile.
	  		if(info.icon==null){
	  			info.icon = DensityUtil.loadIcon(context,info.path);
	  		}
	  		if(info.icon!=null){
	  			icon.setImageDrawable(info.icon);
	  		}else{
	  			icon.setImageResource(R.drawable.hg);
	  		}
	  	}else if(((AppInfo)child.getData()).versionCode==3){
	  		icon.setImageResource(R.drawable.hn);
	  	}else if(((AppInfo)child.getData()).versionCode==4){
	  		icon.setImageResource(R.drawable.mk);
	  	}else if(((AppInfo)child.getData()).versionCode==2){
	  		icon.setImageResource(R.drawable.ii);
	  	}else if(((AppInfo)child.getData()).versionCode==0){
	  		
	  		try {//picture thumbnail
	  			// AQuery loads the file into R.id.vl, downsampled to a target width of 40 dp
	  			// converted to pixels. Any Throwable is printed so that a failing image does not
	  			// abort the bind.
	  			AQuery loader=new AQuery(convertView);
	  			loader.id(R.id.vl).image(new File(((AppInfo) child.getData()).path), DensityUtil.dpToPx(context, 40));
	  		} catch (Throwable e) {
	  			e.printStackTrace();
	  		}
	  	}
	  	else{
	  		icon.setImageResource(R.drawable.in);
	  	}
	  
	    ((TextView)convertView.findViewById(R.id.vm)).setText(((AppInfo)child.getData()).appName);
	    // The second line reads "From " plus versionName, a bar, then a type label chosen by
	    // versionCode. An unlisted code leaves the label empty, giving "From X | ".
	    StringBuilder info2 = new StringBuilder("From ").append(((AppInfo)child.getData()).versionName).append(" | ");
	    String msg = "";
	    switch (((AppInfo)child.getData()).versionCode) {
		case 0:
			msg = "Picture";
			break;
		case 1:
			msg = "APK";
			break;
		case 2:
			msg = "Document";
			break;
		case 3:
			msg = "Audio";
			break;
		case 4:
			msg = "Video";
			break;
		default:
			break;
		}
	    ((TextView)convertView.findViewById(R.id.vn)).setText(info2.append(msg).toString());
	    ((TextView)convertView.findViewById(R.id.vo)).setText(FileSizeFormatter.formatSizeOrZero(
	    		((AppInfo)child.getData()).size));
	    TextView checked = (TextView)convertView.findViewById(R.id.gl);
	    if (info.systemApp)
	      checked.setBackgroundResource(R.drawable.i3);
	    else
	      checked.setBackgroundResource(R.drawable.mf);
	    View checkedHit = convertView.findViewById(R.id.gk);
	    // The tag carries both the AppInfo and its group index, so a recycled row's listener acts
	    // on the child it currently shows.
	    checkedHit.setTag(new Object[] { info, Integer.valueOf(groupPosition) });
	    checkedHit.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public final void onClick( View v)
	      {
	        Object[] arr = (Object[])v.getTag();
	        int pos = ((Integer)arr[1]).intValue();
	        AppInfo info = ((AppInfo)arr[0]);
	        View checked = v.findViewById(R.id.gl);
	        info.systemApp = (!info.systemApp);
	        if (info.systemApp) {
	          checked.setBackgroundResource(R.drawable.i3);
	        }else{
	          checked.setBackgroundResource(R.drawable.mf);
	        }
	        // Recomputes the folder flag. The loop stops at the first unchosen child, so flags
	        // true, false, true give false, and only an all-chosen folder is marked.
	        FolderContainer folder = (FolderContainer)getChild(pos, -1);
	        Iterator checked1 = folder.children.iterator();
	        boolean allChecked = true;
	        while ((allChecked) && (checked1.hasNext()))
	          allChecked = ((AppInfo)((TreeNode)checked1.next()).getData()).systemApp;
	        ((FileSummary)folder.getData()).visible = allChecked;
	        folder.selected = allChecked;
	        // Rebinding redraws the folder header, whose mark follows the recomputed visible flag.
	        notifyDataSetChanged();
	        if (listener != null)
	        	listener.onSelectionChanged();
	      }
	    });
	    return convertView;
  
  }
  
  @Override
  public final int getChildCount(int groupPosition)
  {
    return groups.get(groupPosition).getChildren().size();
  }
  
  @Override
  public final View getGroupView(int groupPosition, View convertView, ViewGroup parent)
  { 
	  FolderContainer container = (FolderContainer)getChild(groupPosition, -1);
	    FileSummary summary = (FileSummary)container.getData();
	    if (convertView == null)
	      convertView = ((LayoutInflater)parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.d4, null);
	    TextView tv = (TextView)convertView.findViewById(R.id.vr);
	    tv.setText(summary.name);
	    ((TextView)convertView.findViewById(R.id.vt)).setText(FileSizeFormatter.formatSizeOrZero(summary.size));
	    ImageView indicator = (ImageView)convertView.findViewById(R.id.vs);
	    if (summary.checked)
	      indicator.setImageResource(R.drawable.l8);
	    else
	      indicator.setImageResource(R.drawable.l7);
	    // The indicator ends up reflecting tracking: l8 when tracking, l7 otherwise. R.id.vu shows
	    // only for a tracking folder that has children.
	    if (container.tracking)
	    {
	      if (container.getChildren().size() > 0)
	        convertView.findViewById(R.id.vu).setVisibility(View.VISIBLE);
	      else
	        convertView.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
	      indicator.setImageResource(R.drawable.l8);
	    }
	    else
	    {
	      convertView.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
	      indicator.setImageResource(R.drawable.l7);
	    }
	    TextView select = (TextView)convertView.findViewById(R.id.gl);
	    if (summary.visible)
	      select.setBackgroundResource(R.drawable.i3);
	    else
	      select.setBackgroundResource(R.drawable.mf);
	    View selectBox = convertView.findViewById(R.id.gk);
	    selectBox.setTag(new Object[] { summary, Integer.valueOf(groupPosition) });
	    selectBox.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public final void onClick(View v)
	      {
	        Object[] arr = (Object[])v.getTag();
	        int pos = ((Integer)arr[1]).intValue();
	        FileSummary summary = (FileSummary)arr[0];
	        View select = v.findViewById(R.id.gl);
	        // Flipping a folder sets folder.selected and every child's systemApp to the new value,
	        // so a folder tap overrides any mix of chosen children.
	        summary.visible = (!summary.visible);
	        if (summary.visible) {
	          select.setBackgroundResource(R.drawable.i3);
	        }else
	          select.setBackgroundResource(R.drawable.mf);
	        FolderContainer obj = (FolderContainer)getChild(pos, -1);
	        obj.selected = summary.visible;
	        if (summary.visible){
	        	Iterator visible = obj.children.iterator();
	        	while (visible.hasNext())
	        		((AppInfo)((TreeNode)visible.next()).getData()).systemApp = true;
	        }else{
		        Iterator visible2 = obj.children.iterator();
		        while (visible2.hasNext())
		          ((AppInfo)((TreeNode)visible2.next()).getData()).systemApp = false;
	        }
	        notifyDataSetChanged();
	        if (listener != null)
	        	listener.onSelectionChanged();
	      }
	    });
    return convertView;
  }
  @Override
  public final int getGroupCount()
  {
    return this.groups.size();
  } 
  @Override
  public final int getCheckBoxId()
  {
    return R.id.gk;
  }
  
  /**
   * Returns the inherited headerProvider field as the group click handler.
   */
  @Override
  public final OnGroupClickListener getSelectionHandler()
  {
    return this.headerProvider;
  }
  
  /**
   * Each chosen child is taken out of its folder, and its size is subtracted from the folder's
   * summary; for example, a 500-byte folder losing a 200-byte child drops to 300. Folders left
   * with no children, including any that started with none, are gathered and removed after the
   * loop so the group list is not changed while being iterated.
   */
  public final List<TreeNode> getSelectedItems()
  {
    ArrayList cache = new ArrayList();
    ArrayList emptyFolders = new ArrayList();
    Iterator groups = this.groups.iterator();
    while (groups.hasNext())
    {
      FolderContainer folder = (FolderContainer)groups.next();
      Iterator items = folder.getChildren().iterator();
      while (items.hasNext())
      {
        TreeNode node = (TreeNode)items.next();
        AppInfo item = (AppInfo)node.getData();
        if (item.systemApp)
        {
          cache.add(node);
          items.remove();
          folder.getChildren().remove(node);
          FileSummary summary = (FileSummary)folder.getData();
          summary.size -= item.size;
        }
      }
      if (folder.getChildren().size() == 0) {
    	emptyFolders.add(folder);
      }
    }
  Iterator ei=emptyFolders.iterator();
  while(ei.hasNext()){
	  this.groups.remove((ei.next()));
  }
    // Notifies once after all removals; the returned list holds the removed nodes in folder order.
    notifyDataSetChanged();
    return cache;
  }
  
  /**
   * Sums the sizes of chosen children, skipping null folders, nodes and data; a null group list
   * gives 0.
   */
  public final long getSelectedSize()
  {
    long total = 0L;
    if (null != this.groups) {
      Iterator groups = this.groups.iterator();
      while (groups.hasNext())
      {
        FolderContainer folder = (FolderContainer)groups.next();
        if (null != folder) {
          Iterator items = folder.getChildren().iterator();
          while (items.hasNext())
          {
            TreeNode node = (TreeNode)items.next();
            if (null != node) {
              AppInfo item = (AppInfo)node.getData();
              if ((null != item) && (item.systemApp)) {
                total += item.size;
              }
            }
          }
        }
      }
    }else{
    	return 0L;
    }
    return total;
  }
  
  /**
   * Stops at the first chosen child found. The inner break ends only the child loop, so the found
   * check then ends the folder loop.
   */
  public final boolean hasSelectedChild()
  {
    boolean found = false;
    Iterator groups = this.groups.iterator();
    while (groups.hasNext())
    {
      FolderContainer folder = (FolderContainer)groups.next();
        Iterator items = folder.getChildren().iterator();
        while (items.hasNext())
        {
          TreeNode node = (TreeNode)items.next();
          AppInfo item = (AppInfo)node.getData();
          if (item.systemApp)
          {
            found = true;
            break;
          }
        }
      if (found) {
        break;
      }
    }
    return found;
  }
  
  /**
   * True for a null list as well as an empty one.
   */
  public final boolean hasNoGroups()
  {
    return (this.groups == null) || (this.groups.size() == 0);
  }
}
