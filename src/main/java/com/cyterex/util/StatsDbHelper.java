/*
 * Opens one SQLite file through SQLiteOpenHelper and defines four tables of per-package
 * statistics. getInstance lazily builds a single shared helper named onetapsystoolsdb at version
 * 6, while the public constructors create separate helpers with any name and version. The
 * framework calls onCreate on first open and onUpgrade when the stored version is lower; both
 * swallow SQL errors, so a failed statement leaves the later tables uncreated without any report.
 */
package com.cyterex.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatsDbHelper extends SQLiteOpenHelper {
	private static StatsDbHelper instance;
	private String createGamePackagesSql = "CREATE TABLE IF NOT EXISTS "
			+ "gamepackages" + " (" + "package" + "  varchar);";
	private StatsDbHelper(Context context) {
		super(context, "onetapsystoolsdb", null, 6);
	}

	public StatsDbHelper(Context context, String name) {
		this(context, name, 1);
	}

	public StatsDbHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public StatsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 *            上下文
	 * @return 数据库辅助对象
	 */
	public static synchronized StatsDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StatsDbHelper(context);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			// UNIQUE (pkgname) ON CONFLICT REPLACE makes an insert for an existing pkgname delete
			// the old row and insert the new one with a fresh id, so each name has at most one
			// row.
			db.execSQL("CREATE TABLE IF NOT EXISTS onetap_prostats "
					+ "(id INTEGER PRIMARY KEY autoincrement, "
					+ "pkgname varchar, " + "usagetime long, "
					+ "lastlaunchtime long, UNIQUE (pkgname)"
					+ " ON CONFLICT REPLACE);");
			db.execSQL("CREATE TABLE IF NOT EXISTS onetap_servicestats "
					+ "(id INTEGER PRIMARY KEY autoincrement, "
					+ "pkgname varchar, " + "appname varchar, "
					+ "servicepid int DEFAULT 0, "
					+ "restartcount int DEFAULT 0, UNIQUE (pkgname)"
					+ " ON CONFLICT REPLACE);");
			db.execSQL(createGamePackagesSql);
			db.execSQL("CREATE TABLE IF NOT EXISTS onetap_prostats_high_version "
					+ "(id INTEGER PRIMARY KEY autoincrement, "
					+ "pkgname varchar, " + "usagetime long, "
					+ "lastlaunchtime long, UNIQUE (pkgname)"
					+ " ON CONFLICT REPLACE);");

		} catch (SQLException e) {
			return;
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		try {
			// Going from version 5 to 6, for example, drops onetap_servicestats with all its rows
			// and recreates it empty, while the other tables keep their data.
			db.execSQL("DROP TABLE IF EXISTS onetap_servicestats");
			db.execSQL("CREATE TABLE IF NOT EXISTS onetap_servicestats "
					+ "(id INTEGER PRIMARY KEY autoincrement, "
					+ "pkgname varchar, " + "appname varchar, "
					+ "servicepid int DEFAULT 0, "
					+ "restartcount int DEFAULT 0, UNIQUE (pkgname)"
					+ " ON CONFLICT REPLACE);");

			db.execSQL("CREATE TABLE IF NOT EXISTS onetap_prostats_high_version "
					+ "(id INTEGER PRIMARY KEY autoincrement, "
					+ "pkgname varchar, " + "usagetime long, "
					+ "lastlaunchtime long, UNIQUE (pkgname)"
					+ " ON CONFLICT REPLACE);");
		} catch (Exception e) {

		}
	}

}
