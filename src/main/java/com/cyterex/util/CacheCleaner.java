/*
 * Keeps the external cache folders of a fixed package list out of a system-wide cache purge. A
 * minimum-priority thread renames each Android/data/<pkg>/cache to cache1, then asks
 * PackageManager through reflection to free as much storage as it can. It renames the folders back
 * when the observer reports completion or the call throws. getCleanablePackages is the one list
 * that both the renaming and the restoring pass walk. The other methods are standalone helpers:
 * recursive deletion, package keep and exclude tests, and a segment-wise path prefix test.
 */
package com.cyterex.util;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.cyterex.clean.filter.ExcludeList;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class CacheCleaner {
	/**
	 * 将列表中应用在外部存储中的cache目录重命名为cache1
	 */
	public static void clearExternalCache() {
		// Any exception is swallowed and renameTo's false result is ignored, so a folder that
		// cannot be renamed simply stays as cache.
		try {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File sdDir = Environment.getExternalStorageDirectory();
				List<String> cleanablePackages = CacheCleaner.getCleanablePackages();
				for (String pkgName : cleanablePackages) {
					// Builds <external root>/Android/data/<pkg>/cache; only existing directories
					// are renamed, so absent packages are skipped.
					File dataCacheFile = new File(sdDir.getAbsolutePath() + File.separator + 
							"Android/data" + File.separator + pkgName + "/cache");
					if(dataCacheFile.exists() && dataCacheFile.isDirectory()) {
						dataCacheFile.renameTo(new File(sdDir.getAbsolutePath() + 
								File.separator +"Android/data" + File.separator + pkgName + "/cache1"));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns at once; no reference to the thread is kept, so callers cannot join or cancel it.
	 */
	public static void startCleanupThread(final Context context) {
	        final Thread thread = new Thread(new StorageCleanupTask(context));
	        thread.setPriority(Thread.MIN_PRIORITY);
	        thread.start();
	}

	/**
	 * Deletes depth-first: a plain file is removed directly and an empty directory at once;
	 * otherwise every child is deleted first and the directory last. Failures are not reported.
	 */
	public static void deleteRecursively(final File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			if (file.delete()) {
				return;
			}
		}
		try {
			if (file.isDirectory()) {
				final File[] children = file.listFiles();
				// listFiles returns null when the directory cannot be read; in that case, or when
				// it is empty, a delete is tried here and once more at the end if it fails.
				if ((children == null || children.length == 0) && file.delete()) {
					return;
				}
				if (children != null) {
					for (File element : children) {
						deleteRecursively(element);
					}
				}
			}
		} catch (OutOfMemoryError oome) {
			// An OutOfMemoryError while listing a very large directory leaves that directory
			// undeleted.
			return;
		}
		// Reached after the children are gone, or after a failed file delete, as a last attempt
		// whose result is ignored.
		file.delete();
	}
	
	public static void deleteAll(final String[] paths) {
		if (paths != null) {
			for (String path : paths) {
				final File file = new File(path);
				if (file.exists()) {
					deleteRecursively(file);
				}
			}
		}
	}
	
	final static class StorageCleanupTask implements Runnable {
		final Context context;

		StorageCleanupTask(final Context context) {
			this.context = context;
		}

		@Override
		public final void run() {
			// The rename comes before the free request so these folders are not named cache while
			// storage is reclaimed; both exit paths below rename them back.
			clearExternalCache();
			final PackageManager packageManager = context.getPackageManager();
			final Class<?>[] parameterTypes = new Class[] {
			        long.class, IPackageDataObserver.class };
			// Long.MAX_VALUE requests the largest possible amount; it is boxed because
			// Method.invoke takes Object arguments.
			final Long maxBytes = Long.MAX_VALUE;
			try {
				// freeStorageAndNotify is not public PackageManager API, so it is found by
				// reflection. If lookup or invoke throws, the callback never runs, so the cache1
				// directories are renamed back in the catch below.
				final Method method = packageManager.getClass().getMethod(
				        "freeStorageAndNotify", parameterTypes);
				if (method != null) {
					method.invoke(packageManager, maxBytes,
					        new IPackageDataObserver.Stub() {
						        // Restores the folders whether or not the system reports success,
						        // since succeeded is not checked.
						        @Override
						        public final void onRemoveCompleted(
						                final String s, final boolean succeeded) {
							        // 清理完成后把cache1目录改回cache
							        restoreExternalCache();
						        }
					        });
				}
			} catch (final Exception exception) {
				exception.printStackTrace();
				restoreExternalCache();
			}
		}
	}
	
	/**
	 * With regular false, a package whose lower-cased name contains backup is kept
	 * (com.app.BackupPro returns true), and an empty whitelist answers false at once. With regular
	 * true only an exact whitelist entry keeps a package.
	 */
	public static boolean shouldKeep(Context context, String pkg, List<String> whitelist, boolean regular) {
		if (!regular) {
			if (pkg.toLowerCase().contains("backup")) {
				return true;
			}
			if (whitelist.size() == 0) {
				return false;
			}
		}

		for (String item : whitelist) {
			if (pkg.equals(item)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True if any pattern from getExcludedPatterns is found in the name; because find is used, a
	 * pattern can hit anywhere in it.
	 */
	public static boolean isExcludedPackage(String packageName) {
		List<String> patternList = getExcludedPatterns();
		for (String pattern : patternList) {
			if (matchesRegex(pattern, packageName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when the segments of path are a strict leading run of the segments of prefix.
	 * Empty segments from leading or doubled slashes are dropped and each segment is trimmed. So
	 * path /a/b against prefix /a/b/c compares [a,b] with [a,b,c] and returns true, while equal
	 * paths return false.
	 */
	public static boolean isPathPrefix(String path, String prefix) {
		String[] pathSlices = prefix.split("/");
		String[] pathSlices2 = path.split("/");
		if (pathSlices == null || pathSlices2 == null || pathSlices.length == 0 || pathSlices2.length == 0) {
			return false;
		}
		List<String> slicesList = new ArrayList<String>();
		for (String slice : pathSlices) {
			if (!TextUtils.isEmpty(slice)) {
				slicesList.add(slice.trim());
			}
		}
		List<String> slicesList2 = new ArrayList<String>();
		for (String slice : pathSlices2) {
			if (!TextUtils.isEmpty(slice)) {
				slicesList2.add(slice.trim());
			}
		}
		if (slicesList.size() <= slicesList2.size()) {
			return false;
		}
		for (int i = 0; i < slicesList2.size(); i++) {
			String str = slicesList2.get(i);
			if (!str.equals(slicesList.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	public static List<String> getExcludedPatterns() {
		List<String> patternList = new ArrayList<String>();
		patternList.add("com.djinnworks(.*)");
		patternList.add("uk.co.aifactory(.*)");
		return patternList;
	}
	
	/**
	 * Only the package name is lower-cased, so an ExcludeList keyword containing capitals can
	 * never match.
	 */
	public static boolean matchesKeyword(String packageName) {
		List<String> keywordList = ExcludeList.getKeywords();
		for (String keyword : keywordList) {
			if (packageName.toLowerCase().contains(keyword)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compiles the regex on every call and uses find, so any substring counts; a malformed regex
	 * throws PatternSyntaxException.
	 */
	public static boolean matchesRegex(String regex, String string) {
		return Pattern.compile(regex).matcher(string).find();
	}
	
	/**
	 * Read by both clearExternalCache and restoreExternalCache, so any edit changes the renaming
	 * and the restoring pass alike.
	 */
	public static List<String> getCleanablePackages() {
		List<String> cleanablePkgList = new ArrayList<String>();
        cleanablePkgList.add("com.google.android.apps.maps");
        cleanablePkgList.add("com.here.app.maps");
        cleanablePkgList.add("com.ea.game.simcitymobile_row");
        cleanablePkgList.add("org.videolan.vlc.betav7neon");
        cleanablePkgList.add("com.disney.frozensaga_goo");
        cleanablePkgList.add("com.callapp.contacts");
        cleanablePkgList.add("com.com2us.acefishing.normal.freefull.google.global.android.common");
        cleanablePkgList.add("com.fitstar.pt");
        cleanablePkgList.add("com.linecorp.LGTOYS");
        cleanablePkgList.add("jp.naver.linecamera.android");
        cleanablePkgList.add("jp.colopl.wcatkr");
        cleanablePkgList.add("air.com.ea.game.monopolyslots_na");
        cleanablePkgList.add("air.com.ea.game.monopolyslots_row");
        cleanablePkgList.add("com.ea.game.dungeonkeeper_row");
        cleanablePkgList.add("com.ea.game.dungeonkeeper_na");
        cleanablePkgList.add("jp.colopl.slingshot");
        cleanablePkgList.add("com.hotheadgames.google.free.bigwinstockcar");

        return cleanablePkgList;
	}
	
	public static boolean isProtectedPackage(String packageName) {
		List<String> patternList = new ArrayList<String>();
		patternList.add("com.mobisystems(.*)");
		patternList.add("com.tp.android(.*)");
		patternList.add("com.g6677.android(.*)");
		patternList.add("com.degoo.android(.*)");
		patternList.add("com.tabtale(.*)");
		patternList.add("com.libiitech(.*)");
		patternList.add("com.doodlejoy.studio(.*)");
		for (String pattern : patternList) {
			if (matchesRegex(pattern, packageName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 将列表中应用的cache1目录改回cache
	 */
	public static void restoreExternalCache() {
	    try {
    	    String status = Environment.getExternalStorageState();
    		if (status.equals(Environment.MEDIA_MOUNTED)) {
    			File sdDir = Environment.getExternalStorageDirectory();
    			List<String> cleanablePackages = CacheCleaner.getCleanablePackages();
    			for (String pkgName : cleanablePackages) {
    				File dataCacheFile = new File(sdDir.getAbsolutePath() + File.separator + 
    						"Android/data" + File.separator + pkgName + "/cache1");
    				if(dataCacheFile.exists() && dataCacheFile.isDirectory()) {
    					dataCacheFile.renameTo(new File(sdDir.getAbsolutePath() + 
    							File.separator +"Android/data" + File.separator + pkgName + "/cache"));
    				}
    			}
    		}
    	} catch (Exception e) {
    	}
	}
}
