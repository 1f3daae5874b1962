/*
 * Builds list rows from NotificationItem entries in one of five forms: a native ad, a prepared ad
 * view in a container, a dismissed-state prompt, a summary of quiet notifications, or a regular
 * notification with icon, title, text and open and delete actions. Each ad form keeps one view in
 * a field and returns it for every such row. The other forms inflate a new layout on each call and
 * ignore convertView. The prompt row saves its spinner for animateRefresh. The summary row reads
 * the list given to setNotifications or, failing that, a copy of the monitor service's quiet list.
 */
package com.cyterex.clean.model.adapter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.DefaultOpenNotificationActivity;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.model.bean.NotificationDeleteRequest;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.quietnotifications.QuietNotificationsActivity;
import com.cyterex.clean.service.NotificationMonitorService;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.dialog.ConfirmListener;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.IconLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public final class NotificationListAdapter extends BaseAdapter
{
	private Context context;
	private ImageView spinnerView;
	private List<NotificationItem> items;
	private List<NotificationItem> notifications;
	private ConfirmListener callback;
	private FrameLayout adContainer = null;
	private View cachedAdView = null;
	private boolean cacheOnly = false;

	public NotificationListAdapter(Context context, List<NotificationItem> items, ConfirmListener callback)
	{
		this.items = items;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Queries every launcher activity on the device, keeps the class name of the last one whose
	 * package matches, then starts it. Any failure in the query or the start is logged and
	 * swallowed.
	 */
	private void launchApp(Context launchContext, String packageName)
	{
		String className = null;
		try
		{
			PackageManager packageManager = launchContext.getPackageManager();
			Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
			launcherIntent.addCategory("android.intent.category.LAUNCHER");
			List<ResolveInfo> activities = packageManager.queryIntentActivities(launcherIntent, 0);
			for (int i = 0; ; i++)
			{
				if (i >= activities.size())
				{
					ComponentName component = new ComponentName(packageName, className);
					Intent launchIntent = new Intent();
					launchIntent.setComponent(component);
					launchIntent.addFlags(268435456);
					launchContext.startActivity(launchIntent);
					return;
				}

				// The last launcher activity of the package wins
				ResolveInfo resolveInfo = activities.get(i);
				if (resolveInfo.activityInfo.packageName.equals(packageName))
					className = resolveInfo.activityInfo.name;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Fills the ad layout with the call-to-action, title, body and icon, and registers the whole
	 * view for the ad's click handling. It then adds a 20dp AdChoices badge at the bottom left of
	 * its container.
	 */
	private void bindAdView(com.facebook.ads.NativeAd nativeAd, View adView)
	{
		ImageView adImage = (ImageView) adView.findViewById(R.id.w9);
		TextView adTitle = (TextView) adView.findViewById(R.id.wb);
		TextView adBody = (TextView) adView.findViewById(R.id.wc);
		TextView adSponsor = (TextView) adView.findViewById(R.id.w_);
		FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(R.id.w8);

		adSponsor.setText(nativeAd.getAdCallToAction());
		adSponsor.setVisibility(View.VISIBLE);
		adTitle.setText(nativeAd.getAdTitle());
		adBody.setText(nativeAd.getAdBody());

		com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adImage);
		nativeAd.registerViewForInteraction(adView);
		
		com.facebook.ads.AdChoicesView adChoices = new com.facebook.ads.AdChoicesView(context, nativeAd, true);
		FrameLayout.LayoutParams publica = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(20f, context.getResources()), DisplayUtils.dpToPx(20f, context.getResources()));
		publica.gravity = Gravity.BOTTOM|Gravity.LEFT;
		adChoicesContainer.addView(adChoices, publica);

	}

	/**
	 * Any exception from sending the item's stored intent falls back to starting the package's
	 * launcher activity.
	 */
	private void openNotification(NotificationItem item)
	{
		try
		{
			item.getIntent().send();
			return;
		}
		catch (Exception exception)
		{
			launchApp(this.context, item.getPackageName());
		}
	}

	/**
	 * Does nothing until a prompt row has been built and saved spinnerView. Otherwise, 2 s later,
	 * it rotates the spinner to 360° about the Y axis over 1.7 s. The Handler binds to the calling
	 * thread's looper, so call this from the UI thread.
	 */
	public void animateRefresh()
	{
		if (spinnerView != null)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					spinnerView.animate().rotationY(360f).setDuration(1700L).start();
				}
			}, 2000L);
		}
	}

	/**
	 * Replacing the list changes what the next summary row counts and shows. Until this is called,
	 * that row falls back to the monitor service's list.
	 */
	public void setNotifications(List<NotificationItem> notifications)
	{
		this.notifications = notifications;
	}

	/**
	 * When true, regular rows take icons only from the loader's cache and never start a load.
	 */
	public void setCacheOnly(boolean value)
	{
		this.cacheOnly = value;
	}

	@Override
	public final int getCount()
	{
		if (items == null)
		{
			return 0;
		}
		else
		{
			return items.size();
		}
	}

	/**
	 * Items are not exposed through getItem or item ids; both return fixed values.
	 */
	@Override
	public final Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		NotificationItem notification = items.get(position);

		// Only the first ad item seen is bound. Later ad items get the same cached view with its
		// original content.
		if (notification.getAd() != null)
		{
			if (cachedAdView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cachedAdView = inflater.inflate(R.layout.dg, null);
				bindAdView(notification.getAd(), cachedAdView);
			}

			return cachedAdView;

		}
		else if (notification.getAdView() != null)
		{
			if (adContainer == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				adContainer = (FrameLayout) inflater.inflate(R.layout.bl, null);

				// A view can have only one parent, so the ad view is detached from any earlier
				// FrameLayout before it is added.
				if (notification.getAdView().getParent() != null)
				{
					((FrameLayout) notification.getAdView().getParent()).removeAllViews();
				}

				adContainer.addView(notification.getAdView());
			}

			return adContainer;

		}
		else if (notification.isDismissed())
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.bi, null);
			View settings = view.findViewById(R.id.q7);
			ImageView icon = (ImageView) view.findViewById(R.id.q8);
			spinnerView = (ImageView) view.findViewById(R.id.q2);

			// Picks one of two icons by the fragment's access check.
			if (NotificationListFragment.isNotificationAccessEnabled(context))
			{
				icon.setImageResource(R.drawable.m0);
			}
			else
			{
				icon.setImageResource(R.drawable.lh);
			}
			settings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						String lang = Locale.getDefault().getLanguage();
						// Opens DefaultOpenNotificationActivity only when
						// PowerAccessibilityService reports enabled and the device language is not
						// Japanese. Otherwise, and on any exception, the confirm callback runs.
						if (PowerAccessibilityService.isEnabled(context) && !lang.equals("ja"))
						{
							context.startActivity(new Intent(context, DefaultOpenNotificationActivity.class));
						}
						else
						{
							callback.onConfirmed();
						}
					}
					catch (Exception e)
					{
						callback.onConfirmed();
					}
				}
			});
		}
		else if (notification.isOngoing())
		{
			try
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.bk, null);

				try
				{
					View openLayout = view.findViewById(R.id.pr);
					View iconLayout = view.findViewById(R.id.qb);
					ImageView icon1 = (ImageView) view.findViewById(R.id.qc);
					ImageView icon2 = (ImageView) view.findViewById(R.id.qd);
					ImageView icon3 = (ImageView) view.findViewById(R.id.qe);
					ImageView icon4 = (ImageView) view.findViewById(R.id.qf);
					TextView more = (TextView) view.findViewById(R.id.qg);

					TextView title = (TextView) view.findViewById(R.id.qh);
					TextView subtitle = (TextView) view.findViewById(R.id.qi);

					List<ImageView> icons = new ArrayList<ImageView>();
					icons.add(icon1);
					icons.add(icon2);
					icons.add(icon3);
					icons.add(icon4);

					if (notifications != null || NotificationMonitorService.quietNotifications != null)
					{

						// The copy is made once and kept in the field, so later changes to the
						// service's list don't show until setNotifications replaces it.
						if (notifications == null)
						{
							notifications = new ArrayList<NotificationItem>(NotificationMonitorService.quietNotifications);
						}

						title.setText(context.getResources().getString(R.string.pa));

						// The subtitle count is the full notification count, not the number of
						// distinct packages shown as icons.
						int notificationCount = notifications.size();
						subtitle.setText(Html.fromHtml(context.getResources().getString(R.string.pb, String.valueOf(notificationCount))));

						subtitle.setVisibility(View.VISIBLE);
						more.setVisibility(View.GONE);

						final ImageView img = icons.get(3);
						// The fourth icon is made visible here and hidden again only in the
						// overflow case below.
						img.setVisibility(View.VISIBLE);

						iconLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.a8));

						if (notifications.size() > 0)
						{
							int iconsExpanded = 0;
							boolean isIconExpanded = false;

							List<String> pkgList = new ArrayList<String>();

							// iconsExpanded counts distinct packages and stops at 5: the first
							// four fill the icon slots, and a fifth only signals overflow. For
							// packages a, a, b, c, d, e, the slots get a, b, c, d, the count
							// reaches 5 at e, and the more label shows.
							for (int i = 0; i < notifications.size() && iconsExpanded != 5; i++)
							{
								isIconExpanded = false;

								for (String existingPkg : pkgList)
								{
									if (notifications.get(i).getPackageName().equals(existingPkg))
									{
										isIconExpanded = true;
										break;
									}
								}

								// Only show icons from unique packages
								if (!isIconExpanded)
								{
									if (iconsExpanded < 4)
									{
										final Bitmap bmp = IconLoader.getAppIcon(context, notifications.get(i).getPackageName());

										if (bmp != null)
										{
											((ImageView) icons.get(iconsExpanded)).setImageBitmap(bmp);
										}
										else
										{
											((ImageView) icons.get(iconsExpanded)).setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
										}

										pkgList.add(notifications.get(i).getPackageName());
									}

									iconsExpanded++;
								}
							}

							// Clear the unused icons if we have less than 4
							if (iconsExpanded < 4)
							{
								// For packages a and b, iconsExpanded is 2, so slots 2 and 3 are
								// cleared. The count is never 0 here because the first item is
								// always distinct.
								if (iconsExpanded == 3)
								{
									((ImageView) icons.get(3)).setImageBitmap(null);
								}

								if (iconsExpanded == 2)
								{
									((ImageView) icons.get(2)).setImageBitmap(null);
									((ImageView) icons.get(3)).setImageBitmap(null);
								}

								if (iconsExpanded == 1)
								{
									((ImageView) icons.get(2)).setImageBitmap(null);
									((ImageView) icons.get(3)).setImageBitmap(null);
									((ImageView) icons.get(1)).setImageBitmap(null);
								}
							}
							else if (iconsExpanded > 4)
							{
								// If there are more apps outstanding, show the overflow label instead of the last icon
								((ImageView) icons.get(3)).setImageBitmap(null);
								((ImageView) icons.get(3)).setVisibility(View.GONE);

								more.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// No Current Notifications
							// Make all icons null
							for (int i = 0; i < icons.size(); i++)
							{
								((ImageView) icons.get(i)).setImageBitmap(null);
							}

							// With an empty list the icon area gets a different background and the
							// count line is hidden.
							iconLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon));

							subtitle.setVisibility(View.GONE);
						}
					}

					// The click handler is set even when neither list exists, so the row still
					// opens the quiet notifications screen with its layout defaults.
					openLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent openIntent = new Intent(context, QuietNotificationsActivity.class);
							openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(openIntent);
						}
					});
				}
				catch (Exception e)
				{
					// Failed to show ongoing
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				// If inflation itself fails the row is null; a failure after inflation leaves the
				// partly bound view.
				view = null;
			}
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.bh, null);

			// Get the icon
			final ImageView iconView = (ImageView) view.findViewById(R.id.q2);
			final Bitmap icon = notification.getIcon();

			if (icon != null)
			{
				iconView.setImageBitmap(icon);
			}
			else
			{
				final Drawable d = context.getResources().getDrawable(R.drawable.el);

				final String key = notification.getPackageName();
				// The load callback below compares its key against this package tag before setting
				// its bitmap.
				iconView.setTag(key);

				try
				{
					if (Build.VERSION.SDK_INT >= 16)
					{
						iconView.setBackground(null);
					}
					else
					{
						iconView.setBackgroundDrawable(null);
					}
				}
				catch (Exception e)
				{
				}

				// Clearing the image first means the placeholder shows as a background only when
				// no bitmap arrives.
				iconView.setImageBitmap(null);

				if (cacheOnly)
				{
					Bitmap bitmap = AppIconLoader2.getInstance().getCachedBitmap(key);

					if (bitmap == null)
					{
						try
						{
							if (Build.VERSION.SDK_INT >= 16)
							{
								iconView.setBackground(d);
							}
							else
							{
								iconView.setBackgroundDrawable(d);
							}
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						iconView.setImageBitmap(bitmap);
					}
				}
				else
				{
					try
					{
						// loadIcon may return a bitmap at once. Otherwise the placeholder
						// background stays until the callback, which clears it and sets the loaded
						// icon.
						final Bitmap bitmap = AppIconLoader2.getInstance().loadIcon(
								key,
								DensityUtil.dpToPx(context, 36),
								DensityUtil.dpToPx(context, 36),
								context.getPackageManager(),
								d,
								new BitmapCallback()
								{
									@Override
									public void onBitmapLoaded(Bitmap icon, String pkgName)
									{
										if (icon != null)
										{
											// Skip results for a view that was rebound to another package
											if (String.valueOf(iconView.getTag()).equals(key))
											{
												try
												{
													if (Build.VERSION.SDK_INT >= 16)
													{
														iconView.setBackground(null);
													}
													else
													{
														iconView.setBackgroundDrawable(null);
													}
												}
												catch (Exception e)
												{
												}

												iconView.setImageBitmap(icon);
											}
										}
									}
								});

						if (bitmap != null)
						{
							iconView.setImageBitmap(bitmap);
						}
						else
						{
							try
							{
								if (Build.VERSION.SDK_INT >= 16)
								{
									iconView.setBackground(d);
								}
								else
								{
									iconView.setBackgroundDrawable(d);
								}
							}
							catch (Exception e)
							{
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// Get the title
			TextView titleView = (TextView) view.findViewById(R.id.q4);
			titleView.setText(notification.getTitle());

			TextView message = (TextView) view.findViewById(R.id.q5);

			// Text equal to "null" in any case hides the message line; a null text leaves the
			// layout's default.
			if (notification.getText() != null)
			{
				if ("null".equals(notification.getText().toLowerCase()))
				{
					message.setVisibility(View.GONE);
				}
				else
				{
					message.setText(notification.getText());
				}
			}

			// Set the actions
			View openLayout = view.findViewById(R.id.q3);
			// The item rides on the view's tag, and the handler checks its type before opening it.
			openLayout.setTag(notification);

			openLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Object tag = v.getTag();

					if (tag instanceof NotificationItem)
					{
						openNotification((NotificationItem) tag);
					}
				}
			});

			// Set delete button visibility
			View deleteLayout = view.findViewById(R.id.q6);

			if (notification.isClearable())
			{
				deleteLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				deleteLayout.setVisibility(View.GONE);
			}

			// The tag is the item's StatusBarNotification; if the tag is anything else the delete
			// click does nothing.
			deleteLayout.setTag(notification.getNotification());
			deleteLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final Object tag = v.getTag();

					if (tag instanceof StatusBarNotification)
					{
						try
						{
							Intent deleteIntent = new Intent("com.cyterex.clean.ACTION_DELETE_NOTIFICATION");

							StatusBarNotification sbn = (StatusBarNotification) tag;

							// The request carries the package, tag and id. The key is added only
							// on API 21 and later, where StatusBarNotification.getKey exists.
							NotificationDeleteRequest req = new NotificationDeleteRequest(sbn.getPackageName(), sbn.getTag(), sbn.getId());

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							{
								req.key = sbn.getKey();
							}

							deleteIntent.putExtra("delete_notification", req);

							// This only broadcasts the request; nothing here removes the row or
							// the item from the list.
							context.sendBroadcast(deleteIntent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});
		}

		return view;
	}
}
