/*
 * Binds ScanOption rows for CustomListAddActivity, showing each option's description with an icon
 * chosen by its required flag, in a shared row layout whose two extra text views are hidden. Views
 * are cached in a holder stored in the row tag. Clicks call back into the activity: for a required
 * option the title adds its name as a path view and the action button opens
 * CustomListAddTypesActivity; for any other option the action button opens a ConfirmTextDialog
 * wired to the activity's folderListener.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ScanOption;
import com.cyterex.clean.view.dialog.ConfirmTextDialog;

import java.util.ArrayList;

final class CustomListAddAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ScanOption> items;
    private CustomListAddActivity activity;

    public CustomListAddAdapter(CustomListAddActivity activity,
                                Context context, ArrayList<ScanOption> items) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Swaps only the reference and does not notify the list, so the caller must call
     * notifyDataSetChanged for rows to redraw; listeners already bound read the new list when they
     * fire.
     */
    public final void setItems(ArrayList<ScanOption> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {
        CustomListAddViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.by, null);
            viewHolder = new CustomListAddViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.rf);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.rh);
            viewHolder.actionButton = (ImageView) convertView
                    .findViewById(R.id.rk);
            convertView.findViewById(R.id.ri).setVisibility(
                    View.GONE);
            convertView.findViewById(R.id.rj).setVisibility(
                    View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomListAddViewHolder) convertView.getTag();
        }
        // Everything below runs on each bind, since a recycled row still carries the previous
        // option's text, images and listeners.
        viewHolder.title
                .setText(items.get(position).description);
        viewHolder.actionButton.setImageResource(R.drawable.hs);


        if (items.get(position).required) {
            viewHolder.icon.setImageResource(R.drawable.ir);
            viewHolder.title.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // The position was captured at bind time; if setItems has since shortened the
                    // list, the click is ignored instead of throwing.
                    if (position >= 0 && position < getCount()) {
                        activity.addPathView(items
                                .get(position).name);
                    }
                }
            });
        } else {
            viewHolder.icon.setImageResource(R.drawable.in);
            // Clearing the listener matters: a recycled row may still hold the title listener from
            // a required option.
            viewHolder.title.setOnClickListener(null);
        }
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (position >= 0 && position < getCount()) {
                    if (items.get(position).required) {
                        // The option's name goes to the next screen as the customPath extra, and
                        // this screen is finished after starting it.
                        Intent intent = new Intent(activity,
                                CustomListAddTypesActivity.class);
                        intent.putExtra("customPath",
                                items.get(position).name);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // A null or empty name opens no dialog.
                        if (!TextUtils.isEmpty(items
                                .get(position).name)) {
                            ConfirmTextDialog dialog = new ConfirmTextDialog(
                                    activity, items.get(position)
                                    .name);
                            dialog.setPlural(false);
                            dialog.setListener(activity.folderListener);
                            // The dialog is shown only while the activity is not finishing; a
                            // failure during show is printed and otherwise ignored.
                            if (!activity.isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row, stored with setTag and fetched with getTag
     * on reuse.
     */
    final class CustomListAddViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView actionButton;
    }
}
