package com.cyterex.clean.cache;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.cyterex.clean.R;
import com.cyterex.util.DensityUtil;

import java.io.File;
import java.util.List;

/**
 * Receives package size info and adds packages with cache to the cleaner's results.
 */
@SuppressLint("NewApi")
class CacheSizeObserver extends IPackageStatsObserver.Stub {
	private static final Object COUNT_LOCK = new Object();
	String packageName;
	JunkScanner cleaner;
	private List<com.cyterex.clean.model.bean.AppItem> results;

	public CacheSizeObserver(JunkScanner cacheCleaner, String pkg, List<com.cyterex.clean.model.bean.AppItem> appCache) {
		this.cleaner = cacheCleaner;
		this.packageName = pkg;
		this.results = appCache;
	}

	/**
	 * Each callback adds its cache to totalCacheSize and raises queriedCount, even after
	 * sizeQueryDone is set. Once it is set, only adding to results and posting the path stop.
	 */
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean bool) {

		if (Build.VERSION.SDK_INT < 14) {

			// Below API 14 only internal cache counts, and the posted path is prefixed with the
			// R.string.sx text.
			if (pStats.cacheSize > 0) {
				com.cyterex.clean.model.bean.AppItem appCacheDescription = new com.cyterex.clean.model.bean.AppItem();
				appCacheDescription.version = DensityUtil.getAppName(this.cleaner.context, packageName);
				appCacheDescription.message = packageName;
				appCacheDescription.folderCount = pStats.cacheSize;

				if (!cleaner.sizeQueryDone) {
					results.add(appCacheDescription); // add to list of apps with
					// caches
					cleaner.postScannedPath(cleaner.context.getString(R.string.sx) + File.separator + appCacheDescription.version);
				}
			}
			synchronized (COUNT_LOCK) {
				cleaner.totalCacheSize += pStats.cacheSize; // increase total cache size
			}
		} else {

			// Packages without cache are counted in queriedCount but not listed.
			if (pStats.cacheSize + pStats.externalCacheSize > 0) {
				com.cyterex.clean.model.bean.AppItem appCacheDescription = new com.cyterex.clean.model.bean.AppItem();
				appCacheDescription.version = DensityUtil.getAppName(this.cleaner.context, packageName);
				appCacheDescription.message = packageName;
				appCacheDescription.folderCount = pStats.cacheSize + pStats.externalCacheSize;

				if (!cleaner.sizeQueryDone) {
					results.add(appCacheDescription); // add to list of apps with
					// caches
					cleaner.postScannedPath(appCacheDescription.version);
				}

			}
			synchronized (COUNT_LOCK) {
				cleaner.totalCacheSize += pStats.cacheSize + pStats.externalCacheSize; // increase total cache size
			}

		}
		synchronized (COUNT_LOCK) {
			cleaner.queriedCount += 1;
		}
	}
}
