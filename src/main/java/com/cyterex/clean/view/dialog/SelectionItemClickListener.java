/*
 * Click handler for an AppFilterDialog's list. Each tap on a row flips that TaskInfo's enabled
 * flag and keeps the dialog's selectedItems in step, removing the entry when it becomes disabled
 * and adding it when it becomes enabled. It also switches the row's check background between i2
 * and i3.
 */
package com.cyterex.clean.view.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.TaskInfo;

public final class SelectionItemClickListener implements AdapterView.OnItemClickListener {

    final AppFilterDialog adapter;
    public SelectionItemClickListener(AppFilterDialog adapter) {
        this.adapter=adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag decides whether the entry is removed from or added to selectedItems, so the
        // flag and the membership must agree before the first tap.
        if (((TaskInfo) adapter.items.get(position)).enabled) {
            ((TaskInfo) adapter.items.get(position)).enabled = false;
            adapter.selectedItems.remove(adapter.items.get(position));
            view.findViewById(R.id.a2k).setBackgroundResource(R.drawable.i2);
        } else {
            ((TaskInfo) adapter.items.get(position)).enabled = true;
            adapter.selectedItems.add(adapter.items.get(position));
            view.findViewById(R.id.a2k).setBackgroundResource(R.drawable.i3);
        }
    }
}
