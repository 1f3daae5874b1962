/*
 * Backs TaskActivity's list of AppItem rows: it draws each row and changes selection or removes
 * entries in the list it was given. Selecting posts a LabelItem with the item's message and
 * deselecting posts a TextBox. A removal posts an ItemGroup with the item's score, unless the item
 * is cleanable, in which case the activity clears the clipboard instead. After each change the
 * adapter calls back into the activity to re-sort, recount or refresh its button.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.event.ItemGroup;
import com.cyterex.clean.model.event.LabelItem;
import com.cyterex.clean.model.event.TextBox;
import com.cyterex.util.FileSizeFormatter;

import java.util.Iterator;
import java.util.List;

class TaskListAdapter extends BaseAdapter {
    private TaskActivity activity;
    private Context context;
    /**
     * Holds the caller's list by reference, so removals here change that same list.
     */
    private List<AppItem> items = null;

    public TaskListAdapter(TaskActivity dialog, Context context, List<AppItem> items) {
        this.activity = dialog;
        this.context = context;
        this.items = items;
    }

    /**
     * Compares the second colon-separated field of key with each message and removes only the
     * first match. It posts that match's score and returns the item, or null when nothing matches.
     * A key with no colon throws ArrayIndexOutOfBoundsException. For example, "x:com.foo" removes
     * the item whose message is "com.foo".
     */
    public AppItem removeByKey(String key) {
        String parts[] = key.split(":");
        Iterator<AppItem> iter = items.iterator();
        AppItem removedItem = null;
        while (iter.hasNext()) {
            AppItem item = iter.next();
            if (item.getMessage().equals(parts[1])) {
                removedItem = item;
                // Removing through the iterator keeps the loop from throwing
                // ConcurrentModificationException.
                iter.remove();
                EventBus.getDefault().post(new ItemGroup(item.getScore(), 0));
                break;
            }
        }
        return removedItem;
    }

    /**
     * Flips selection, posting TextBox when the item becomes unselected and LabelItem when it
     * becomes selected, then calls the activity's sortSelectedFirst.
     */
    public void toggleSelected(int position) {
        AppItem item = itemAt(position);
        if (item.selected) {
            EventBus.getDefault().post(new TextBox(item.getMessage()));
            item.setSelected(false);
        } else {
            EventBus.getDefault().post(new LabelItem(item.getMessage()));
            item.setSelected(true);
        }
        activity.sortSelectedFirst();
    }

    /**
     * No notifyDataSetChanged call is made here; the row stays on screen until something else
     * refreshes the view.
     */
    public void removeItem(AppItem item) {
        if (item.cleanable)
            activity.clearClipboard();
        else
            EventBus.getDefault().post(new ItemGroup(item.getScore(), 0));
        items.remove(item);
    }

    /**
     * Returns null only when no list was given; an out-of-range position throws from List.get.
     */
    public AppItem itemAt(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Removes the item only when it is selected; an unselected item opens the activity's detail
     * view for that position instead. An exception from itemAt, such as a bad position, is printed
     * and leaves item null, so nothing happens.
     */
    public void removeItemAt(int position) {
        AppItem item = null;
        try {
            item = itemAt(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item != null) {
            if (item.selected) {
                if (item.cleanable)
                    activity.clearClipboard();
                else
                    EventBus.getDefault().post(new ItemGroup(item.getScore(), 0));
                // Removes by index, so position must still point at the item fetched above.
                items.remove(position);
            } else {
                activity.showItemDetail(position, activity.getResources().getString(R.string.e6));
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fy, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.y6);
            holder.selectorView = (TextView) convertView.findViewById(R.id.a4b);
            holder.nameView = (TextView) convertView.findViewById(R.id.y9);
            holder.sizeView = (TextView) convertView.findViewById(R.id.a4c);
            holder.rowBackground = convertView.findViewById(R.id.yb);
            holder.clickArea = convertView.findViewById(R.id.gk);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        AppItem item = itemAt(position);
        // Resetting the background on every bind stops a recycled row from keeping an earlier
        // colour.
        int defaultBg = context.getResources().getColor(R.color.n);
        holder.rowBackground.setBackgroundColor(defaultBg);
        // The item rides on the view's tag, so a click acts on whatever item is bound now, not on
        // the item bound when the listener was made.
        holder.clickArea.setTag(item);
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppItem item = (AppItem) v.getTag();
                item.selected = !item.selected;
                if (item.selected)
                    EventBus.getDefault().post(new LabelItem(item.getMessage()));
                else
                    EventBus.getDefault().post(new TextBox(item.getMessage()));
                // Unlike toggleSelected, this path does not re-sort: it redraws, then has the
                // activity recompute the selected total and refresh its button.
                notifyDataSetChanged();
                activity.sumSelectedSize();
                activity.updateBoostButton();
            }
        });
        holder.selectorView.setBackgroundResource(item.selected ? R.drawable.i3 : R.drawable.mf);
        if (item.selected) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.et));
            holder.sizeView.setTextColor(context.getResources().getColor(R.color.et));
        } else {
            // For unselected rows, getStatus() is used directly as the text colour value.
            holder.nameView.setTextColor(item.getStatus());
            holder.sizeView.setTextColor(item.getStatus());
        }
        if (item.cleanable) {
            holder.nameView.setText(R.string.fa);
            // Cleanable rows show the formatted length of the item's hint string as their size.
            holder.sizeView.setText(FileSizeFormatter.formatSizeOrZero(item.hint.length()));
        } else {
            holder.nameView.setText(item.getVersion());
            holder.sizeView.setText(item.getName());
        }
        if (item.cleanable)
            holder.iconView.setImageResource(R.drawable.i_);
        else
            holder.iconView.setImageDrawable(activity.getAppIcon(item.message));
        return convertView;
    }

    class ViewHolder {
        ImageView iconView;
        TextView selectorView, nameView, sizeView;
        View rowBackground, clickArea;
    }

}
