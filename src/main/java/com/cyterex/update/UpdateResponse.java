/*
 * Parses the update JSON into a read-only result; updateAvailable is set only when the data's
 * newestVersion is above the installed version code.
 */
package com.cyterex.update;

import android.text.TextUtils;

import org.json.JSONObject;

public class UpdateResponse {

	private boolean updateAvailable;
	private String description;
	private boolean forceUpdate;
	private String title;
	private int newestVersion;
	private String url;

	private UpdateResponse() {
	}

	static UpdateResponse parse(JSONObject json, int versionCode, String pkgName) {
		UpdateResponse response = new UpdateResponse();

		try {
			// Any code other than 0 leaves every field at its default, so updateAvailable is
			// false.
			if (json.getInt("code") == 0) {
				JSONObject data = json.getJSONObject("data");

				response.url = data.optString("url");
				response.description = data.getString("description");
				response.forceUpdate = data.optBoolean("forceUpdate");
				response.title = data.getString("title");
				response.updateAvailable = false;
				response.newestVersion = data.getInt("newestVersion");

				if (response.newestVersion > versionCode) {
					if (TextUtils.isEmpty(response.url)) {
						response.url = "https://play.google.com/store/apps/details?id=" + pkgName;
					}
					// Set last, so a missing required field throws before it and the partly filled
					// response reports no update. Example: newestVersion 12 against installed 10
					// gives true, and an empty url becomes the store details link for pkgName.
					response.updateAvailable = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	String getDescription() {
		return description;
	}

	int getNewestVersion() {
		return newestVersion;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}
}
