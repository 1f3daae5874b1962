package com.cyterex.clean.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.util.IgnoreDatabaseManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the torch state for the service (pref "is_torch_on", written by TorchActivity and the
 * toolbar's torch button), and gives the two package sets a boost must respect: the protected
 * packages, never listed or stopped, and the packages the user unticked, listed but not ticked.
 */
public final class FlashlightController {
	private static FlashlightController instance = null;
	private final SharedPreferences prefs;
	private Boolean state = false;

	private final SharedPreferences.OnSharedPreferenceChangeListener listener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("is_torch_on".equals(key)) {
				state = sharedPreferences.getBoolean(key, false);
			}
		}
	};

	private FlashlightController(Context context) {
		prefs = ApplicationEx.getPrefs(context);
	}

	public static synchronized FlashlightController getInstance(Context context) {
		if (instance == null) {
			instance = new FlashlightController(context);
		}
		return instance;
	}

	/**
	 * Reads the stored state and follows its later changes until release.
	 */
	public void init() {
		state = prefs.getBoolean("is_torch_on", false);
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * True while the torch is on.
	 */
	public Boolean getState() {
		return state;
	}

	public void release() {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
		instance = null;
	}

	/**
	 * The ignore list (bundled whitelists plus the user's choices) without the apps the user only
	 * unticked. A fresh set, so callers may add to it.
	 */
	public static Set<String> getProtectedPackages(Context context) {
		Set<String> packages = new HashSet<String>(IgnoreListManager.getInstance(context).getIgnoreList());
		packages.removeAll(getIgnoredPackages(context));
		return packages;
	}

	/**
	 * The apps the user unticked in a boost list (state 1 in userigorelist, which IgnoreListManager
	 * writes on TextBox). A fresh set, so callers may add to it.
	 */
	public static Set<String> getIgnoredPackages(Context context) {
		Set<String> packages = new HashSet<String>();
		try {
			SQLiteDatabase db = IgnoreDatabaseManager.getInstance(context).getDatabase("onetapigoredb");
			if (db != null) {
				Cursor cursor = db.rawQuery("select pkgname from userigorelist where state=?", new String[]{"1"});
				while (cursor.moveToNext()) {
					packages.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packages;
	}
}
