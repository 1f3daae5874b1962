/*
 * Binds a grid of ImageItem cells for one group of images, given a group title and row position.
 * Each cell shows the item's stored thumbnail, rotated by the orientation code the item carries.
 * Without a thumbnail, AQuery loads a downsampled image from the file path. Tapping the cell
 * container flips the item's checked flag, repaints its label and posts a ToggleRecord on the
 * default EventBus. Tapping the image opens DetailSimilarImageActivity with a path/checked pair
 * for every image in the group.
 */
package com.cyterex.clean.model.adapter;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DetailSimilarImageActivity;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ToggleItem;
import com.cyterex.clean.model.event.ToggleRecord;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImageGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case getCount reports 0.
     */
    private List<ImageItem> images;
    /**
     * The group's row position in the outer list.
     */
    private int position = 0;
    private String title;

    public ImageGridAdapter(Context context, List<ImageItem> images, int position, String title) {
        this.context = context;
        this.images = images;
        this.position = position;
        this.title = title;
    }

    // 返回选定的图像
    public final ImageItem getImageAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return images.get(index);
    }

    @Override
    public final int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return getImageAt(index);
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Holder pattern: the three child views are looked up once per inflated cell and kept in
        // its tag for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dv, null);
            viewHolder.label = (TextView) convertView.findViewById(R.id.gl);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.bh);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.yg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A fresh AQuery bound to this cell is made on every bind.
        final AQuery finder = new AQuery(convertView);
        // Placeholder bitmap from resource js, used while loading or when loading is deferred.
        final Bitmap imgDefault = finder.getCachedImage(R.drawable.js);// 默认图片
        ImageItem imageItem = getImageAt(index);
        final String path = imageItem.getPath();
        // With a null path the image view is left as it is.
        if (path != null) {
            // When AQuery's shouldDelay says loading should wait, for example during a fast fling,
            // only the placeholder is shown for this bind.
            if (!finder.shouldDelay(index, convertView, parent, path)) {
                Bitmap thumb = imageItem.getThumbnail();  // 获取缩略图
                if (thumb != null) {
                    //旋转
                    switch (imageItem.getColorCount()) {
                        // The value from getColorCount is matched against EXIF orientation codes.
                        // Only the 90, 180 and 270 rotations change the bitmap; normal, undefined,
                        // flips, transpose and transverse leave it unchanged.
                        case ExifInterface.ORIENTATION_NORMAL:
                            break;

                        case ExifInterface.ORIENTATION_UNDEFINED:
                            break;

                        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            thumb = PhotoUtils.rotateBitmap(thumb, 180);
                            break;

                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            break;

                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            thumb = PhotoUtils.rotateBitmap(thumb, 90);
                            break;

                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            thumb = PhotoUtils.rotateBitmap(thumb, 270);
                            break;
                    }
                    // 设置缩略图
                    finder.id(viewHolder.imageView).image(thumb);
                } else {
                    // With no thumbnail, AQuery loads the file at path with memory and file
                    // caching on and a target width of 64 dp in pixels, showing imgDefault
                    // meanwhile.
                    finder.id(viewHolder.imageView).image(
                            path, true, true, DensityUtil.dpToPx(context, 64), 0, imgDefault, 0);

                }
            } else {
                finder.id(viewHolder.imageView).image(imgDefault);
            }
        }

        // Tagging the index lets the click handler find the item for this cell even after the view
        // is reused.
        viewHolder.container.setTag(Integer.valueOf(index));
        // 设置listener
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedIndex = ((Integer) v.getTag()).intValue();
                ImageItem item = getImageAt(clickedIndex);
                // Flips the checked flag. The label background uses i3 for checked and mg for
                // unchecked, the same mapping the bind step applies.
                if (item.isChecked()) {
                    item.setChecked(false);
                    v.findViewById(R.id.gl).setBackgroundResource(R.drawable.mg);
                } else {
                    item.setChecked(true);
                    v.findViewById(R.id.gl).setBackgroundResource(R.drawable.i3);
                }

                // ToggleRecord carries no data, so subscribers must re-read the items' checked
                // states.
                EventBus.getDefault().post(new ToggleRecord());
            }
        });
        // 预览相似图
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                File imageFile = new File(path);
                // Only a path that exists as a regular file opens the detail screen; otherwise the
                // tap does nothing.
                if (imageFile.isFile()) {
                    Intent intent = new Intent(context, DetailSimilarImageActivity.class);
                    // Snapshots every image in list order as ToggleItem(path, checked), so
                    // image_position indexes the same entry in image_data.
                    ArrayList pathList = new ArrayList();
                    Iterator iterator = images.iterator();
                    while (iterator.hasNext()) {
                        ImageItem item = (ImageItem) iterator.next();
                        pathList.add(new ToggleItem(item.getPath(), item.isChecked()));
                    }
                    intent.putExtra("image_title_time", title);
                    intent.putExtra("image_data", pathList);
                    intent.putExtra("image_position", index);
                    // Passes the "onetap_language" preference, which defaults to "DEFAULT".
                    intent.putExtra("image_language", ApplicationEx.getPrefs(context).getString("onetap_language", "DEFAULT"));
                    context.startActivity(intent);
                }
            }
        });
        // Sets the label background on every bind, so a recycled cell shows this item's state and
        // not the previous one's.
        if (imageItem.isChecked()) {
            viewHolder.label.setBackgroundResource(R.drawable.i3);
        } else {
            viewHolder.label.setBackgroundResource(R.drawable.mg);
        }
        // Set on every bind too, so a reused cell does not keep another image's badge.
        finder.id(R.id.yh).visibility(imageItem.isSelected() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Per-cell cache of the views getView looks up once.
     */
    private final class ViewHolder {
        ImageView imageView;
        TextView label;
        RelativeLayout container;

        private ViewHolder() {
        }
    }
}
