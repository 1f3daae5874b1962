/*
 * Answers whether a package name appears in the "gamepackages" table of the "info" statistics
 * database, through a static lookup that opens and closes the database on each call. A lazily
 * created singleton also registers itself on the default EventBus and can unregister again; its
 * async event handler has an empty body.
 */
package com.cyterex.clean.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import com.cyterex.clean.model.event.GamePackagesEvent;
import com.cyterex.util.StatsDbHelper;

/**
 * 游戏包列表
 */
public final class GamePackageChecker {
	private Context context;
	private AQuery configStore;

	private static GamePackageChecker instance = null;

	private GamePackageChecker(final Context context) {
		this.context = context;
		configStore = new AQuery(context);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Creates the single instance lazily without synchronisation; later calls return it and ignore
	 * their context.
	 */
	public static GamePackageChecker getInstance(Context ctx) {
		if(instance == null) {
			instance = new GamePackageChecker(ctx);
		}
		return instance;
	}

	public void unregister() {
		try {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EventBus calls this on a background thread; nothing is done with the event.
	 */
	public void onEventAsync(GamePackagesEvent event) {
		
	}

	public static boolean isGamePackage(Context context, String pkgName) {
		return queryGamePackage(context, pkgName);
	}

	/**
	 * Returns true as soon as the query yields a row, since the loop body runs at most once. Any
	 * error, including a missing table, gives false.
	 */
	private static boolean queryGamePackage(Context context, String pkgName) {
		boolean found = false;
		StatsDbHelper dbHelper = new StatsDbHelper(context, "info");
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("select * from gamepackages where package = ?", new String[] { pkgName });
			while (cursor.moveToFirst()) {
				found = true;
				break;
			}
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return found;
	}

}
