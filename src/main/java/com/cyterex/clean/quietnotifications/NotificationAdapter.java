/*
 * Builds the rows of a notification list and lets the user dismiss them by touch. getView inflates
 * a fresh row for each item. Items with an ad get a bare ad layout. The rest show a title, text, a
 * time or channel label, and an app icon taken from the item, the icon cache or an async loader. A
 * touch listener on a touch area in each row records the down and up X. A rightward drag of more
 * than 50 px slides the row out and removes its item when the animation ends, while a near-still
 * tap opens the notification and removes the item at once. Each removal posts an AppInfoHolder on
 * the default EventBus, shrinks the shared items list in place and then calls the
 * DataChangeListener.
 */
package com.cyterex.clean.quietnotifications;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationAdapter extends BaseAdapter {

	/**
	 * Told after each dismissal and called without a null check, so it must be set through
	 * setListener before any row is swiped or tapped.
	 */
	private DataChangeListener listener;
	private Context context;
	/**
	 * Stored by reference, not copied, so dismissals remove entries from the caller's own list;
	 * setItems swaps in another list.
	 */
	private List<NotificationItem> items;
	/**
	 * When true, getView shows only icons already in AppIconLoader2's cache and does not start a
	 * load.
	 */
	private boolean cacheOnly = false;

	/**
	 * Holds the swipe settings. Each swipe starts its own copy, so an earlier swipe keeps its end
	 * listener. It moves the row 2000 px to the right; getView sets the 500 ms duration.
	 */
	private TranslateAnimation swipeAnimation = new TranslateAnimation(0.0f,
			2000.0f, 0.0f, 0.0f);

	public NotificationAdapter(Context context, List<NotificationItem> items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Scans every launcher activity and keeps the class name of the last one whose package equals
	 * pkgName, then starts it in a new task, which a non-activity context requires. If the package
	 * has no launcher activity, the class name stays null. Any exception from building or starting
	 * the intent is printed and swallowed.
	 */
	public void launchApp(Context context, String pkgName) {
		String icon_name = null;
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
			for (int i = 0; i < resolveInfos.size(); i++) {
				ResolveInfo ri = resolveInfos.get(i);
				icon_name = ri.activityInfo.packageName.equals(pkgName) ? ri.activityInfo.name
						: icon_name;
			}
			ComponentName component = new ComponentName(pkgName, icon_name);
			Intent i = new Intent();
			i.setComponent(component);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires the notification's own content intent. If that throws for any reason, such as a null
	 * or cancelled intent, it falls back to launching the app by package name.
	 */
	public void openNotification(NotificationItem item) {
		try {
			PendingIntent pendingIntent = item.getNotification()
					.getNotification().contentIntent;
			pendingIntent.send();
		} catch (Exception e) {
			launchApp(context, item.getPackageName());
		}
	}

	public void setListener(DataChangeListener listener) {
		this.listener = listener;
	}

	public void setItems(List<NotificationItem> items) {
		this.items = items;
	}

	public void setCacheOnly(boolean cacheOnly) {
		this.cacheOnly = cacheOnly;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows show before a list is supplied.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Start and end X of the current touch, shared by every row, so only one gesture is tracked at
	 * a time.
	 */
	private float downX;
	private float upX;

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position must be within items, since it is read without a bounds check.
		final NotificationItem item = items.get(position);

		swipeAnimation.setDuration(500L);

		// Ad items get the ad layout with nothing bound to it.
		if (item.getAd() != null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dg, null);

			return view;
		} else {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View row = inflater.inflate(R.layout.bj, null);

			final ImageView iconView = (ImageView) row.findViewById(R.id.q2);
			final TextView titleView = (TextView) row.findViewById(R.id.q4);
			final TextView textView = (TextView) row.findViewById(R.id.q5);
			final View touchView = (View) row.findViewById(R.id.q3);
			TextView channelName = (TextView) row.findViewById(R.id.q_);

			// Without a channel, the label shows the timestamp as HH:mm when DensityUtil.getDay of
			// it equals DensityUtil.getDayOfYear, and as MM/dd otherwise. If formatting throws,
			// the label is hidden.
			if (item.getChannel() == null) {
				try {
					long time = item.getTimestamp();
					channelName
							.setText(DensityUtil.getDay(time) == DensityUtil
									.getDayOfYear() ? DateFormat.format("HH:mm",
									new Date(time)).toString() : DateFormat
									.format("MM/dd", new Date(time)).toString());
				} catch (Exception e) {
					channelName.setVisibility(View.GONE);
				}
			} else {
				try {
					channelName.setText(item.getChannel());
				} catch (Exception e) {
					channelName.setVisibility(View.GONE);
				}
			}

			// A bitmap carried by the item wins; otherwise the icon is looked up by package name.
			Bitmap bitmap = item.getIcon();
			if (bitmap != null) {
				iconView.setImageBitmap(bitmap);
			} else {
				Resources res = context.getResources();
				final Drawable defDrawable = res.getDrawable(R.drawable.el);
				final String pname = item.getPackageName();
				// The tag records which package this view expects, so the async callback below can
				// drop a bitmap meant for another package.
				iconView.setTag(pname);
				// Clears the layout's background so the default drawable set later is the only
				// fallback. setBackground exists only from Jelly Bean; older releases need
				// setBackgroundDrawable.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						iconView.setBackground(null);
					} else {
						iconView.setBackgroundDrawable(null);
					}
				} catch (Exception e) {
				}
				// Blanks the image until a cached, returned or loaded bitmap arrives.
				iconView.setImageBitmap(null);
				if (cacheOnly) {
					Bitmap cacheIcon = AppIconLoader2.getInstance()
							.getCachedBitmap(pname);
					if (cacheIcon == null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							iconView.setBackground(defDrawable);
						} else {
							iconView.setBackgroundDrawable(defDrawable);
						}
					} else {
						iconView.setImageBitmap(cacheIcon);
					}
				} else {
					try {
						// Asks for a 36 dp square icon. A non-null return is shown at once. A null
						// one leaves the default drawable as background until the callback
						// supplies a bitmap.
						Bitmap temp = AppIconLoader2.getInstance().loadIcon(
								pname, DensityUtil.dpToPx(context, 36),
								DensityUtil.dpToPx(context, 36),
								context.getPackageManager(), defDrawable,
								new BitmapCallback() {
									@Override
									public void onBitmapLoaded(
											Bitmap loadedBitmap, String iconId) {
										// Applies the bitmap only if the view's tag still names
										// this package, and removes the default background first
										// so it does not show behind the icon.
										if (loadedBitmap != null
												&& iconView != null
												&& String.valueOf(iconView
														.getTag()) == pname) {
											try {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
													iconView.setBackground(null);
												} else {
													iconView.setBackgroundDrawable(null);
												}
											} catch (Exception e) {
											}
											iconView.setImageBitmap(loadedBitmap);
										}
									}
								});
						if (temp == null) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								iconView.setBackground(defDrawable);
							} else {
								iconView.setBackgroundDrawable(defDrawable);
							}
						} else {
							if (iconView != null) {
								iconView.setImageBitmap(temp);
							}
						}
					} catch (Exception e) {
					}
				}
			}
			titleView.setText(item.getTitle());
			// A null text leaves the layout's text as is, while the literal string null, in any
			// letter case, hides the text view.
			if (item.getText() != null) {
				if (!"null".equals(item.getText().toLowerCase())) {
					textView.setText(item.getText());
				} else {
					textView.setVisibility(View.GONE);
				}
			}

			// The item rides on the tag so the tap branch can read it back from the touched view.
			touchView.setTag(item);
			touchView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						break;

					case MotionEvent.ACTION_UP:
						// Example: down at 100 and up at 180 gives 80, a swipe; up at 110 gives
						// 10, a tap. Up at 140 gives 40, and up at 20 gives -80; both do nothing,
						// since they fall in neither range.
						upX = event.getX();

						// swipe to the right: animate out and dismiss
						if (upX - downX > 50f) {
							final TranslateAnimation rowAnimation = new TranslateAnimation(
									0.0f, 2000.0f, 0.0f, 0.0f);
							rowAnimation.setDuration(swipeAnimation.getDuration());
							rowAnimation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											// The list may have changed since this row was
											// built, so the row's own item is looked up by itself,
											// not by its old position.
											if (items != null
													&& items.contains(item)) {
												EventBus.getDefault().post(
														new AppInfoHolder(item));
												items.remove(item);
												// Called after the list has shrunk so the owner
												// redraws against the new size.
												listener.onDataChanged();
											}
										}
									});
							// The item stays in the list while the row slides and is removed only
							// in onAnimationEnd.
							row.startAnimation(rowAnimation);
						}

						// tap: open the notification and dismiss
						if (Math.abs(upX - downX) < 25f) {
							Object objTag = v.getTag();
							if (objTag instanceof NotificationItem) {
								// The notification opens first. The item is then removed at once,
								// by the position this row was built for, with no animation.
								openNotification((NotificationItem) objTag);
								// The size check skips removal when the list has shrunk to that
								// position or below.
								if (items != null && items.size() > position) {
									EventBus.getDefault().post(
											new AppInfoHolder(items.get(position)));
									items.remove(position);
									listener.onDataChanged();
								}
							}
						}
						break;
					}

					// Returning true for every event keeps the gesture's later events, ACTION_UP
					// included, coming to this listener.
					return true;
				}
			});

			return row;
		}
	}

}
