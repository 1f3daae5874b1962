/*
 * Handles the result of PackageMonitor's size query for one package. It copies each PackageStats
 * size into the given AppItem and stores the total of all sizes as its data size and file count.
 * Its apk size is internal plus external data. While the monitor is scanning, it counts the
 * package and posts an AppDataHolder. It then stores the item in the monitor's appInfos, keyed by
 * the item's message.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.cyterex.clean.model.event.AppDataHolder;

@SuppressLint("NewApi")
class PackageSizeObserver extends IPackageStatsObserver.Stub {
	com.cyterex.clean.model.bean.AppItem cacheInfo;
	PackageMonitor collector;

	public PackageSizeObserver(PackageMonitor packageCollectService, com.cyterex.clean.model.bean.AppItem cacheInfo) {
		this.collector = packageCollectService;
		this.cacheInfo = null;
		this.cacheInfo = cacheInfo;
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		long cacheSize, dataSize, codeSize, externalCacheSize, externalCodeSize, externalDataSize, externalMediaSize, externalObbSize, times = 0;
		String packageName;
		cacheSize = pStats.cacheSize;
		cacheInfo.folderCount = pStats.cacheSize;
		dataSize = pStats.dataSize;
		cacheInfo.sysCacheSize = pStats.dataSize;
		codeSize = pStats.codeSize;
		cacheInfo.apkCount = pStats.codeSize;
		packageName = pStats.packageName;
		cacheInfo.summary = pStats.packageName;
		if (Build.VERSION.SDK_INT >= 14) {
			externalCodeSize = pStats.externalCodeSize;
			cacheInfo.emptyFolders = pStats.externalCodeSize;
			externalCacheSize = pStats.externalCacheSize;
			cacheInfo.bigFiles = pStats.externalCacheSize;
			externalDataSize = pStats.externalDataSize;
			cacheInfo.residualSize = pStats.externalDataSize;
			externalMediaSize = pStats.externalMediaSize;
			cacheInfo.thumbnailSize = pStats.externalMediaSize;
			externalObbSize = pStats.externalObbSize;
			cacheInfo.logSize = pStats.externalObbSize;
			// On API 14 and above all eight sizes are added, for example cache 1, data 10, code
			// 20, external cache 2 and external data 5 give 38.
			times = cacheSize + dataSize + codeSize + externalCodeSize + externalCacheSize + externalDataSize + externalMediaSize + externalObbSize;
			// This runs after the sum, so the total uses internal data only, while setApkSize gets
			// internal plus external data, 10 + 5 = 15 in the example.
			dataSize += externalDataSize;
		} else {
			// Below API 14 only the three internal sizes count, and dataSize stays internal.
			times = cacheSize + dataSize + codeSize;
		}
		cacheInfo.fileCount = times;
		cacheInfo.setSummary(packageName);
		cacheInfo.setDataSize(times);
		cacheInfo.setApkSize(dataSize);
		// The count and the event happen only during a scan, while appInfos is updated whenever
		// the map exists.
		if (collector.scanning) {
			collector.processedCount++;
			EventBus.getDefault().post(new AppDataHolder(cacheInfo));
		}
		if (collector.appInfos != null) {
			// The key is the message set by the caller, not the package name reported in the
			// stats.
			collector.appInfos.put(cacheInfo.message, cacheInfo);
		}
	}
}
