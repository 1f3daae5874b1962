/*
 * Reports the prompt as ready only when RatingDialog has recorded at least three declines and
 * rating is still allowed.
 */
package com.cyterex.rating;

import android.content.Context;

public final class RatingGate {
	private Context context;
	private RatingPrefs prefs;

	public RatingGate(final Context context) {
		if (this.prefs == null) {
			this.prefs = new RatingPrefs(context);
		}
		this.context = context;
	}

	public final boolean isReady() {
		return this.prefs.getCount() >= 3
				&& RatePrefs.isRatingAllowed(this.context);
	}
}
