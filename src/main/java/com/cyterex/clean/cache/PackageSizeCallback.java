/*
 * Handles the result of CacheScanner's size query for one package. It stores the package's cache
 * size in the scanner. On API 14 and above, when internal plus external cache is above zero, the
 * scanner has not failed and both exclusion checks pass, it adds an AppItem to the shared results
 * and sends message 0 with the running total. On each of its three completion paths it increments
 * scannedCount. The callback that brings the count to the label count sends message 1 with the
 * results, and the others send message 2 with a ScanProgress.
 */
package com.cyterex.clean.cache;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Message;

import com.cyterex.clean.model.event.ScanProgress;
import com.cyterex.util.CacheCleaner;
import com.cyterex.util.DensityUtil;

import java.util.List;

/**
 * Receives package size info and reports cache sizes and scan progress to the scanner.
 */
@SuppressLint("NewApi")
final class PackageSizeCallback extends IPackageStatsObserver.Stub {
	String packageName;
	String label;
	/**
	 * The scanner's shared results list; every message passes this same list object, not a
	 * snapshot of it.
	 */
	private List results;
	final CacheScanner scanner;

	public PackageSizeCallback(CacheScanner cacheScanner, String pkg, List appCache, String label) {
		this.scanner = cacheScanner;
		this.packageName = pkg;
		this.results = appCache;
		this.label = label;
	}

	@Override
	public final void onGetStatsCompleted(PackageStats pStats, boolean bool) {
		try {
			// Overwritten by each callback, so these fields hold only the most recent package's
			// values.
			this.scanner.currentData = 0;
			this.scanner.currentCache = pStats.cacheSize;
			// Below API 14 nothing is listed or totalled, and only the count advances.
			if (Build.VERSION.SDK_INT >= 14) {
				scanner.currentCache += pStats.externalCacheSize;
				if (pStats.cacheSize + pStats.externalCacheSize > 0L) {
					com.cyterex.clean.model.bean.AppItem appCacheDescription = new com.cyterex.clean.model.bean.AppItem();
					appCacheDescription.version = DensityUtil.getAppName(this.scanner.context, packageName);
					appCacheDescription.message = packageName;
					appCacheDescription.folderCount = pStats.cacheSize + pStats.externalCacheSize;
					// After any failure, later packages are neither listed nor added to totalSize.
					if (!scanner.failed) {
						// The second check reads CacheCleaner.getCleanablePackages() again on each
						// callback and skips the packages it names; the first check tests the new
						// AppItem against the scanner's stored list.
						if ((!scanner.whitelist.contains(appCacheDescription)) && (!CacheCleaner.getCleanablePackages().contains(packageName))) {
							// totalSize counts only listed packages, for example 2 MB of internal
							// and 1 MB of external cache adds 3 MB.
							scanner.totalSize += (pStats.cacheSize + pStats.externalCacheSize);
							results.add(appCacheDescription);
							com.cyterex.clean.model.bean.AppList appList = new com.cyterex.clean.model.bean.AppList(results, this.scanner.totalSize);
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = appList;
							scanner.handler.sendMessage(msg);
						}
					}
				}
			}
			scanner.scannedCount++;
			// With 40 labels, the 40th callback sends message 1, and an earlier one sends message
			// 2 with a count such as 12 of 40.
			if (scanner.scannedCount == scanner.labels.size()) {
				com.cyterex.clean.model.bean.AppList appList = new com.cyterex.clean.model.bean.AppList(results, scanner.totalSize);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = appList;
				scanner.handler.sendMessage(msg);
			} else {
				ScanProgress scanProgress = new ScanProgress(this.scanner.scannedCount, scanner.labels.keySet().size(), label);
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = scanProgress;
				scanner.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Marks the scanner as failed so that later callbacks stop listing, but still counts
			// this package so that message 1 can still be sent.
			e.printStackTrace();
			scanner.failed = true;
			scanner.scannedCount++;
			if (scanner.scannedCount == scanner.labels.size()) {
				com.cyterex.clean.model.bean.AppList appList = new com.cyterex.clean.model.bean.AppList(results, scanner.totalSize);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = appList;
				scanner.handler.sendMessage(msg);
			} else {
				ScanProgress scanProgress = new ScanProgress(this.scanner.scannedCount, scanner.labels.keySet().size(), label);
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = scanProgress;
				scanner.handler.sendMessage(msg);
			}
		} catch (Throwable e) {
			scanner.scannedCount++;
			if (scanner.scannedCount == scanner.labels.size()) {
				com.cyterex.clean.model.bean.AppList appList = new com.cyterex.clean.model.bean.AppList(results, scanner.totalSize);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = appList;
				scanner.handler.sendMessage(msg);
			} else {
				ScanProgress scanProgress = new ScanProgress(this.scanner.scannedCount, scanner.labels.keySet().size(), label);
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = scanProgress;
				scanner.handler.sendMessage(msg);
			}
		}
	}
}
