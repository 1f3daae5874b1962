/*
 * Shows photo albums in a grid, taken either from the application object or from a background scan
 * of the device's image store, plus a strip for groups of similar images that arrive by event.
 * When the intent's "photofrom" extra is nonzero, a worker thread queries MediaStore, groups
 * existing images by bucket name and deletes rows whose files are gone. It then posts the result
 * through ActivityHandler to onLoadResult on the main thread. The albums list is handed to the
 * grid adapter, and refreshAlbums prunes it in place on each resume and on RefreshAlbumEvent.
 * Other EventBus events recreate or finish the screen.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.JunkGroupAdapter;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ItemGroup;
import com.cyterex.clean.model.bean.ScanGroup;
import com.cyterex.clean.model.bean.ScanResult;
import com.cyterex.clean.model.event.FinishEvent;
import com.cyterex.clean.model.event.FlagSetter;
import com.cyterex.clean.model.event.RefreshAlbumEvent;
import com.cyterex.clean.model.event.TaskList;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryAlbumActivity extends BaseActivity {

	private AQuery viewHelper;
	/**
	 * Handed to the adapter in initGrid; refreshAlbums edits this list in place and then only
	 * notifies the adapter. It stays null until onCreate or a scan result fills it.
	 */
	private List<ItemGroup> albums = null;

	private JunkGroupAdapter albumAdapter = null;
	private GridView albumGrid = null;
	private TextView similarTv;
	private LinearLayout similarLayout;
	private ApplicationEx mApp = null;
	/**
	 * Built during construction on the main thread, so Handler() binds it to that thread's looper
	 * and scan results are handled where views may be touched.
	 */
	private ActivityHandler activityHandler = new ActivityHandler(this);
	private ContentResolver cr;
	private LinearLayout llSimpleScan;


	/**
	 * Makes the grid container visible, binds a new adapter over albums and opens
	 * ImageBrowserActivity for a tapped album. It runs once albums is set, either from onCreate or
	 * from onLoadResult.
	 */
	private void initGrid() {
		viewHelper.id(R.id.il).visibility(View.VISIBLE);
		albumAdapter = new JunkGroupAdapter(this, albums);
		albumGrid = (GridView) findViewById(R.id.in);
		albumGrid.setAdapter(albumAdapter);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemGroup currentAlbum = (ItemGroup) albumAdapter.getItem(position);
				Intent intent = new Intent(GalleryAlbumActivity.this, ImageBrowserActivity.class);
				// The cast requires the group's item list to be Serializable, otherwise a
				// ClassCastException is thrown here on tap.
				intent.putExtra("image_data", (Serializable) currentAlbum.getItems());
				intent.putExtra("ablumName", currentAlbum.getTitle());
				startActivity(intent);
			}
		});
        initButtons();
	}

    /**
     * Shows the button that opens FileRecycleActivity and sets its icon. It is called both after
     * the grid is built and when the scan finds nothing, so the button appears in either case.
     */
    private void initButtons(){
        viewHelper.id(R.id.d6).visibility(View.VISIBLE);
        viewHelper.id(R.id.d6).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GalleryAlbumActivity.this,FileRecycleActivity.class));
            }
        });
        viewHelper.id(R.id.d7).image(DrawableLoader.load(GalleryAlbumActivity.this, R.xml.v));
    }

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and clears the activities above
	 * it, and finish also closes this one. Used by the header back icon and the back key.
	 */
	private void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 刷新相册
	 */
	public void refreshAlbums() {
		// Drops items whose file no longer exists, then drops albums left empty. Both loops remove
		// through their iterator, because removing during a for-each would throw
		// ConcurrentModificationException. Example: an album of three images with two deleted on
		// disk keeps one; if all three are gone, the album itself is removed.
		if(albums != null) {
			Iterator<ItemGroup> itor = albums.iterator();
			while (itor.hasNext()) {
				ItemGroup ablum = itor.next();
				Iterator<ImageItem> itor2 = ablum.getItems().iterator();
				while(itor2.hasNext()) {
					File f = new File(itor2.next().getPath());
					if (!f.exists()) {
						itor2.remove();

					}
				}
				if (ablum.getItems().size() == 0) {
					itor.remove();
				}
			}
		}
		// Still null before initGrid has run, such as while a scan is pending.
		if (albumAdapter != null) {
			albumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 处理图片扫描任务的结果
	 */
	public void onLoadResult(Message msg) {
		// A result that arrives while the activity is closing is ignored; any message other than 1
		// falls through without effect.
		if (this.isFinishing()) {
			return;
		}
		switch (msg.what) {
			case 1:
				// The worker attaches a ScanResult only when the summed image size is nonzero. No
				// images, only zero-byte images, or an exception during the query all arrive as an
				// empty message and show the empty view instead of the grid.
				if (msg.obj != null) {
					ScanResult result = (ScanResult) msg.obj;
					albums = result.getItems();
					initGrid();
					if(albums.size() > 0) {
						for (ItemGroup ab : albums) {
							for(ImageItem m : ab.getItems()) {
								if (0 != m.getRank() && m.getPath() != null) {
								}
							}
						}
					}
				} else {
					findViewById(R.id.io).setVisibility(View.VISIBLE);
                    initButtons();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sets up the header and back icon and registers for EventBus. It then either uses the albums
	 * already held by the application (photofrom 0, also the default when the extra is absent) or
	 * shows the loading view and scans in the background.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ai);
		mApp = (ApplicationEx) getApplication();
		viewHelper = new AQuery(this);
		((TextView) findViewById(R.id.cn)).setText(this.getResources().getString(R.string.ix));
		viewHelper.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToMain();
			}
		});
		similarLayout = (LinearLayout) findViewById(R.id.ii);
		final int photofrom = getIntent().getIntExtra("photofrom", 0);
		cr = getContentResolver();
		EventBus.getDefault().register(this);
		similarTv = (TextView) findViewById(R.id.ij);
		llSimpleScan = (LinearLayout) findViewById(R.id.ik);
		if(photofrom==0){
			albums = mApp.getAlbums();
			initGrid();
		}else {
			// The loading view stays up until a TaskList event hides it, and that event is also
			// what shows the thumbnail strip hidden here.
			viewHelper.id(R.id.dm).visibility(View.VISIBLE);
			llSimpleScan.setVisibility(View.GONE);
			new Thread() {
				@Override
				public void run() {
					try {
						long result = 0;
						List<ItemGroup> al = new ArrayList<ItemGroup>();
						// The projection order fixes the column indexes read below: 0 size, 1
						// display name, 2 title, 3 bucket name, 4 file path, 5 row id.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.MediaColumns.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
										MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID},
								null, null, null);
						if (cursor != null) {
							try {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								// 扫描不存在的文件删除记录
								String path = cursor.getString(4);
								File file = new File(path);
								// The row id is kept as the item's rank, and the delete below
								// matches on the same value.
								long rank = cursor.getLong(5);
								if (file.exists()) {
									ImageItem m = new ImageItem();
									// The byte size is summed into result and also stored in the
									// item's duration field.
									result = result + cursor.getLong(0);
									m.setDuration(cursor.getLong(0));
									m.setTitle(cursor.getString(1));
									m.setChecked(false);
									m.setPath(path);
									m.setName(cursor.getString(3));
									m.setRank(rank);
									boolean needAddToNewGroup = true;
									// Matches on bucket name. An image whose bucket name is null
									// never matches, so each such image gets a group of its own.
									for (ItemGroup ab : al) {
										if (ab.getTitle() != null && ab.getTitle().equals(m.getName())) {
											ab.addItem(m);
											needAddToNewGroup = false;
										}
									}
									if (needAddToNewGroup) {
										ItemGroup ablum = new ItemGroup();
										ablum.addItem(m);
										ablum.setTitle(m.getName());
										// Screenshot buckets go first and download buckets to
										// index 1, or 0 when the list is empty. A later screenshot
										// bucket shifts the download one to index 2. The first
										// letter is left out so both capitalisations match. A null
										// bucket name goes to the end.
										if (m.getName() != null && m.getName().contains("creenshot")) {
											al.add(0, ablum);
										} else if (m.getName() != null && m.getName().contains("ownload")) {
											al.add(Math.min(1, al.size()), ablum);
										} else {
											al.add(ablum);
										}
									}
								} else {
									// A row whose file is missing is removed from the media store
									// by its id during the scan.
									cr.delete(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Images.Media._ID + " = " + rank,
											null
									);
								}
								cursor.moveToNext();
							}
							} finally {
								cursor.close();
							}
						}
						if(result!=0) {
							ScanResult photo = new ScanResult();
							photo.setCategory(0);
							photo.setSize(result);
							photo.setItems(al);
							Message msg = Message.obtain();
							msg.obj = photo;
							msg.what = 1;
							activityHandler.sendMessage(msg);
						}else {
							activityHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						activityHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	/**
	 * Clearing the handler's queue drops a scan result that was posted after the activity was
	 * gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (activityHandler != null)
			activityHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(FlagSetter r) {
		this.recreate();
	}

	public void onEventMainThread(FinishEvent r) {
		this.finish();
	}

	public void onEventMainThread(RefreshAlbumEvent r) {
		refreshAlbums();
	}

	/**
	 * Fills the similar-images summary from the scan groups: the group count and total size, a
	 * click through to PicSimilarActivity, and thumbnails from the first group. With no groups it
	 * shows zero and makes the layout unclickable. The loading view is hidden in both cases.
	 */
	public void onEventMainThread(final TaskList result) {
		final ArrayList<ScanGroup> tasks = result.getTasks();
		if (tasks != null && tasks.size() > 0) {
			similarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GalleryAlbumActivity.this, PicSimilarActivity.class);
					intent.putExtra("similar_image_data", tasks);
					startActivity(intent);
				}
			});
			long result2 = 0;
			for (ScanGroup task : tasks) {
				for (ImageItem img : task.getItems()) {
					// Durations are summed and then formatted as a file size. Example: two groups
					// holding items of 100 and 200, and 50, give 350, shown next to the count 2.
					result2 = result2 + img.getDuration();
				}
			}
            similarTv.setText(tasks.size()+" "+getString(R.string.ru)+" | "+FileSizeFormatter.formatSizeOrZero(result2));

            final ScanGroup sg = tasks.get(0);
            if(llSimpleScan.getVisibility()!=View.VISIBLE){
                llSimpleScan.setVisibility(View.VISIBLE);
            }
            // All strip children are hidden first, then the first group's images load into
            // children 0 onward at 48dp. count stops the loop after the fourth image, so a group
            // of six shows four thumbnails and a group of two shows two.
            int l = sg.getItems().size();
            for(int i=0;i < llSimpleScan.getChildCount();i++){
                llSimpleScan.getChildAt(i).setVisibility(View.GONE);
            }
			int count = 0;
			for(int b=0;b<l;b++ ){
                ImageView imgV = (ImageView) llSimpleScan.getChildAt(b);
                count++;
				viewHelper.id(imgV).image(sg.getItems().get(b).getPath(), false,
                        true, DensityUtil.dpToPx(GalleryAlbumActivity.this, 48), 0).visible();
	            if(count==4){
			        break;
		        }
	        }
		}else{
			similarTv.setText("0"+" "+getResources().getString(R.string.z6));
            llSimpleScan.setVisibility(View.GONE);
            similarLayout.setClickable(false);
		}
        viewHelper.id(R.id.dm).visibility(View.GONE);
	}

	public void onBackPressed() {
		goToMain();
	}

	@Override
	public void onResume() {
		// Removes albums and images deleted while the screen was in the background before it is
		// shown again.
		refreshAlbums();
		similarLayout.setFocusable(true);
		similarLayout.setFocusableInTouchMode(true);
		super.onResume();
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}

	/**
	 * Passes messages to the activity through a weak reference and drops them once the activity is
	 * gone or finishing.
	 */
	private class ActivityHandler extends Handler {

		private WeakReference<GalleryAlbumActivity> mActivityRef = null;

		ActivityHandler(GalleryAlbumActivity activity) {
			super();

			mActivityRef = new WeakReference<GalleryAlbumActivity>(activity);
		}

		public void handleMessage(Message msg) {
			GalleryAlbumActivity activity = mActivityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			activity.onLoadResult(msg);
		}

	}

}
