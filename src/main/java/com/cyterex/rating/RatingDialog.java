/*
 * Shows the rating prompt with a rate button and an optional decline button, and records the
 * user's choice in preferences that RatingManager.shouldShow and RatingGate.isReady read later.
 * Declining bumps the decline count and restarts the install, remind and launch counters. Rating
 * opens the app's store page and turns rating off for good.
 */
package com.cyterex.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.util.DateUtils;
import com.cyterex.util.market.MarketLinks;

public final class RatingDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private boolean showCancel;
	private RatingPrefs prefs;
	private boolean resetOnRate;

	public RatingDialog(final Context context, final boolean showCancel,
			final boolean resetOnRate) {
		super(context);
		// Replaces the default dialog window background with transparent so only the inflated
		// layout is drawn.
		this.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		this.showCancel = showCancel;
		this.context = context;
		this.prefs = new RatingPrefs(this.context);
		this.resetOnRate = resetOnRate;
	}

	@Override
	public final void onClick(final View view) {
		// Read once before the switch; with no stored flag it defaults to true.
		boolean firstTime = this.prefs.getFirstTime(true);
		switch (view.getId()) {
		case R.id.nr:
			if (resetOnRate && firstTime) {
				this.prefs.setFirstTime(false);
			} else if (resetOnRate && !firstTime) {

			}

			// Each decline adds one; once the count reaches 3, RatingManager.shouldShow returns
			// false and RatingGate.isReady can return true.
			this.prefs.setCount(this.prefs.getCount() + 1);
			RatePrefs.resetInstallDate(this.context);
			RatePrefs.saveDeclineDate(this.getContext());
			RatePrefs.resetRemindDate(this.getContext());
			// Zero launches means hasEnoughLaunches fails until the app has been launched the
			// threshold number of times again.
			RatePrefs.setLaunchTimes(this.getContext(), 0);
			this.dismiss();
			Analytics.getInstance().logButtonClick("Rating-Cancel");
			break;
		case R.id.ns:
			Analytics.getInstance().logButtonClick("Rating-OK");
			if (resetOnRate && firstTime) {
				this.prefs.setFirstTime(false);
			} else if (resetOnRate && !firstTime) {

			}
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						MarketLinks.getMarketUri(getContext().getPackageName()));
				// Targets the store app's activity directly; if that start throws, the catch below
				// retries with a plain ACTION_VIEW so the system picks any handler for the market
				// URI.
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				getContext().startActivity(intent);
				System.gc();
			} catch (Exception ex) {
				getContext().startActivity(
						new Intent(android.content.Intent.ACTION_VIEW, MarketLinks
								.getMarketUri(getContext().getPackageName())));
			}
			DateUtils.postSplashEvent();
			// After rating, isRatingAllowed is false, so every shouldShow branch returns false.
			RatePrefs.setRatingAllowed(getContext(), false);
			this.dismiss();
			break;
        default:
            break;
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cs);
		// Uses the app's stored "color"; with none stored the value is 0, a fully transparent ARGB
		// color.
		this.findViewById(R.id.ns).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
		this.findViewById(R.id.sb);
		// showCancel comes from RatingManager's ratingEnabled; when false the decline button is
		// removed from the layout.
		if (this.showCancel) {
			this.findViewById(R.id.nr).setOnClickListener(this);
		} else {
			this.findViewById(R.id.nr).setVisibility(View.GONE);
		}
		this.findViewById(R.id.ns).setOnClickListener(this);
	}
}
