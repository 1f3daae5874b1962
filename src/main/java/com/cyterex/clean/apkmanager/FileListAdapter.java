/*
 * Binds a list of AppItem entries to rows showing an icon, version text, a formatted date and the
 * data size, with a checkbox per row. Checkbox clicks write the selection straight into the
 * AppItem, then tell the SelectionListener whether every item is now checked. Row clicks are
 * forwarded to the ListView's own item click listener. The helper methods read the same items list
 * to return the checked items, their total size, or whether all are checked.
 */
package com.cyterex.clean.apkmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {
    private Context context;

    private List<AppItem> items;
    private int checkedCount = 0;
    private ListView listView;
    private SelectionListener listener;

    public FileListAdapter(Context context, List<AppItem> items, ListView listView, SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.listener = listener;
    }

    public final AppItem getItemAt(int position) {
        if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    public final List<AppItem> getItems() {
        return items;
    }

    /**
     * Only changes the items. Visible rows show the new state after their next bind, such as after
     * notifyDataSetChanged.
     */
    public final void setAllChecked(boolean all) {
        for (AppItem i : items) {
            i.setSelected(all);
        }
    }

    public final List<AppItem> getCheckedItems() {
        List<AppItem> checkedItems = new ArrayList<AppItem>();
        for (AppItem i : items) {
            if (i.isSelected()) {
                checkedItems.add(i);
            }
        }
        return checkedItems;
    }

    /**
     * Sums getDataSize over the selected items; for example, selected sizes of 1,000 and 2,500
     * give 3,500.
     */
    public final long getCheckedSize() {
        long totalSize = 0;
        for (AppItem i : items) {
            if (i.isSelected()) {
                totalSize += i.getDataSize();
            }
        }
        return totalSize;
    }

    /**
     * Returns true for an empty list, since no item fails the test.
     */
    public final boolean isAllChecked() {
        for (AppItem i : items) {
            if (!i.isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        AppItem fileItem = getItemAt(position);
        if (convertView == null) {
            rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.bn, null);
        } else {
            rowView = convertView;
        }
        // The position is written to both the row tag and the checkbox tag on every bind, because
        // recycled views keep the tags from their previous position. The click handlers read the
        // position back from these tags.
        rowView.setTag(Integer.valueOf(position));
        rowView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Requires an item click listener on listView. The view passed on is null and the
                // id is 0.
                listView.getOnItemClickListener().onItemClick(listView, null, (Integer) v.getTag(), 0);
            }
        });

        IconLoader iconLoader = new IconLoader(this.context);
        ImageView fileImage = (ImageView) rowView.findViewById(R.id.ql);
        // The icon is looked up by getMessage(). When none is found, the platform's default app
        // icon is used.
        Drawable icon = iconLoader.getAppIcon(fileItem.getMessage());
        if(icon != null){
            fileImage.setImageDrawable(icon);
        } else {
            fileImage.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) rowView.findViewById(R.id.l7)).setText(fileItem.getVersion());
        TextView tvHeapSize = (TextView) rowView.findViewById(R.id.qm);
        String cacheSize = DensityUtil.formatDate(fileItem.getCacheSize());
        // Shown on every bind so a recycled row always shows the date.
        tvHeapSize.setVisibility(View.VISIBLE);
        tvHeapSize.setText(cacheSize);
        ((TextView) rowView.findViewById(R.id.qn)).setText(FileSizeFormatter.formatSizeOrZero(fileItem.getDataSize()));
        CheckBox cb = (CheckBox) rowView.findViewById(R.id.qp);
        cb.setTag(Integer.valueOf(position));
        if (fileItem.isSelected()) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        // 设置CheckBox事件
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // The checkbox has already toggled by the time onClick runs, so isChecked is the
                // new state written into the item.
                getItemAt(((Integer) view.getTag()).intValue()).setSelected(cb.isChecked());
                // 向下传递刷新请求
                listener.onAllCheckedChanged(isAllChecked());
            }
        });
        return rowView;
    }
}
