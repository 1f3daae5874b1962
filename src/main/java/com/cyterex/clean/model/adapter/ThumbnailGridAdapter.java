/*
 * Fills a grid with FileRecycle thumbnails for one group, each cell showing a check mark that
 * follows the item's recycled flag. A tap flips that flag, repaints the mark and reports the new
 * state, with the group index, to the GridEventListener given at construction. Images come from
 * the item's cached bitmap, turned according to its orientation value, or else are loaded from the
 * file at its path.
 */
package com.cyterex.clean.model.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.FileRecycle;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.PhotoUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ThumbnailGridAdapter extends BaseAdapter{
    private Context context;
    private List<FileRecycle> items;
    private GridEventListener listener;
    /**
     * Index of the owning group in the outer list, passed back on every toggle so the listener can
     * find its row.
     */
    private int groupIndex = 0;
    public ThumbnailGridAdapter(Context context, List<FileRecycle> items, int groupIndex, GridEventListener callback) {
        this.context = context;
        this.items = items;
        this.groupIndex = groupIndex;
        this.listener = callback;
    }
    public FileRecycle getFileItem(int position) {
        return this.items.get(position);
    }
    @Override
    public int getCount() {
        return this.items.size();
    }
    @Override
    public Object getItem(int position) {
        return this.getFileItem(position);
    }
    @Override
    public long getItemId(int position) {
        return 0L;
    }
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fk, null);
        // The cell is tagged with its current position on each bind, so the listener reads the
        // item now shown, not the one a recycled view held.
        convertView.setTag(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                FileRecycle file = (FileRecycle) getFileItem(pos);
                if (file.isRecycled()) {
                    file.setRecycled(false);
                    v.findViewById(R.id.gl).setBackgroundResource(R.drawable.mf);
                    // Unchecking reports false and checking reports true, so the group flag
                    // follows the latest tap rather than the state of all items.
                    listener.onItemToggled(groupIndex, false);
                }else {
                    file.setRecycled(true);
                    v.findViewById(R.id.gl).setBackgroundResource(R.drawable.i3);
                    Iterator<FileRecycle> itr = items.iterator();
                    while (itr.hasNext()) {
                        FileRecycle unit = itr.next();
                        if (unit.isRecycled())
                            continue;
                        break;
                    }
                    listener.onItemToggled(groupIndex, true);
                }
            }
        });
        FileRecycle file = (FileRecycle) getFileItem(position);
        TextView checked = (TextView) convertView.findViewById(R.id.gl);
        if (file.isRecycled()) {
            checked.setBackgroundResource(R.drawable.i3);
        }else {
            checked.setBackgroundResource(R.drawable.mf);
        }

		AQuery loader=new AQuery(convertView);
		File originalFile = new File(file.getPath());
		Bitmap entity = file.getThumbnail();
		// Without a cached bitmap, the file itself is loaded, downsampled to a target width of 72
		// dp converted to pixels.
		if(entity != null){
			// getCount holds the orientation value here: 3, 6 and 8 turn the bitmap by 180, 90 and
			// 270 degrees, and any other value leaves it as it is.
			int orientation = file.getCount();
			switch (orientation) {
				case 3:
					entity = PhotoUtils.rotateBitmap(entity, 180F);
					break;
				case 6:
					entity = PhotoUtils.rotateBitmap(entity, 90F);
					break;
				case 8:
					entity = PhotoUtils.rotateBitmap(entity, 270F);
					break;
			}
			((AQuery) loader.id(R.id.a3s)).image(entity);
		}
		else{
			((AQuery) loader.id(R.id.a3s)).image(originalFile, DensityUtil.dpToPx(context, 72));
		}
        return convertView;
    }
}
