/*
 * Binds a list of TaskInfo objects to rows that show an icon, a name and a selection marker. Rows
 * are recycled, but child views are looked up again on every bind. setLoadFromCache chooses how
 * icons are resolved. In cache mode the adapter shows what getCachedBitmap returns, or a fallback
 * drawable. In the other mode it asks AppIconLoader2.loadIcon, and a later result can arrive
 * through IconLoadCallback. Each ImageView is tagged with the item's command so a late callback
 * can tell whether the view has since been rebound.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.TaskInfo;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;

import java.util.List;

public final class JunkListAdapter2 extends BaseAdapter {

    /**
     * A raw list whose elements getView casts to TaskInfo; an element of any other type fails that
     * cast.
     */
    private List items;
    private Context context;
    /**
     * When true, getView only queries getCachedBitmap and never starts a load. The flag affects
     * only rows bound after it changes.
     */
    private boolean loadFromCache = false;

    public JunkListAdapter2(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public final void setLoadFromCache(boolean fromCache) {
        this.loadFromCache = fromCache;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated with no parent, and only when no recycled view is available.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ey, null);
        }

        // Assumes the position lies within the list.
        TaskInfo item = (TaskInfo) this.items.get(position);

        ImageView image = (ImageView) convertView.findViewById(R.id.a2j);
        TextView isSelect = (TextView) convertView.findViewById(R.id.a2k);

        TextView name = (TextView) convertView.findViewById(R.id.a2l);
        name.setText(item.name);

        Drawable fallback = context.getResources().getDrawable(R.drawable.el);

        String cmd = item.command;
        // Tagging before any load lets IconLoadCallback match its stored command against the
        // view's current tag.
        image.setTag(cmd);

        //如果是从级存卖取
        image.setBackgroundDrawable(null);
        // Both background and image are cleared first, so a recycled row never shows the previous
        // item's icon while the new one is resolved.
        image.setImageBitmap(null);
        if (loadFromCache) {
            Bitmap bitmap = AppIconLoader2.getInstance().getCachedBitmap(cmd);
            // On a cache miss the fallback is shown as a background, and no load is started in
            // this mode.
            if (bitmap == null) {
                image.setBackgroundDrawable(fallback);
            } else {
                image.setImageBitmap(bitmap);
            }
        } else {
            try {
                // The icon is 36 dp square. A new callback captures this row's ImageView and
                // command.
                Bitmap bitmap = AppIconLoader2.getInstance().loadIcon(cmd, DensityUtil.dpToPx(context, 36),
                        DensityUtil.dpToPx(context, 36), context.getPackageManager(), fallback, new IconLoadCallback(JunkListAdapter2.this, image, cmd));
                // With a null result the fallback stays as background until a matching callback
                // clears it and sets the bitmap.
                if (bitmap == null) {
                    image.setBackgroundDrawable(fallback);
                } else {
                    // On API levels below 16 a non-null result is not applied here, so the view
                    // stays empty unless the callback sets it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        image.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The marker is set in both branches, so a recycled row always reflects the current item's
        // enabled state.
        if (item.enabled) {
            isSelect.setBackgroundResource(R.drawable.i3);
        } else {
            isSelect.setBackgroundResource(R.drawable.i2);
        }
        return convertView;
    }

    /**
     * One callback is created per bind and holds the ImageView and the command that load was
     * started for.
     */
    class IconLoadCallback implements BitmapCallback {

        private String tag;

        private ImageView imageView;

        IconLoadCallback(final JunkListAdapter2 adapter, ImageView image, String cmd) {
            tag = cmd;
            imageView = image;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, String userData) {

            if (bitmap != null) {
                ImageView icon = imageView;
                if (icon != null) {
                    // only apply if the view has not been recycled for another item
                    if (String.valueOf(icon.getTag()) == tag) {
                        // The fallback background is removed first so that it and the bitmap never
                        // show together.
                        imageView.setBackgroundDrawable(null);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

}
