/*
 * Finds how much cache each installed package holds by calling the hidden PackageManager size
 * query once for each package in the label map, and each call gets its own PackageSizeCallback.
 * scan sends message 3 to the handler before any query. The callbacks then update this object's
 * fields (scannedCount, totalSize, failed, currentCache) and send messages 0, 2 and finally 1 once
 * scannedCount reaches the label count. scan resets only index, so counters and the results list
 * carry over between scans on one instance.
 */
package com.cyterex.clean.cache;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.util.CacheCleaner;
import com.cyterex.util.IconLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheScanner {
	Handler handler;
	private IconLoader settings = null;
	Context context;
	/**
	 * Results list shared by every callback of a scan; scan's local list of package names is a
	 * separate object.
	 */
	private List packages;
	Map labels;
	private PackageManager packageManager;
	/**
	 * currentCache and currentData hold the last callback's values, while totalSize adds up the
	 * cache of the listed packages.
	 */
	long currentCache = 0, currentData = 0, totalSize = 0;
	List whitelist;
	int scannedCount = 0;
	/**
	 * Set when a query cannot be started or a callback throws an Exception, and from then on
	 * callbacks stop adding to the results.
	 */
	boolean failed;
	private int index = 0;

	public CacheScanner(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.settings = new IconLoader(context);
		this.packages = new ArrayList();
		this.packageManager = this.context.getPackageManager();
		whitelist = CacheCleaner.getCleanablePackages();
	}

	public final void scan() {
		// Labels come from the application object and fall back to IconLoader when it has none
		// (an empty map until PackageMonitor has loaded them). The key set decides which packages
		// are queried and how many callbacks complete the scan.
		labels = ApplicationEx.getInstance().getAppLabels();
		if (labels == null || labels.isEmpty()) {
			labels = settings.getInstalledAppLabels();
		}
		Message msg = new Message();
		msg.what = 3;
		this.handler.sendMessage(msg);
		// Copies the keys so that each label gets exactly one query; an empty map starts no query
		// and sends only message 3.
		List packages = new ArrayList(labels.keySet());
		this.index = 0;

		for (int i = 0; i < packages.size(); i++) {
			String pkgName = (String) packages.get(i);
			queryPackageSize(pkgName, (String) labels.get(pkgName));
		}
	}

	protected final void queryPackageSize(String pkgName, String label) {
		if (pkgName != null) {
			try {
				// Hidden PackageManager API, reached through reflection
				if (Build.VERSION.SDK_INT >= 24) {
					// The user id is the uid divided by 100000, Android's per-user uid range, so
					// uid 10123 gives user 0 and 1010123 gives user 10.
					Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", new Class[] { String.class, Integer.TYPE, IPackageStatsObserver.class });
					method.invoke(packageManager, new Object[] { pkgName, Process.myUid() / 100000, new PackageSizeCallback(this, pkgName, packages, label) });
				} else if (Build.VERSION.SDK_INT >= 17) {
					Method method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[] { String.class, Integer.TYPE, IPackageStatsObserver.class });
					// Below API 17 no query is made, so no callback arrives for the package.
					method.invoke(packageManager, new Object[] { pkgName, Process.myUid() / 100000, new PackageSizeCallback(this, pkgName, packages, label) });
				}
			} catch (Exception e) {
				// A failed query produces no callback for this package, so scannedCount does not
				// count it.
				failed = true;
				e.printStackTrace();
			}
		}
	}
}
