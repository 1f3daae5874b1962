/*
 * Fills the intruder report's rows from PhotoEntry objects, using the layout the caller passes in.
 * Each bind decodes the photo file again at a reduced size and copies the entry's icon and text
 * into the row.
 */
package com.cyterex.clean.locker.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.locker.camera.PhotoEntry;

import java.util.List;

/**
 * The intruder report's rows: the photo, the app it was taken in, the date and time, and the
 * number of wrong entries.
 */
public class AppListAdapter extends ArrayAdapter<PhotoEntry> {

    private final int layoutRes;

    public AppListAdapter(Context context, int layoutRes, List<PhotoEntry> entries) {
        super(context, layoutRes, entries);
        // ArrayAdapter keeps its resource private, so the layout is stored here for this class's
        // own inflation.
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        PhotoEntry entry = getItem(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 shrinks each side to a quarter and keeps one pixel in sixteen, so a
        // 1280×960 photo loads as 320×240.
        options.inSampleSize = 4;
        // A missing path or a file that cannot be decoded gives null. The view is then cleared, so
        // a recycled row does not show another entry's photo.
        Bitmap photo = entry.path == null ? null : BitmapFactory.decodeFile(entry.path, options);
        ((ImageView) convertView.findViewById(R.id.selfie_photo)).setImageBitmap(photo);
        ((ImageView) convertView.findViewById(R.id.selfie_app_icon)).setImageDrawable(entry.icon);
        ((TextView) convertView.findViewById(R.id.selfie_app)).setText(entry.app);
        ((TextView) convertView.findViewById(R.id.selfie_date)).setText(entry.date);
        ((TextView) convertView.findViewById(R.id.selfie_time)).setText(entry.time);
        ((TextView) convertView.findViewById(R.id.selfie_wrong_count)).setText(entry.wrongCount);
        return convertView;
    }
}
