/*
 * Fetches and caches update information and limits prompts to once per day. loadResponse parses
 * the JSON from AdConfig.getUpdateKey() against the installed version code into the volatile
 * response; checkUpdate does this on a new thread and reports found updates through a callback.
 * Callers record a shown prompt with markShownToday, which shouldShow compares against today's
 * date.
 */
package com.cyterex.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterex.clean.AdConfig;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateManager {

	private static UpdateManager instance = null;
	/**
	 * Volatile because checkUpdate's worker thread writes it while other threads read it through
	 * getResponse.
	 */
	private volatile UpdateResponse response;

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	private String getTodayDate() {
		// Locale.US keeps digits and format fixed, so the stored and current dates compare as
		// equal strings on the same day.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private SharedPreferences getPrefs(Context appCxt) {
		// The file name comes from the class name, e.g. "com_cyterex_update_updatemanager".
		return appCxt.getSharedPreferences(
				getClass().getName().replace('.', '_').toLowerCase(Locale.ENGLISH), Context.MODE_PRIVATE);
	}

	private UpdateResponse fetchResponse(Context cxt) {
		UpdateResponse response = null;
		try {
			// Any failure, such as malformed JSON, is printed and leaves the result null.
			response = UpdateResponse.parse(new JSONObject (AdConfig.getUpdateKey()), getVersionCode(cxt), cxt.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private int getVersionCode(Context cxt) {
		// Stays Integer.MAX_VALUE if the lookup fails, so no newestVersion can exceed it and parse
		// never reports an update.
		int bestVersionCode = Integer.MAX_VALUE;

		try {
			bestVersionCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bestVersionCode;
	}

	private boolean isShownToday(Context appCxt) {
		return getTodayDate().equals(
				getPrefs(appCxt).getString("last_show_date", ""));
	}

	public boolean shouldShow(Context appCxt) {
		// A forced update in the cached response shows again even when today's prompt was already
		// recorded.
		return !isShownToday(appCxt) || (response != null && response.isForceUpdate());
	}

	public synchronized boolean checkUpdate(final Context context, final UpdateCallback callback) {
		synchronized (UpdateManager.class) {
			if (UpdateManager.getInstance().shouldShow(context)) {
				new Thread() {
					@Override
					public void run() {
						UpdateManager update = UpdateManager.getInstance();
						// The callback below runs on this worker thread, not the main thread.
						update.loadResponse(context);
						UpdateResponse updateResponse = update.getResponse();
						if (updateResponse != null &&
								updateResponse.isUpdateAvailable()) {
							UpdateInfo updateInfo = new UpdateInfo();
							updateInfo.updateAvailable =
									updateResponse.isUpdateAvailable();
							updateInfo.title = updateResponse.getTitle();
							updateInfo.description = updateResponse.getDescription();
							updateInfo.forceUpdate = updateResponse.isForceUpdate();
							updateInfo.newestVersion = updateResponse.getNewestVersion();
							callback.onUpdateFound(updateInfo);
						}
					}
				}.start();
			}
		}
		// The result is always false; updates are reported only through the callback, and
		// markShownToday is not called here.
		return false;
	}

	public UpdateResponse getResponse() {
		return response;
	}

	public void loadResponse(Context appCxt) {
		response = fetchResponse(appCxt);
	}

	public void markShownToday(Context appCxt) {
		getPrefs(appCxt).edit()
				.putString("last_show_date", getTodayDate()).apply();
	}

	/**
	 * Serializable copy of response fields handed to UpdateCallback, so it can travel in a Bundle
	 * or Intent extra.
	 */
	public static class UpdateInfo implements Serializable {
		public boolean updateAvailable;
		public String title;
		public String description;
		public boolean forceUpdate;
		public int newestVersion = 0;

		UpdateInfo() {
			this.updateAvailable = false;
		}
	}

	public interface UpdateCallback {
		void onUpdateFound(UpdateInfo info);
	}
}
