/*
 * Renders result cards from ItemDetails, where getVersionCode() picks both the layout and how the
 * icon, title, subtitle and background are filled. Type 9 cards show up to three photo thumbnails
 * whose paths are read from shared preferences. Views are bound through the AQuery in the
 * viewHelper field. getView replaces it for each row and loadThumbnail then uses it, so
 * loadThumbnail must only run after getView has set it for the current row.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ItemDetails;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.IconLoader;
import com.cyterex.util.PhotoUtils;

import java.util.List;

public final class ResultCardAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private IconLoader helper;
    private AQuery viewHelper;

    public ResultCardAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.helper = new IconLoader(context);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused. Every call inflates a new row, so no state from another item
        // can carry over.
        final ItemDetails item = (ItemDetails) this.items.get(position);
		View ret = null;
		// Type 9 gets its own layout with the three thumbnail slots; every other type shares the
		// other card layout.
		if (item.getVersionCode() == 9) {
			ret = LayoutInflater.from(context).inflate(R.layout.fm, null);
		} else
			ret = LayoutInflater.from(context).inflate(R.layout.e3, null);
        viewHelper = new AQuery(ret);
        if (item != null) {
            // Types 1 and 8 set their own title and subtitle and skip the shared label and
            // subtitle code below.
            if (item.getVersionCode() == 1) {
                viewHelper.id(R.id.z_).image(DensityUtil.getAppIcon(context, item.getPackageName()));
                viewHelper.id(R.id.zb).text(item.getLabel());
                viewHelper.id(R.id.zc).text(item.getFilePath());
                viewHelper.id(R.id.z9).visibility(View.GONE);
				viewHelper.id(R.id.z8).background(R.color.ew);
            } else if (item.getVersionCode() == 8) {
				viewHelper.id(R.id.zb).text(item.getLabel());
				viewHelper.id(R.id.z_).visibility(View.GONE);
				// Type 8 swaps the icon slots: R.id.z_ is hidden and R.id.z9 shows the image from
				// getUserId().
				viewHelper.id(R.id.z9).image(item.getUserId()).visibility(View.VISIBLE);
                viewHelper.id(R.id.zc).text(Html.fromHtml(item.getFilePath()));
				viewHelper.id(R.id.z8).background(R.drawable.ak);
            } else {
                if (item.getVersionCode() == 7) {
                    viewHelper.id(R.id.z9).visibility(View.GONE);
                    Drawable app = item.getIcon();
                    viewHelper.id(R.id.z_).image(app == null ? context.getResources().getDrawable(android.R.drawable.sym_def_app_icon) : app).visibility(View.VISIBLE);
                } else if (item.getVersionCode() == 6) {
                    try {
                        List<String> permissions = item.getPermissions();
                        // The first entry of getPermissions() is handed to IconLoader.getAppIcon.
                        // With an empty list, or when an exception is dropped, R.id.z_ keeps what
                        // the layout gives it.
                        if (permissions != null && permissions.size() > 0) {
                            viewHelper.id(R.id.z_).image(this.helper.getAppIcon(permissions.get(0)));
                        }
                    } catch (Exception e) {
                    }
                } else if (item.getVersionCode() == 4) {
                    viewHelper.id(R.id.z_).image(item.getIcon()).visibility(View.VISIBLE);
                    viewHelper.id(R.id.z9).visibility(View.GONE);
					viewHelper.id(R.id.z8).background(R.color.ew);
                } else if (item.getVersionCode() == 9) {

					// The keys ending in 0, 1 and 2 fill R.id.a3x, R.id.a3y and R.id.a3z in that
					// order. A missing or empty path leaves its slot untouched.
					final String img1 = ApplicationEx.getPrefs(this.context).getString("image_path_result_card0", null);
					final String img2 = ApplicationEx.getPrefs(this.context).getString("image_path_result_card1", null);
					final String img3 = ApplicationEx.getPrefs(this.context).getString("image_path_result_card2", null);

					if (!TextUtils.isEmpty(img1) && img1 != "") {
						loadThumbnail(img1, R.id.a3x);
					}
					if (!TextUtils.isEmpty(img2) && img2 != "") {
						loadThumbnail(img2, R.id.a3y);
					}
					if (!TextUtils.isEmpty(img3) && img3 != "") {
						loadThumbnail(img3, R.id.a3z);
					}

				} else {
                    viewHelper.id(R.id.z_).image(item.getUserId()).visibility(View.VISIBLE);
                    viewHelper.id(R.id.z9).visibility(View.GONE);
					viewHelper.id(R.id.z8).background(R.color.ew);
                }

                // An empty label keeps the layout's own title text.
                if (!TextUtils.isEmpty(item.getLabel()) && item.getLabel() != "") {
                    viewHelper.id(R.id.zb).text(item.getLabel());
                }
                // When getProcessName() is set, getFilePath() serves as a format string. For
                // example, "Freed %s" with "12 MB" gives "Freed 12 MB", which is then parsed as
                // HTML.
                if (item.getProcessName() != null) {
                    viewHelper.id(R.id.zc).text(Html.fromHtml(String.format(item.getFilePath(), item.getProcessName())));
                } else {
                    viewHelper.id(R.id.zc).text(Html.fromHtml(item.getFilePath()));
                }
            }
        }
		
        return ret;
    }

	/**
	 * Decodes the photo at width 112, turns it upright from its EXIF orientation and shows it. If
	 * decoding returns null, AQuery loads the path with file caching at a width of 48dp in pixels
	 * instead.
	 */
	private void loadThumbnail(String imgPath, int imageViewId) {
		Bitmap thumbnailBitmap = PhotoUtils.decodeScaledBitmap(imgPath, 112, 0);

		if (thumbnailBitmap != null) {
			// Check the orientation of the photo
			int orientation = PhotoUtils.getExifOrientation(imgPath);
			Bitmap rotatedBitmap = null;

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatedBitmap = PhotoUtils.rotateBitmap(thumbnailBitmap, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatedBitmap = PhotoUtils.rotateBitmap(thumbnailBitmap, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatedBitmap = PhotoUtils.rotateBitmap(thumbnailBitmap, 270);
					break;
				default:
					rotatedBitmap = thumbnailBitmap;
					break;
			}

			viewHelper.id(imageViewId).image(rotatedBitmap);
		} else {
			viewHelper.id(imageViewId).image(imgPath, false, true, DensityUtil.dpToPx(this.context, 48), 0, null, 0);
		}
	}
	

}
