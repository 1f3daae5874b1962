/*
 * Builds photo pages for a ViewPager from ToggleItem entries whose name is a file path. Each page
 * decodes the file scaled to the screen width, rotates it to match its EXIF orientation and shows
 * it in a PhotoView. If decoding gives no bitmap, AQuery loads the path instead, and setImageURI
 * is the last fallback when binding throws. Tapping a photo posts a PhotoTapEvent on the default
 * EventBus.
 */
package com.cyterex.clean.model.adapter;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ToggleItem;
import com.cyterex.clean.model.event.PhotoTapEvent;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.PhotoUtils;

import java.io.IOException;
import java.util.List;

public final class PhotoPagerAdapter extends PagerAdapter {
	private List<ToggleItem> photos;

	private Context context;

	public PhotoPagerAdapter(Context context,
			List<ToggleItem> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View pageView = View.inflate(this.context, R.layout.du, null);
		AQuery helper = new AQuery(pageView);
		PhotoView photoView = (PhotoView) pageView
				.findViewById(R.id.yf);
		ToggleItem toggleItem = this.photos.get(position);
		String path = toggleItem.getName();
		Bitmap bitmap = PhotoUtils.decodeScaledBitmap(path,
				DisplayUtils.getScreenWidth(this.context), 0);
		Bitmap defaultThumbnail = helper.getCachedImage(R.drawable.el);

		if (path != null) {
			if (bitmap != null) {
				// Stays 0 when EXIF can't be read, which reaches the default case and shows the
				// bitmap unrotated.
				int orientation = 0;
				try {
					ExifInterface exif = new ExifInterface(path);
					orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_UNDEFINED);

				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap rotatedBitmap = null;

				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatedBitmap = PhotoUtils.rotateBitmap(bitmap, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatedBitmap = PhotoUtils.rotateBitmap(bitmap, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatedBitmap = PhotoUtils.rotateBitmap(bitmap, 270);
					break;
				default:
					rotatedBitmap = bitmap;
					break;
				}
				try {
					helper.id(photoView).image(rotatedBitmap);
				} catch (Exception e) {
					if (path != null)
						photoView.setImageURI(Uri.parse(path));
				}

			} else {
				try {
					// Loads by path with the memory cache off, the file cache on and a target
					// width of 399. The cached R.drawable.el bitmap is the preset image.
					helper.id(photoView).image(path, false, true, 399, 0, defaultThumbnail, 0);
				} catch (Exception e) {
					if (path != null)
						photoView.setImageURI(Uri.parse(path));
				}

			}
			
		}
		// The listener is set even when path is null and the page is left without an image.
		photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public final void onPhotoTap(View view, float x,
					float y) {
				EventBus.getDefault().post(new PhotoTapEvent());
			}
		});
		// The page view itself is the key object, which isViewFromObject compares by identity and
		// destroyItem removes.
		container.addView(pageView);
		return pageView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final int getCount() {
		return this.photos.size();
	}
}
