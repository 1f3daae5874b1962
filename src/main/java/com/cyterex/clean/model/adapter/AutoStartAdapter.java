/*
 * Feeds a pinned-header grouped list of auto-starting apps: each group is a PinyinSortedList whose
 * children are TreeNode rows wrapping AppItem data. getChild with childPosition -1 returns the
 * group itself, and getGroupView reads the group's GroupStats from it. Row and header taps go
 * through the HeaderAwareItemClickListener attached to the header list view. The per-row toggle
 * button calls the AutoStartToggleListener given to setListener. The summary methods walk the same
 * items list to collect selected rows, sum selected sizes and test whether any group still has
 * children.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.AutoStartAppActivity;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.GroupStats;
import com.cyterex.clean.model.entry.PinyinSortedList;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.HeaderAwareItemClickListener;
import com.cyterex.util.IconLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoStartAdapter extends PinnedHeaderBaseAdapter {
    private ApplicationEx app;
    private Context context;
    private List<PinyinSortedList> items;
    private AutoStartToggleListener listener;
    private IconLoader iconLoader;

    public AutoStartAdapter(Context context, List<PinyinSortedList> items) {
        this(context, items, 0);
    }

    public AutoStartAdapter(Context context, List<PinyinSortedList> items, int i) {
        this.items = items;
        this.context = context;
        // The context must be an AutoStartAppActivity, or this cast throws ClassCastException; the
        // application object is taken from that activity.
        app = (ApplicationEx) ((AutoStartAppActivity) context).getApplication();
        // Supplies icons for rank-1 rows in getChildView, looked up by the item's message string.
        iconLoader = new IconLoader(context);
    }

    @Override
    public int getCheckBoxId() {
        return R.id.qv;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Child count of the group at groupPosition; an out-of-range position throws
        // IndexOutOfBoundsException.
        return items.get(groupPosition).getChildren().size();
    }

    /**
     * Loads the icon of the APK file at path; returns null for an empty path, an unreadable
     * archive or any exception.
     */
    protected Drawable loadAppIcon(String path) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                // getPackageArchiveInfo parses an APK file that need not be installed; a null
                // result leaves the method returning null.
                PackageInfo packageInfo = this.context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // The parsed ApplicationInfo does not point at the archive, so sourceDir and
                    // publicSourceDir are set to the file; loadIcon can then read the icon
                    // resources from it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        applicationInfo.sourceDir = path;
                        applicationInfo.publicSourceDir = path;
                    }
                    return applicationInfo.loadIcon(this.context.getPackageManager());
                }
            } catch (Exception exception) {
                // A failure is only logged, and control falls through to return null.
                exception.printStackTrace();
            }
        }
        return drawable;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        // With a real childPosition, getChild returns a TreeNode from the group's children.
        TreeNode node = (TreeNode)this.getChild(groupPosition, childPosition);
        // Inflates a new row only when the list has no recycled view to reuse.
        if (convertView == null)
            convertView = ((LayoutInflater)parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.br, null);
        AppItem appItem = (AppItem)node.getData();
        // The tag keeps the group and child positions on the view, so the click handler reads them
        // from whichever row was tapped.
        convertView.setTag(new int[] { groupPosition, childPosition });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] tag = (int[])v.getTag();
                AdapterView view = getHeaderListView();
                // The list's item click listener must be a HeaderAwareItemClickListener; any other
                // listener type makes this cast throw.
                HeaderAwareItemClickListener itemClickListener = (HeaderAwareItemClickListener)view.getOnItemClickListener();

                // The child click is forwarded with a null view and an id of 0.
                if (itemClickListener != null)
                    itemClickListener.onChildClick(view, null, tag[0], tag[1], 0L);
            }
        });
        ImageView imageView = (ImageView)convertView.findViewById(R.id.ql);
        if (appItem != null) {
            // Rank-1 items take their icon from iconLoader, keyed by message. Other ranks load it
            // from the APK at getPath(); if that returns null, the previous image stays.
            if (appItem.rank == 1) {

                imageView.setImageDrawable(this.iconLoader.getAppIcon(appItem.message));
            } else {
                Drawable drawable = loadAppIcon(appItem.getPath());
                if (drawable != null)
                    imageView.setImageDrawable(drawable);
            }
        } else {
            // A null item gets the platform's default app icon.
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }



        ((TextView) convertView.findViewById(R.id.l7)).setText(appItem.getVersion());
        TextView textView = (TextView) convertView.findViewById(R.id.qm);
        // Builds the rank-1 subtitle, but only when attributes is non-null. If tags contains the
        // boot-completed action, the text becomes "<du>, <bt>"; otherwise it is just <bt>. With
        // null attributes, the subtitle is empty.
        if (appItem.rank == 1) {
            String text = "";
            if (appItem.attributes != null) {
                if (appItem.tags.contains("android.intent.action.BOOT_COMPLETED"))
                    text = context.getString(R.string.du);
                if (TextUtils.isEmpty(text)) {
                    text = context.getString(R.string.bt);
                } else {
                    text += ", " + context.getString(R.string.bt);
                }
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
            textView.setText(text);
        }

        if (appItem.rank==1) {
            // The "auto_start_profession" preference (default true) decides whether the r2 toggle
            // button is shown at all.
            if(!ApplicationEx.getPrefs().getBoolean("auto_start_profession", true)){
                convertView.findViewById(R.id.r2).setVisibility(View.GONE);
            }else{
                TextView textView2 = (TextView)convertView.findViewById(R.id.r2);
                textView2.setVisibility(View.VISIBLE);
                // Important apps get background m0 and the rest get lz, so the button reflects the
                // item's state on every bind.
                if (appItem.important) {
                    textView2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.m0));
                } else {
                    textView2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lz));
                }
                textView2.setTag(Integer.valueOf(childPosition));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Reads the listener at tap time, so setListener must have been called
                       // before any toggle is tapped. The node captured from this bind is the one
                       // passed on.
                       listener.onItemToggled(node);
                    }
                });
            }
        }

        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // childPosition -1 makes getChild return the group list, whose data is this group's
        // GroupStats.
        GroupStats groupStats = (GroupStats) ((PinyinSortedList)getChild(groupPosition, -1)).getData();
        if (convertView == null)
            convertView = ((LayoutInflater)parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs, null);
        // Stores the group position on the header view for the click handler below.
        convertView.setTag(Integer.valueOf(groupPosition));
        // A subCount of 2 gives the header a different form: r3 is shown, the title is the fixed
        // string cz, and a tap opens a new AutoStartAppActivity with autostart_type 1. Any other
        // value hides r3, shows secondIndex as the title, and forwards taps as group clicks.
        if (groupStats.subCount != 2) {
            convertView.findViewById(R.id.r3).setVisibility(View.GONE);
            convertView.findViewById(R.id.qr).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.qu).setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdapterView view = AutoStartAdapter.this.getHeaderListView();
                    HeaderAwareItemClickListener itemClickListener = (HeaderAwareItemClickListener)view.getOnItemClickListener();

                    if (itemClickListener != null)
                        itemClickListener.onGroupClick(view, null, ((Integer)v.getTag()).intValue(), 0L);
                }
            });
            ((ImageView)convertView.findViewById(R.id.qr)).setImageResource(groupStats.firstIndex);
            ((TextView)convertView.findViewById(R.id.qs)).setText(groupStats.secondIndex);
            ((TextView)convertView.findViewById(R.id.qu)).setText(String.valueOf(groupStats.fileCount));
        } else {
            convertView.findViewById(R.id.qr).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.qu).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.r3).setVisibility(View.VISIBLE);
            ((ImageView)convertView.findViewById(R.id.qr)).setImageResource(groupStats.firstIndex);
            ((TextView)convertView.findViewById(R.id.qs)).setText(context.getResources().getString(R.string.cz));
            ((TextView)convertView.findViewById(R.id.qu)).setText(String.valueOf(groupStats.fileCount));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AutoStartAdapter.this.context, AutoStartAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("autostart_type", 1);
                    AutoStartAdapter.this.context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // -1 is the sentinel for the group itself; any other value indexes that group's children.
        return  childPosition == -1 ? items.get(groupPosition) : items.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children report the same id, 0.
        return 0L;
    }

    @Override
    public OnGroupClickListener getSelectionHandler() {
        // Returns the base adapter's headerProvider field as the handler for header check-box
        // taps.
        return headerProvider;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    public void setListener(AutoStartToggleListener autoStartToggleListener) {
        this.listener = autoStartToggleListener;
    }

    /**
     * Returns the group list itself, not a count or a copy, so callers' changes affect this
     * adapter.
     */
    public List<PinyinSortedList> getCachedGroupCount() {
        return items;
    }

    /**
     * Visits the groups in order and each group's children in order, keeping the nodes whose
     * isSelected() is true; it returns an empty list when none are selected.
     */
    public List<TreeNode> getEnabledChildren() {
        ArrayList arrayList = new ArrayList();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Iterator iter= ((PinyinSortedList)iterator.next()).getChildren().iterator();
            while (iter.hasNext()) {
                TreeNode node = (TreeNode)iter.next();
                if (node.isSelected())
                    arrayList.add(node);
            }
        }
        return arrayList;
    }

    /**
     * Adds up each group's totalSelectedSize(); an empty items list gives 0.
     */
    public long getTotalSize() {
        long total = 0L;
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
            total += ((PinyinSortedList)iterator.next()).totalSelectedSize();
        return total;
    }

    /**
     * Stops at the first group with any children. It returns true only when every group is empty,
     * including when there are no groups.
     */
    public boolean allDisabled() {
        Iterator iterator = items.iterator();
        boolean flag = true;
        while (iterator.hasNext()) {
            PinyinSortedList pinyinSortedList = (PinyinSortedList) iterator.next();
            if (pinyinSortedList.children.size() > 0) {
                flag = false;
                break;
            }
        }
        return flag;
    }
}
