/*
 * Lists ScanOption entries for CustomListViewActivity, one row per option in the same row layout
 * the add screen uses. Required options show an extra line built from their name and a status line
 * picked from their flags; other rows hide both. Tapping a required row serialises the option to
 * JSON and hands it to CustomListAddTypesActivity, then finishes this screen. The delete button
 * asks the activity to remove that position.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ScanOption;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class CustomListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ScanOption> items;
    private CustomListViewActivity activity;

    public CustomListViewAdapter(CustomListViewActivity activity, Context context, ArrayList<ScanOption> items) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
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
    public final View getView(final int position, View convertView, ViewGroup parent) {
        CustomListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.by, null);
            viewHolder = new CustomListViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.rf);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.ri);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.rj);
            viewHolder.title = (TextView) convertView.findViewById(R.id.rh);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.rk);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.rg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomListViewHolder) convertView.getTag();
        }
        // Icon, text and visibility are all reset here on every bind, because rows are recycled
        // and would otherwise keep the previous option's state.
        viewHolder.title.setText(items.get(position).description);
        if (items.get(position).required) {
            viewHolder.icon.setImageResource(R.drawable.ir);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setImageResource(R.drawable.in);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.GONE);
        }
        // The b8 format string receives the option's name; this runs even when the line is hidden.
        viewHolder.sizeText.setText(String.format(activity.getString(R.string.b8), items.get(position).name));
        // recommended wins over locked, and with neither set the third status string is used; for
        // example recommended=true with locked=true shows gv.
        if (items.get(position).recommended) {
            viewHolder.statusText.setText(R.string.gv);
        } else if (items.get(position).locked) {
            viewHolder.statusText.setText(R.string.gw);
        } else {
            viewHolder.statusText.setText(R.string.gu);
        }
        // Attached to every row; for non-required options the required check below makes the click
        // do nothing, so no listener needs clearing.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // Guards against the list having shrunk since this row was bound.
                    if (position >= 0 && position < getCount()) {
                        if (items.get(position).required) {
                            ScanOption item = items.get(position);
                            if (item != null) {
                                // Keys map fields as follows: description to desc, name to path,
                                // required to isDir, visible to isAllFiletypes, advanced to
                                // isCustomtypes, recommended to isFilesonly, locked to
                                // isFilesAndSubs, dismissed to isFilesAndSubsAll. Any reader of
                                // the customPathDetail extra depends on these exact keys.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("desc", item.description);
                                jsonObject.put("path", item.name);
                                jsonObject.put("isDir", item.required);
                                jsonObject.put("isAllFiletypes", item.visible);
                                jsonObject.put("isCustomtypes", item.advanced);
                                jsonObject.put("isFilesonly", item.recommended);
                                jsonObject.put("isFilesAndSubs", item.locked);
                                jsonObject.put("isFilesAndSubsAll", item.dismissed);
                                // typeslist is added only for a non-null, non-empty choices
                                // collection, so an option without choices yields JSON with no
                                // typeslist key at all.
                                if (item.choices != null && item.choices.size() > 0) {
                                    JSONArray childs = new JSONArray();
                                    Iterator<?> iterator = item.choices.iterator();
                                    while (iterator.hasNext()) {
                                        childs.put(iterator.next());
                                    }
                                    jsonObject.put("typeslist", childs);
                                }
                                Intent intent = new Intent(activity, CustomListAddTypesActivity.class);
                                intent.putExtra("customPathDetail", jsonObject.toString());
                                // A second extra, fromList, whose value is the same text as its
                                // key, is sent alongside the serialised option.
                                intent.putExtra("fromList", "fromList");
                                activity.startActivity(intent);
                                activity.finish();
                            }

                        }
                    }
                } catch (Exception e) {
                    // Failures while building the JSON or starting the next screen are printed,
                    // and the click then has no further effect.
                    e.printStackTrace();
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (position >= 0 && position < getCount()) {
                        // Removal itself is done by the activity; any exception from it is
                        // swallowed with nothing printed.
                        activity.removeList(position);
                    }
                } catch (Exception e) {

                }
            }
        });
        return convertView;
    }

    /**
     * Cached row views, found once at inflation and reused through the row tag.
     */
    final class CustomListViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView sizeText;
        public TextView statusText;
        public ImageView deleteButton;
        public LinearLayout container;
    }
}
