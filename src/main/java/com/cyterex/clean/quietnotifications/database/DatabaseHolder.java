/*
 * Process-wide holder of the one CleanDatabaseHelper for notifications.db at schema version 3,
 * plus the type codes TableRegistry maps to tables.
 */
package com.cyterex.clean.quietnotifications.database;

import android.content.Context;

public final class DatabaseHolder {

	public static final int TABLE_NOTIFICATION = 1;
	public static final int TABLE_JUNK_CHECK = 2;
	public static final int TABLE_NETWORK_PROTECT = 3;

	private CleanDatabaseHelper helper;
	private static DatabaseHolder instance;

	private DatabaseHolder(Context context) {
		helper = new CleanDatabaseHelper(context, "notifications.db", null, 3);
	}
	
	/**
	 * Returns null until init has run.
	 */
	public static DatabaseHolder getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		// Only the first call creates the holder; later contexts are ignored.
		if (instance == null) {
			instance = new DatabaseHolder(context);
		}
	}

	public final CleanDatabaseHelper getHelper() {
		return helper;
	}
}
