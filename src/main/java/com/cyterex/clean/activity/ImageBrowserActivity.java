/*
 * Shows a grid of images passed in through the intent and lets the user check them, check all, and
 * delete the checked ones after confirmation. A footer shows the checked count and the checked
 * items' total getDuration() value formatted as a size. The delete control's background changes
 * when every image is checked. A ToggleRecord with enabled set clears all checks and closes the
 * screen.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.ImageAdapter;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.event.ToggleRecord;
import com.cyterex.clean.model.event.RefreshAlbumEvent;
import com.cyterex.clean.view.dialog.CleanConfirmDialog2;
import com.cyterex.clean.view.dialog.CleanConfirmListener;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.FileUtils;
import com.cyterex.util.DrawableLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity {

	private ImageAdapter imageAdapter = null;
	private String albumName;
	private GridView imageGrid = null;
	private TextView countText;
	private List<ImageItem> images;
	/**
	 * Checked images captured when the delete control is pressed. The confirm listener deletes
	 * this list.
	 */
	private List selectedImages;
	private SharedPreferences prefs;

	/**
	 * Shared with the delete thread, which locks on it around each MediaStore delete.
	 */
	ContentResolver resolver = null;
	/**
	 * Set from the confirm dialog. When true, each existing file is passed to
	 * FileUtils.moveToRecycle before it is deleted.
	 */
	boolean scanOnDelete = false;

	private int countSelected() {
		int selected = 0;
		for (ImageItem item : images) {
			if (item.isChecked()) {
				selected++;
			}
		}
		return selected;
	}

	/**
	 * Sums getDuration() of the checked items into a long, and updateSelectionView formats the
	 * result as a size.
	 */
	private long getSelectedSize() {
		long size = 0;
		for (ImageItem item : images) {
			if (item.isChecked()) {
				size += item.getDuration();
			}
		}
		return size;
	}

	/**
	 * Returns a new list of checked items in grid order. The list is empty, not null, when nothing
	 * is checked.
	 */
	static List getSelectedImages(ImageBrowserActivity activity) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (ImageItem item : activity.images) {
			if (item.isChecked()) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Items leave the in-memory list on the calling thread right away. Files and media rows are
	 * removed afterwards on a background thread, and RefreshAlbumEvent is posted only after every
	 * item is processed.
	 */
	static void deleteImages(ImageBrowserActivity activity,
			final List<ImageItem> selected) {
		final ImageBrowserActivity activity2 = activity;
		if (selected.size() > 0) {
			for (ImageItem item : selected) {
				activity.images.remove(item);
			}
		}

		new Thread() {
			@Override
			public final void run() {
				for (ImageItem item : (List<ImageItem>) selected) {
					File file = new File(item.getPath());
					if (file.exists()) {
						if (activity2.scanOnDelete) {
							FileUtils.moveToRecycle(activity2,
									file.getPath());
						}
						// The MediaStore row, keyed by getRank() as its _id, is deleted only when
						// the file deletion succeeds. A file that is already missing still has its
						// row removed.
						if (file.delete()) {
							synchronized (activity2.resolver) {
								activity2.resolver
										.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"_id = " + item.getRank(), null);
							}
						}
					} else {
						synchronized (activity2.resolver) {
							activity2.resolver
									.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"_id = " + item.getRank(), null);
						}
					}
				}
				EventBus.getDefault()
						.post(new RefreshAlbumEvent());
			}
		}.start();
		// Runs on the calling thread right after the thread starts. An emptied grid closes the
		// activity; otherwise the grid and footer are redrawn.
		if (activity.images.size() == 0) {
			activity.finish();
		} else {
			activity.imageAdapter.notifyDataSetChanged();
			activity.updateSelectionView();
		}
	}

	/**
	 * Shows the confirm dialog unless the activity is finishing, ignoring any failure to show it,
	 * and then attaches the listener. The listener deletes the activity's selectedImages rather
	 * than the list the dialog passes back.
	 */
	static void showSelectDialog(ImageBrowserActivity activity) {
		final ImageBrowserActivity activity2 = activity;
		CleanConfirmDialog2 dialog = new CleanConfirmDialog2(activity2,
				activity2.selectedImages);
		try {
			if (!activity2.isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
		}
		CleanConfirmListener listener = new CleanConfirmListener() {
			final ImageBrowserActivity activity2 = activity;

			@Override
			public final void onConfirm(List selected, boolean scanOnDelete) {
				activity2.scanOnDelete = scanOnDelete;
				ImageBrowserActivity
						.deleteImages(activity2, activity2.selectedImages);
			}

		};
		dialog.setListener(listener);
	}

	private void updateSelectionView() {
		int selected = countSelected();
		TextView summaryText = (TextView) this.findViewById(R.id.jp);
		String selectedAlbums = selected + " "
				+ this.getResources().getString(R.string.jx);
		summaryText.setText(selectedAlbums);

		TextView sizeText = (TextView) this.findViewById(R.id.jq);
		sizeText.setText(FileSizeFormatter.formatSizeOrZero(this
				.getSelectedSize()));

		TextView deleteButton = (TextView) this.findViewById(R.id.js);
		// Background i3 marks the state where every image is checked. mf is used when some images
		// are unchecked or the list is empty; for example, 2 of 5 checked gives mf.
		if (selected != images.size() || selected == 0) {
			deleteButton.setBackgroundResource(R.drawable.mf);
		} else {
			deleteButton.setBackgroundResource(R.drawable.i3);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ao);
		resolver = this.getContentResolver();
		prefs = ApplicationEx.getPrefs((Context) this);
		EventBus.getDefault().register(this);

		countText = (TextView) super.findViewById(R.id.cn);
		imageGrid = (GridView) super.findViewById(R.id.in);
		albumName = this.getResources().getString(
				R.string.jn);

		Intent intent = getIntent();
		if (intent != null) {
			// Copies "intent_dialogStatus" into the "dialogStatus" preference, defaulting to true.
			prefs.edit()
					.putBoolean("dialogStatus",
							intent.getBooleanExtra("intent_dialogStatus", true))
					.apply();
		}
		if (intent != null) {
			albumName = intent.getStringExtra("ablumName");
			// With no "image_data" extra the grid starts empty. An empty list closes the screen
			// before any adapter or listener is set up.
			List imageData = (List) intent.getSerializableExtra("image_data");
			if (imageData == null) {
				images = new ArrayList<ImageItem>();
			} else {
				if (imageData.size() == 0) {
					super.finish();
					return;
				} else {
					images = imageData;
					countText.setText(albumName);
				}
			}
			imageAdapter = new ImageAdapter(this, images, albumName);
		} else {
			imageAdapter = new ImageAdapter(this, images, albumName);
		}

		imageGrid.setAdapter(imageAdapter);

		this.findViewById(R.id.jr).setOnClickListener(
				new View.OnClickListener() {
					final ImageBrowserActivity activity = ImageBrowserActivity.this;

					@Override
					public final void onClick(View view) {
						// Toggles between all checked and none: if every image is checked, all are
						// cleared; otherwise all are checked.
						if (activity.countSelected() == activity.images.size()) {
							for (ImageItem item : activity.images) {
								item.setChecked(false);
							}
						} else {
							for (ImageItem item : activity.images) {
								item.setChecked(true);
							}
						}
						activity.imageAdapter.notifyDataSetChanged();
						activity.updateSelectionView();
					}
				});

		this.findViewById(R.id.js).setOnClickListener(
				new View.OnClickListener() {
					final ImageBrowserActivity activity = ImageBrowserActivity.this;

					@Override
					public final void onClick(View view) {
						activity.selectedImages = ImageBrowserActivity
								.getSelectedImages(activity);
						// With nothing checked, a toast is shown instead of the dialog.
						if (activity.selectedImages == null
								|| activity.selectedImages.size() == 0) {
							Toast.makeText(activity,
									R.string.qm, Toast.LENGTH_LONG)
									.show();
						} else {
							ImageBrowserActivity.showSelectDialog(activity);
						}
					}
				});
		updateSelectionView();

		new AQuery(this)
				.id(R.id.d0)
				.image(DrawableLoader.load(this, R.xml.o)
						.tint(0xFFFFFFFF))
				.clicked(new View.OnClickListener() {
					final ImageBrowserActivity activity = ImageBrowserActivity.this;

					@Override
					public final void onClick(View view) {
						// The back control clears all checks before closing.
						for (ImageItem item : activity.images) {
							item.setChecked(false);
						}
						activity.finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Refreshes the footer. An enabled event also clears every check and finishes the activity.
	 */
	public void onEventMainThread(ToggleRecord event) {
		if (event != null) {
			updateSelectionView();
			if (event.enabled) {
				for (ImageItem item : images) {
					item.setChecked(false);
				}
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}
}
