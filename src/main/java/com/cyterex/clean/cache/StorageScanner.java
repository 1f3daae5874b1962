package com.cyterex.clean.cache;

import android.content.Context;

import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.event.AppInfoHolder;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.util.IconLoader;

import java.io.File;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Download-folder scan for DownloadManagerActivity. Walks the download folders of every storage
 * root and posts one AppInfoHolder per file of a known type, then one ScanFinishedEvent.
 * AppInfo fields as the download pages read them: appName = file name, versionName = folder the
 * file came from, versionCode = type (0 picture, 1 apk, 2 document, 3 audio, 4 video), category =
 * tab - 1 (0 pictures, 1 apk, 2 documents, 3 audio and video), lastUpdated = modification time,
 * systemApp = checked (starts false).
 */
public class StorageScanner extends Thread {

	private static final String[] FOLDERS = {"download", "downloads", "bluetooth"};

	private static final String[][] TYPES = {
			{"jpg", "jpeg", "png", "gif", "bmp", "webp"},
			{"apk"},
			{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "rtf", "chm", "epub"},
			{"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "mid"},
			{"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb"}};

	private Context context;

	public StorageScanner(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			List<String> roots = new IconLoader(context).getStoragePaths();
			if (roots != null) {
				for (String root : roots) {
					File[] files = new File(root).listFiles();
					if (files == null) {
						continue;
					}
					for (File dir : files) {
						String name = dir.getName().toLowerCase(Locale.US);
						for (String folder : FOLDERS) {
							if (dir.isDirectory() && folder.equals(name)) {
								scanFolder(dir, dir.getName());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventBus.getDefault().post(new ScanFinishedEvent());
	}

	private void scanFolder(File dir, String label) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanFolder(file, label);
				continue;
			}
			int type = getType(file.getName());
			if (type < 0) {
				continue;
			}
			AppInfo info = new AppInfo();
			info.path = file.getAbsolutePath();
			info.appName = file.getName();
			info.size = file.length();
			info.lastUpdated = file.lastModified();
			info.versionName = label;
			info.versionCode = type;
			info.category = Math.min(type, 3);
			AppInfoHolder holder = new AppInfoHolder();
			holder.appInfo = info;
			EventBus.getDefault().post(holder);
		}
	}

	private static int getType(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return -1;
		}
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		for (int type = 0; type < TYPES.length; type++) {
			for (String e : TYPES[type]) {
				if (e.equals(ext)) {
					return type;
				}
			}
		}
		return -1;
	}
}
