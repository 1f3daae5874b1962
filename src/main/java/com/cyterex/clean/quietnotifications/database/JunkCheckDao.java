/*
 * Stores name and count pairs in junk_clean_check_table, with the name in content and the count in
 * type. Writes run in a transaction inside a lock on the shared helper, so they serialize with
 * NetworkProtectDao. Write errors are swallowed, and the transaction rolls back because it was
 * never marked successful.
 */
package com.cyterex.clean.quietnotifications.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyterex.clean.model.bean.NamedCount;

import java.util.ArrayList;
import java.util.List;

public final class JunkCheckDao extends BaseTableDao {
	
	@Override
	public final void createTable(SQLiteDatabase db) {
		db.beginTransaction();
		String sql = "CREATE TABLE IF NOT EXISTS junk_clean_check_table (" + 
				"content TEXT, type INT)";
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public final void insertItem(NamedCount item) {
		synchronized (helper) {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("content", item.getName());
				cv.put("type", item.getCount());
				db.insert("junk_clean_check_table", null, cv);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
	}

	public final void deleteItem(NamedCount item) {
		// The name is bound as a parameter and the count is appended as digits. A pair of x and 2
		// gives DELETE FROM junk_clean_check_table WHERE content = ? AND type = 2 with x bound,
		// which removes every matching row.
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append("junk_clean_check_table").
				append(" WHERE ").append("content").append(" = ?")
				.append(" AND ").append("type").append(" = ").append(String.valueOf(item.getCount()));
		synchronized (helper) {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(sql.toString(), new Object[] { item.getName() });
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public final void deleteByType(int type) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append("junk_clean_check_table")
				.append(" WHERE ");
		switch (type) {
			case 1:
				sql.append("type").append(" = ").append(1);
				break;
			case 0:
				sql.append("type").append(" = ").append(0);
				break;
			// requested type 3 is stored as type 2
			case 3:
				sql.append("type").append(" = ").append(2);
				break;
			default:
				break;
		}
		synchronized (helper) {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(sql.toString());
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns an empty list for an empty table. On an error, it returns the rows read before the
	 * error.
	 */
	public final List<NamedCount> queryAll() {
		List<NamedCount> items = new ArrayList<NamedCount>();
		Cursor cursor = null;
		synchronized (helper) {
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from junk_clean_check_table", null);
				if (cursor != null) {
					// Columns are looked up by name, so their order in the table does not matter.
					while (cursor.moveToNext()) {
						NamedCount item = new NamedCount();
						item.setName(cursor.getString(cursor.getColumnIndex("content")));
						item.setCount(cursor.getInt(cursor.getColumnIndex("type")));
						items.add(item);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}
}
