/*
 * Supplies the rows of the junk list on top of the sectioned base adapter. Each JunkList in the
 * sections list becomes a header row, its visible children become group rows, and the selected
 * files of any FileGroup child become child rows beneath it. Binding reuses a view only when its
 * row-type tag matches, and it picks each group's icon from the cache type or the junk category.
 * Header, group and checkbox taps are routed to the list view's SectionClickListener or to the
 * registered OnChildClickListener. Selection state lives on the JunkList and TreeNode objects,
 * which setSelected and setUnchecked update and the size and item queries read back.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.CacheType;
import com.cyterex.clean.model.entry.FileGroup;
import com.cyterex.clean.model.entry.JunkCategory;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.JunkItem;
import com.cyterex.clean.model.entry.JunkList;
import com.cyterex.clean.model.entry.SizeTracker;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;
import com.androidquery.AQuery;
import com.cyterex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class JunkListAdapter extends SectionedBaseAdapter {
    private Context context;
    /**
     * Section order matters: section indices 0 to 3 pick the header icon, and getAllItems reads
     * indices 0 to 4.
     */
    private List<JunkList> sections;
    /**
     * Must be set before any checkbox is tapped, because the click handlers call it directly.
     */
    private OnChildClickListener checkListener;

    public JunkListAdapter(Context context, List<JunkList> sections) {
        this.sections = sections;
        this.context = context;
    }

    /**
     * Reads the icon of an APK file that need not be installed. It returns null only for an empty
     * path; a parse failure or an exception falls back to the platform's default app icon.
     */
    private Drawable loadApkIcon(String path){
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                PackageManager manager = context.getPackageManager();
                // Parses the archive itself, so it works for files the package manager never
                // installed; null means the file could not be read as a package.
                PackageInfo info = manager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    if (Build.VERSION.SDK_INT >= 8) {
                        // Both source paths are pointed at the archive so that loadIcon can read
                        // the icon from the archive's own resources.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                    }
                    drawable = appInfo.loadIcon(context.getPackageManager());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (drawable == null) {
                drawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
        }
        return drawable;
    }

    @Override
    public int getCheckBoxId() {
        return R.id.gk;
    }

    /**
     * Only visible children count, so hidden nodes produce no rows, and item positions index into
     * getVisibleChildren.
     */
    @Override
    public int getItemCount(int section) {
        return sections.get(section).getVisibleChildren().size();
    }

    /**
     * Looks up a package by name. GET_UNINSTALLED_PACKAGES also finds packages that were
     * uninstalled but kept their data. An unknown name throws inside the try and yields null, as
     * does an empty name.
     */
    protected Drawable loadAppIcon(String pkgName){
        Drawable drawable = null;
        if(!TextUtils.isEmpty(pkgName)){
            try {
                PackageManager manager = context.getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if(info != null){
                    drawable = info.loadIcon(manager);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return drawable;
    }
    /**
     * Binds a sub-item row. getChild returns null when the parent row is not a FileGroup, and that
     * case is reported as an exception carrying all three indices.
     */
    @Override
    public View getChildView(int section, int position, int subPosition, View view, ViewGroup parent) {
        JunkItem item = (JunkItem)getChild(section, position, subPosition);
        if(item == null){
            throw new NullPointerException("JunkListDetail item is null, position is " + position + "section is " + section + "subPosition is " + subPosition +", please check it.");
        }
        // A recycled view is reused only if its row-type tag says it was built for a child row;
        // header and group rows use other layouts.
        if(view == null || (Integer)view.getTag(R.bool.a) != TYPE_CHILD) {
            LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.e5, null);
        }
        ImageView img = (ImageView)view.findViewById(R.id.zf);
        // Items without a path get a fixed fallback icon instead of a package lookup.
        if(item.path != null){
            img.setImageDrawable(loadAppIcon(item.path));
        }else{
            img.setImageResource(R.drawable.ix);
        }
        TextView nameTxt = (TextView)view.findViewById(R.id.zg);
        nameTxt.setText(item.name);

        TextView sizeTxt = (TextView)view.findViewById(R.id.zh);
        sizeTxt.setText(FileSizeFormatter.formatSizeOrZero(item.size));

        // Tagging the view with its row type lets the next bind decide whether it can be recycled;
        // View.setTag with a key requires a resource id, hence R.bool.a as the key.
        view.setTag(R.bool.a, TYPE_CHILD);
        return view;
    }


    /**
     * Binds one item row. A null node yields an empty placeholder view. Otherwise the icon and
     * title come from the node's JunkInfo, and the checkbox reflects node.selected.
     */
    @Override
    public View getGroupView(int section, final int pos, View view,
                             ViewGroup parent) {
        final TreeNode node = (TreeNode)getChild(section, pos, -1);
        if(node == null){
            view = new View(context);
        }else {
            if (view == null || (Integer) view.getTag(R.bool.a) != TYPE_GROUP) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.e7, null);
            }
            JunkInfo info = (JunkInfo) node.getData();
            final View clickView = view.findViewById(R.id.vk);
            // The positions travel in the tag, so the listener reports the row this view is
            // currently bound to, even after recycling.
            clickView.setTag(new int[]{section, pos});
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int[] positions = (int[]) view.getTag();
                    // Needs setListView to have been called and the list's item-click listener to
                    // be a SectionClickListener; the tap is reported with a null view and an id of
                    // 0.
                    AdapterView adapterView = getListView();
                    SectionClickListener clickListener = (SectionClickListener)adapterView.getOnItemClickListener();
                    if (clickListener != null) {
                        clickListener.onGroupClick(adapterView, null, positions[0],
                                positions[1], 0);
                    }

                }

            });

            TextView title = (TextView) clickView.findViewById(R.id.zn);
            title.setText(info.label);
            final ImageView icon = (ImageView) clickView.findViewById(R.id.ql);
            // Cache types are tested first, and categories only when no cache-type branch matches.
            // AppCache, SystemCache and BrowserHistroy also replace the title with a fixed string.
            if(info.cacheType == CacheType.AppCache){
                icon.setImageResource(R.drawable.m_);
                title.setText(R.string.sx);
            }else if(info.cacheType == CacheType.UserJunk){
                icon.setImageResource(R.drawable.mj);
            }else if(info.cacheType == CacheType.SystemCache){
                icon.setImageResource(R.drawable.m_);
                title.setText(R.string.sx);
            }else if(info.cacheType == CacheType.EmptyFolder ||
                    info.cacheType == CacheType.ThumbnailFolder ||
                    info.cacheType == CacheType.CustomFolder ||
                    info.cacheType == CacheType.LogFolder ||
                    info.cacheType == CacheType.TempFolder){
                icon.setImageResource(R.drawable.ir);
            }else if(info.cacheType == CacheType.BrowserHistroy){
                icon.setImageResource(R.drawable.j3);
                title.setText(R.string.e1);
            }else if(info.category == JunkCategory.TPYE_23) {
                new AQuery(view).id(R.id.ql).image(DensityUtil.getAppIcon(context, info.key));
            }else if(info.category == JunkCategory.APK){
                //load the icon once, fall back to the default icon
                if(info.iconDrawable == null) {
                    // loadApkIcon returns null only for an empty value, so the default icon below
                    // appears only in that case, and the lookup is tried again on the next bind.
                    info.iconDrawable = loadApkIcon(info.packageName);
                }
                if(info.iconDrawable != null){
                    icon.setImageDrawable(info.iconDrawable);
                }else{
                    icon.setImageResource(android.R.drawable.sym_def_app_icon);
                }
            }else if(info.category == JunkCategory.TPYE_22){
                Bitmap bitmap = AppIconLoader.loadBitmap(info.key, 60, 60, 3);
                if(bitmap != null){
                    icon.setImageBitmap(bitmap);
                }else{
                    icon.setImageResource(R.drawable.ix);
                }
            }else if(info.category == JunkCategory.ResidualJunk){
                icon.setImageResource(R.drawable.lv);
            }else if(info.category == JunkCategory.SimpleFileJunk){
                // Hidden entries show a fixed icon without any package lookup. The others load the
                // app icon for info.key once and keep it on the JunkInfo.
                if(info.hidden){
                    icon.setImageResource(R.drawable.i_);
                }else {
                    if(info.iconDrawable == null){
                        info.iconDrawable = loadAppIcon(info.key);
                    }
                    if(info.iconDrawable != null){
                        icon.setImageDrawable(info.iconDrawable);
                    }else{
                        icon.setImageResource(android.R.drawable.sym_def_app_icon);
                    }
                }
            }else if(info.category == JunkCategory.MemoryJunk){
                if(info.hidden){
                    icon.setImageResource(R.drawable.i_);
                }else{
                    // Unlike SimpleFileJunk, this icon is not cached on the JunkInfo, so every
                    // bind repeats the package lookup.
                    Drawable d = loadAppIcon(info.key);
                    if(d != null){
                        icon.setImageDrawable(d);
                    }else{
                        icon.setImageResource(android.R.drawable.sym_def_app_icon);
                    }
                }
            } else{
                final String pkgName = ((JunkInfo) node.getData()).key;
                // The icon view is tagged with the package it is waiting for. The callback sets
                // the bitmap only if the tag still matches, so a recycled row rebound to another
                // package keeps its own icon.
                icon.setTag(pkgName);
                try {
                	Bitmap bitmap = AppIconLoader2.getInstance().loadIcon(pkgName, com.cyterex.util.DensityUtil.dpToPx(context, 40), com.cyterex.util.DensityUtil.dpToPx(context, 40),
                			context.getPackageManager(), null, new BitmapCallback() {

            					@Override
            					public void onBitmapLoaded(Bitmap image, String pn) {
            						if ((image != null)&&(String.valueOf(icon.getTag()).equals(pn))) {
            							icon.setImageBitmap(image);
            						}
            					}
            				});	
					if(Build.VERSION.SDK_INT >= 16){
						icon.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            TextView desp = (TextView) clickView.findViewById(R.id.zo);
            desp.setVisibility(View.VISIBLE);

            // The description line is built by the JunkInfo itself from its action value.
            desp.setText(info.getLabel(context, info.action));

            TextView sizeTxt = (TextView)clickView.findViewById(R.id.zp);
            sizeTxt.setText(FileSizeFormatter.formatSizeOrZero(info.size));

            CheckBox check = (CheckBox)clickView.findViewById(R.id.zq);
            check.setVisibility(View.VISIBLE);
            check.setTag(new int[]{section, pos});
            // The checked state is set explicitly on every bind because a recycled checkbox still
            // carries the previous row's state.
            if(node.selected){
                check.setChecked(true);
            }else{
                check.setChecked(false);
            }

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check = (CheckBox) view;
                    int[] positions = (int[])view.getTag();
                    // isChecked already holds the state after the tap toggled it; the adapter
                    // itself does not change node.selected here.
                    checkListener.onChildCheckedClick(view, JunkListAdapter.this, positions[0],
                                positions[1], check.isChecked());
                }
            });

            // Both indicator views are hidden first, so a recycled view never keeps one from an
            // earlier row. Only a FileGroup shows one of them, and which one depends on whether
            // its filter is enabled.
            view.findViewById(R.id.zr).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
            if (node instanceof FileGroup) {
                if(((FileGroup) node).isFilterEnabled()){
                    view.findViewById(R.id.vu).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.zr).setVisibility(View.INVISIBLE);
                }else {


                    view.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.zr).setVisibility(View.VISIBLE);
                }
            }
            view.setTag(R.bool.a, TYPE_GROUP);
        }
        return view;
    }
    
    /**
     * Binds a section header from its JunkList. The title and total size come from the SizeTracker
     * held as its data, the expander image and one indicator follow group.tracking, and the check
     * image follows group.level.
     */
    @Override
    public View getSectionView(int section, View view, ViewGroup parent) {
        JunkList group = (JunkList)getChild(section, -1, -1);
        if(group == null){
            view = new View(context);
        }else {
            if (view == null || (Integer) view.getTag(R.bool.a) != TYPE_HEADER) {
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.e6, null);
            }
            View clickView = view.findViewById(R.id.vq);
            // The section index rides in the tag and is reported to the list's
            // SectionClickListener as a section click, with a null view and an id of 0.
            clickView.setTag(section);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdapterView adapterView = getListView();
                    SectionClickListener clickListener = (SectionClickListener)adapterView.getOnItemClickListener();
                    if (clickListener != null ) {
                        clickListener.onSectionClick(adapterView, null, ((Integer)view.getTag()).intValue(), 0);
                    }
                }
            });
            ImageView icon = (ImageView) view
                    .findViewById(R.id.zi);
            icon.setVisibility(View.GONE);
            // Only sections 0 to 3 have a header drawable; a later section leaves the icon's
            // drawable as it was.
            switch (section) {
                case 0:
                    icon.setImageDrawable(DrawableLoader.load(
                            parent.getContext(), R.xml.a1));
                    break;
                case 1:
                    icon.setImageDrawable(DrawableLoader.load(
                            parent.getContext(), R.xml.t));
                    break;
                case 2:
                    icon.setImageDrawable(DrawableLoader.load(
                            parent.getContext(), R.xml.a0));
                    break;
                case 3:
                    icon.setImageDrawable(DrawableLoader.load(
                            parent.getContext(), R.xml.s));
                    break;
                default:
                    break;
            }
            TextView title = (TextView) view
                    .findViewById(R.id.zj);
            title.setText(((SizeTracker)group.getData()).tag);
            
            TextView desp = (TextView) view
                    .findViewById(R.id.zl);
            desp.setVisibility(View.VISIBLE);
            desp.setText(FileSizeFormatter.formatSizeOrZero(
                    ((SizeTracker)group.getData()).getTotalSize()));

            ImageView expander = (ImageView) view
                    .findViewById(R.id.zk);
            // When tracking, the indicator appears only if the section has at least one child,
            // counted over all children rather than the visible ones.
            if (group.tracking) {
                if(group.getChildren().size() > 0) {
                    view.findViewById(R.id.vu).setVisibility(View.VISIBLE);
                }else {
                    view.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
                }
                expander.setImageResource(R.drawable.l8);
            } else {
                view.findViewById(R.id.vu).setVisibility(View.INVISIBLE);
                expander.setImageResource(R.drawable.l7);
            }

            ImageView check = (ImageView)view.findViewById(R.id.zm);
            check.setVisibility(View.VISIBLE);
            // A pos of -1 in the tag marks the tap as applying to the whole section.
            check.setTag(new int[]{section, -1});
            // level (the check state) picks one of three drawables: 0, 1, or any other value.
            if(group.level == 0){
                
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.mf));
            }else if(group.level == 1){
                
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.ll));
            }else{
                
                check.setImageDrawable(context.getResources().getDrawable(R.drawable.i3));
            }
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int[] positions = (int[]) view.getTag();
                    // Header taps go to onChildClick, while group-row checkboxes go to
                    // onChildCheckedClick with the new checked state.
                    checkListener.onChildClick(view, JunkListAdapter.this, positions[0], positions[1]);
                }
            });

            view.setTag(R.bool.a, TYPE_HEADER);
        }
        return view;

    }
   
    /**
     * Resolves the three indices produced by the base adapter. A pos of -1 returns the JunkList
     * itself, and a subPosition of -1 returns the visible child at pos. Otherwise it returns the
     * subPosition-th selected file of a FileGroup child. For example, (2, 1, 0) returns the first
     * selected file of section 2's second visible child, or null if that child is not a FileGroup.
     */
    @Override
    public Object getChild(int section, int pos, int subPosition){
        if(pos == -1){
            return sections.get(section);
        }
        if(subPosition == -1){
            return sections.get(section).getVisibleChildren().get(pos);
        }else{
            if(sections.get(section).getVisibleChildren().get(pos) instanceof FileGroup){
                return ((FileGroup)sections.get(section).getVisibleChildren()
                        .get(pos)).getSelectedFiles().get(subPosition);
            }
        }
        return null;
    }
    

    @Override
    public OnGroupClickListener getSelectionHandler() {
        return headerProvider;
    }
    
    @Override
    public int getGroupCount() {
        return sections.size();
    }
    
    /**
     * Counts only item rows: five sections with no visible children give true, even though
     * getCount would report five header rows.
     */
    @Override
    public boolean isEmpty(){
        int count = 0;
        for(int i=0;i<getGroupCount();i++){
            count += getItemCount(i);
        }
        if(count == 0){
            return true;
        }
        return false;
    }

    /**
     * Selects one child, or with pos -1 the section and every child. After a single child is
     * selected, the section is marked selected only when all its children are; for example,
     * selecting the last unselected child of three flips the section to selected. pos indexes
     * getChildren, the full child list.
     */
    public void setSelected(int section,int pos) {
        JunkList list = (JunkList)getChild(section, -1, -1);
        if(pos != -1){
            list.getChildren().get(pos).setSelected(true);
            boolean isSel = true;
            for(TreeNode n : list.children){
                if(!n.isSelected()){
                    isSel = false;
                    break;
                }
            }
            list.setSelected(isSel);
        }else{
            list.setSelected(true);
            for(TreeNode node : list.children){
                node.setSelected(true);
            }
        }
    }
    
    /**
     * Deselecting any single child also clears the section's own flag, since the section can no
     * longer be fully selected; pos -1 clears the section and every child.
     */
    public void setUnchecked(int section, int pos) {
        JunkList list = (JunkList)getChild(section, -1, -1);
        if(pos ==  -1){
            list.setSelected(false);
            for(TreeNode node : list.children){
                node.setSelected(false);
            }
        }else{
            list.getChildren().get(pos).setSelected(false);
            list.setSelected(false);
        }
    }
    
    public void setCheckListener(OnChildClickListener listener) {
        this.checkListener = listener;
    }
    public long getSelectedSize(){
        long totalSize = 0;
        for(JunkList l : sections){
            totalSize += l.getSelectedSize();
        }
        return totalSize;
    }
    
    /**
     * Collects the selected nodes of sections 0 to 4 in order. Fewer than five sections throws
     * IndexOutOfBoundsException, and any sections after index 4 are left out.
     */
    public List<TreeNode> getAllItems() {
       List<TreeNode> files = new ArrayList<TreeNode>();
       files.addAll(sections.get(0).getSelectedNodes());
       files.addAll(sections.get(1).getSelectedNodes());
       files.addAll(sections.get(2).getSelectedNodes());
       files.addAll(sections.get(3).getSelectedNodes());
       files.addAll(sections.get(4).getSelectedNodes());
       return files;
    }
    
    /**
     * Totals every section's size from the SizeTracker each JunkList holds as its data, whether or
     * not anything is selected.
     */
    public long getTotalBytes() {
        long size = 0;
        for(int i=0;i<sections.size();i++){
            size += ((SizeTracker)sections.get(i).getData()).getTotalSize();
        }
        return size;
    }    
    
    /**
     * Tries the removal on every section, so the node leaves whichever section holds it; each pass
     * also triggers a data-set change, which clears the base adapter's position maps.
     */
    public void removeItem(TreeNode node){
        for(int i=0;i<sections.size();i++){
            sections.get(i).removeChild(node);
            notifyDataSetChanged();
        }

    }

    /**
     * Only the selected files of a FileGroup become sub-rows; every other child has none, so
     * getChildView is reached only under FileGroup rows.
     */
    @Override
    public int getSubItemCount(int section, int pos) {
        if(sections.get(section).getVisibleChildren().get(pos) instanceof FileGroup){
            return ((FileGroup)sections.get(section).getVisibleChildren().get(pos)).getSelectedFiles().size();
        }else{
            return 0;
        }
    }

    @Override
    public long getChildId(int section, int position, int subPosition) {
        return 0;
    }

}
