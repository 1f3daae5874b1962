/*
 * Creates the app's tables through TableRegistry when the database is first made or upgraded.
 */
package com.cyterex.clean.quietnotifications.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CleanDatabaseHelper extends SQLiteOpenHelper {

	private int[] tableTypes = new int[] {
			DatabaseHolder.TABLE_NOTIFICATION,
			DatabaseHolder.TABLE_JUNK_CHECK,
			DatabaseHolder.TABLE_NETWORK_PROTECT};
	
	public CleanDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Table table;
		for (int type : tableTypes) {
			// A table that fails to build is printed and skipped, so the remaining types in
			// tableTypes are still created.
			try {
				table = TableRegistry.getInstance().getTable(type);
				table.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rerunning onCreate adds missing tables. JunkCheckDao and NetworkProtectDao use CREATE
		// TABLE IF NOT EXISTS, so their existing tables and rows stay as they are.
		onCreate(db);
	}

}
