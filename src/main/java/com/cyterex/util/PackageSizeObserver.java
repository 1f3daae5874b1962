/*
 * Receives package size results through the IPackageStatsObserver binder interface and copies them
 * into the PackageSizeBean passed to the constructor, filling it in place. On API level 14 and
 * above, the external code, cache, data, media and OBB sizes are also copied and added to the
 * total. Below that level, only cache, data and code count.
 */
package com.cyterex.util;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.cyterex.clean.model.bean.PackageSizeBean;

public final class PackageSizeObserver extends IPackageStatsObserver.Stub {
	PackageSizeBean statsBean = null;

	public PackageSizeObserver(PackageSizeBean statsBean) {
		this.statsBean = statsBean;
	}

	/**
	 * Sets the package name as the summary and the summed total as the data size. The APK size is
	 * set to data plus external data, so 10 MB of data and 2 MB of external data give 12 MB.
	 */
	@Override
	public final void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
		long cacheSize = stats.cacheSize;
		this.statsBean.cacheSize = stats.cacheSize;

		long dataSize = stats.dataSize;
		this.statsBean.dataSize = stats.dataSize;

		long codeSize = stats.codeSize;
		this.statsBean.codeSize = stats.codeSize;

		String packageName = stats.packageName;
		this.statsBean.packageName = stats.packageName;

		if (Build.VERSION.SDK_INT >= 14) {
			long externalCodeSize = stats.externalCodeSize;
			this.statsBean.externalCodeSize = stats.externalCodeSize;

			long externalCacheSize = stats.externalCacheSize;
			this.statsBean.externalCacheSize = stats.externalCacheSize;

			long externalDataSize = stats.externalDataSize;
			this.statsBean.externalDataSize = stats.externalDataSize;

			long externalMediaSize = stats.externalMediaSize;
			this.statsBean.externalMediaSize = stats.externalMediaSize;

			long externalObbSize = stats.externalObbSize;
			this.statsBean.externalObbSize = stats.externalObbSize;

			long totalSize = cacheSize + dataSize + codeSize + externalCodeSize + externalCacheSize + externalDataSize
					+ externalMediaSize + externalObbSize;
			this.statsBean.totalSize = totalSize;

			this.statsBean.setSummary(packageName);
			this.statsBean.setDataSize(totalSize);
			this.statsBean.setApkSize(dataSize + externalDataSize);
		} else {
			long totalSize = cacheSize + dataSize + codeSize;
			this.statsBean.totalSize = totalSize;

			this.statsBean.setSummary(packageName);
			this.statsBean.setDataSize(totalSize);
			this.statsBean.setApkSize(dataSize);
		}
	}
}
