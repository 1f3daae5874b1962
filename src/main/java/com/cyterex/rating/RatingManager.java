/*
 * Decides when the rating dialog appears and shows it, as a process-wide singleton whose fluent
 * setters tune the rules. tryShow runs shouldShow unless forced, then showDialog, which builds a
 * non-cancelable RatingDialog.
 */
package com.cyterex.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.Date;

public class RatingManager {

	private final static RatingManager instance = new RatingManager();

	private int daysInterval = 3, launchThreshold = 3;
	private boolean ratingEnabled = true, forceShow = false;
	private boolean resetOnRate = false;

	private RatingManager() {
	}

	public static RatingManager getInstance() {
		return instance;
	}

	private boolean hasEnoughLaunches(Context ctx) {
		return RatePrefs.getLaunchTimes(ctx) >= launchThreshold;
	}

	public final RatingManager setLaunchThreshold(
			final int launchThreshold) {
		this.launchThreshold = launchThreshold;
		return this;
	}

	public final RatingManager setForceShow(final boolean forceShow) {
		this.forceShow = forceShow;
		return this;
	}

	public final void showDialog(Activity ctx) {
		// The dialog is skipped entirely when the locale's language code is "in".
		if (!ctx.getResources().getConfiguration().locale.getLanguage().equals("in")) {
			// ratingEnabled becomes the dialog's showCancel flag, so it controls the decline
			// button.
			Dialog dialog = new RatingDialog(ctx, ratingEnabled, resetOnRate);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Showing on a finishing activity is avoided; any other failure from show() is caught
			// and only printed.
			if (!ctx.isFinishing()) {
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final boolean shouldShow(Context cxt) {
		final RatingPrefs prefs = new RatingPrefs(cxt);
		// On first run with fewer than 3 declines only permission and enough launches are needed;
		// 3 or more declines block it; otherwise the install-date interval must also have passed.
		if (prefs.getFirstTime(true) && prefs.getCount() < 3) {
			return RatePrefs.isRatingAllowed(cxt)
					&& hasEnoughLaunches(cxt);
		} else if (prefs.getCount() >= 3) {
			return false;
		} else {
			return RatePrefs.isRatingAllowed(cxt)
					&& (new Date()).getTime() - RatePrefs.getInstallDate(cxt) >= daysInterval * 24L * 60
					* 60 * 1000 && hasEnoughLaunches(cxt);
		}
	}

	public final RatingManager setDaysInterval(final int daysInterval) {
		this.daysInterval = daysInterval;
		return this;
	}

	public final RatingManager setRatingEnabled(
			final boolean ratingEnabled) {
		this.ratingEnabled = ratingEnabled;
		return this;
	}

	public final boolean tryShow(Activity ctx) {

		if (forceShow || shouldShow(ctx)) {
			showDialog(ctx);
			return true;
		}
		return false;
	}

	public final RatingManager setResetOnRate(boolean resetOnRate) {
		this.resetOnRate = resetOnRate;
		return this;
	}
}
