/*
 * Wraps a private SharedPreferences file holding the rating dialog's decline count and first-time
 * flag, shared by RatingDialog, RatingGate and RatingManager.
 */
package com.cyterex.rating;

import android.content.Context;
import android.content.SharedPreferences;

public final class RatingPrefs {
	private String prefsName = "is_frist";
	private String timeKey = "time";
	private String countKey = "number";
	private String firstTimeKey = "frist_time";
	private SharedPreferences prefs;
	/**
	 * One editor is kept for the instance's life; each setter calls apply(), which writes to disk
	 * asynchronously.
	 */
	private SharedPreferences.Editor editor;

	public RatingPrefs(final Context context) {
		this.prefs = context.getSharedPreferences(prefsName, 0);
		this.editor = prefs.edit();
	}

	public final int getCount() {
		return this.prefs.getInt(this.countKey, 0);
	}

	public final void setCount(final int n) {
		this.editor.putInt(this.countKey, n).apply();
	}

	/**
	 * b is returned when the flag has never been stored.
	 */
	public final boolean getFirstTime(final boolean b) {
		return this.prefs.getBoolean(this.firstTimeKey, b);
	}

	public final void setFirstTime(final boolean b) {
		this.editor.putBoolean(this.firstTimeKey, b);
		this.editor.apply();
	}
}
