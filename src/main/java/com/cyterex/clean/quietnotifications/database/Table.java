/*
 * Contract for a DAO that can create its own table on a given database.
 */
package com.cyterex.clean.quietnotifications.database;

import android.database.sqlite.SQLiteDatabase;

public interface Table {

	void createTable(SQLiteDatabase db);
	
}
