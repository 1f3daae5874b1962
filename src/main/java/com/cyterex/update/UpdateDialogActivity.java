/*
 * Presents an update offer either as a Dialog built by createDialog or as this activity itself.
 * Both paths share buildView, which fills a layout from an UpdateResponse; forced updates relabel
 * the cancel button. The activity loads the response synchronously in onCreate and, if no update
 * is available, forwards to MainActivity instead.
 */
package com.cyterex.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BaseActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.view.ButtonFlat;

public class UpdateDialogActivity extends BaseActivity {

	public static UpdateDialog createDialog(final Activity activity, final UpdateResponse response) {
		final Dialog dialog = new Dialog(activity, R.style.ex);
		final ViewGroup view = buildView(activity, response);
		dialog.setContentView(view);

		// For forced updates the dialog can't be dismissed with back, and the cancel button ends
		// the whole process with System.exit(0).
		if (response.isForceUpdate()) {
			dialog.setCancelable(false);
			view.findViewById(R.id.vi).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.exit(0);
						}
					});
		}

		return new UpdateDialog() {
			@Override
			public void dismiss() {
				dialog.dismiss();
			}

			@Override
			public void setCancelListener(View.OnClickListener listener) {
				// Ignored for forced updates so the exit handler set above stays in place.
				if (!response.isForceUpdate()) {
					view.findViewById(R.id.vi).setOnClickListener(
							logging("UpdateActivity-Cancel", listener));
				}
			}

			@Override
			public void show() {
				// The dialog is not shown once the activity is finishing.
				if (!activity.isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void setOkListener(View.OnClickListener listener) {
				view.findViewById(R.id.vj).setOnClickListener(
						logging("UpdateActivity-OK", listener));
			}
		};
	}

	private static View.OnClickListener logging(final String event,
			final View.OnClickListener listener) {
		// A null listener stays null, so the button ends up with no click handler rather than a
		// wrapper that would call null.
		if (listener == null) {
			return null;
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is logged before delegating, so it is recorded even if the
				// listener throws.
				Analytics.getInstance().logButtonClick(event);
				listener.onClick(v);
			}
		};
	}

	private static ViewGroup buildView(Activity activity, UpdateResponse response) {
		// Inflated with no parent, so the layout root's own layout params are not applied against
		// a container.
		final ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.d2, null);

		((TextView) view.findViewById(R.id.vf)).setText(response.getTitle());
		((TextView) view.findViewById(R.id.vh)).setText(response.getDescription());

		// sets primary color
		SharedPreferences prefs = ApplicationEx.getPrefs(activity);
		int primaryColor = prefs.getInt("color", 0);
		(view.findViewById(R.id.vj)).setBackgroundColor(primaryColor);

		if (response.isForceUpdate()) {
			((ButtonFlat) view.findViewById(R.id.vi))
					.setText(activity.getString(R.string.i8));
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not-touch-modal passes touches outside the window to windows behind it;
		// watch-outside-touch delivers an ACTION_OUTSIDE event here for them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setTheme(R.style.cs);

		UpdateManager manager = UpdateManager.getInstance();

		try {
			// Failures are printed; the check below treats a null response as no update.
			manager.loadResponse(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no response or no update there is nothing to show, so the user goes to the main screen.
		if (manager.getResponse() == null || !manager.getResponse().isUpdateAvailable()) {
			startActivity(new Intent(getApplicationContext(),
					MainActivity.class));
			finish();
		} else {
			setContentView(buildView(this, manager.getResponse()));

			// Here cancel only closes this activity, also for forced updates.
			findViewById(R.id.vi).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

			findViewById(R.id.vj).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the response again through the singleton; parse fills url with
							// a store link when the data has none, so an available update has a
							// non-empty URL.
							startActivity(new Intent("android.intent.action.VIEW",
									Uri.parse(UpdateManager.getInstance().getResponse().getUrl())));
							finish();
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside-touch and cancel events are reported as handled and never reach the default
		// Activity handling; all others go to super.
		return MotionEvent.ACTION_OUTSIDE == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()
				|| super.onTouchEvent(event);
	}
}
