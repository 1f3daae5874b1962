/*
 * Finds leftover files around package events and offers them for deletion through
 * ResidualCleanDialogActivity. One instance is kept per process for a MainService: the constructor
 * registers a package broadcast receiver, builds the set of APK folders (each storage root joined
 * with each CacheManager APK path), starts a LeftoverFileObserver on a background thread and
 * registers with EventBus. On an install the receiver looks in those folders for an APK file of
 * the installed package and version. A PackageEntry event instead scans the rule store for folders
 * and files tied to that package. An ArrayHolder event deletes the chosen paths and a toast
 * follows on the main thread; release undoes the registrations.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.ResidualCleanDialogActivity;
import com.cyterex.clean.model.event.ArrayHolder;
import com.cyterex.clean.model.event.CleanFinishedEvent;
import com.cyterex.clean.model.event.NameSetter;
import com.cyterex.clean.model.event.PackageEntry;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.AppInfo;
import com.cyterex.util.CacheCleaner;
import com.cyterex.util.CacheManager;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DeviceInfo;
import com.cyterex.util.IconLoader;
import com.cyterex.util.LeftoverFileObserver;
import com.cyterex.util.RecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageResidualCleaner {

	/**
	 * Set to null by release, so the next getInstance builds a new instance.
	 */
	private static PackageResidualCleaner instance = null;

	
	private MainService service;
	
	private BroadcastReceiver packageReceiver;

	private IconLoader storageUtil;
	
	/**
	 * Storage roots from IconLoader, read once in the constructor; onEventAsync fetches its own
	 * copy for each event.
	 */
	private List<String> storageRoots;
	
	/**
	 * Every root plus APK-folder combination; buildResidualDirs replaces the whole set rather than
	 * clearing it.
	 */
	private HashSet<String> residualDirs;
	
	private LeftoverFileObserver fileWatcher;

	private static long getFileSize(File file) {
		return DeviceInfo.directorySize(file);
	}

	/**
	 * The service argument is used only when no instance exists; later calls return the existing
	 * one.
	 */
	public static PackageResidualCleaner getInstance(MainService service) {

		if (instance == null) {
			instance = new PackageResidualCleaner(service);
		}
		return instance;
	}

	private PackageResidualCleaner(MainService service) {
		this.service = service;
		packageReceiver = new BroadcastReceiver() {

			@Override
			public synchronized void onReceive(Context context, Intent intent) {
				// Passes every ACTION_PACKAGE_ADDED, and any other action except
				// ACTION_PACKAGE_REPLACED when EXTRA_REPLACING is true, which with this filter
				// means a removal that is part of an update; REPLACED never passes.
				if ((!intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && intent
						.getBooleanExtra(Intent.EXTRA_REPLACING, false))
						|| intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					try {
						final String dataString = intent.getDataString();
						if (!TextUtils.isEmpty(dataString)) {
							// Strips the 8-character "package:" scheme, e.g.
							// "package:com.example.app" becomes "com.example.app".
							String packageId = dataString.substring(8);
							String apkPath = findApkPath(packageId);
							if (!TextUtils.isEmpty(apkPath)) {
								showAfterInstallDialog(apkPath, packageId);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		this.service.registerReceiver(packageReceiver, intentFilter);
		
		storageUtil = new IconLoader(this.service);
		
		storageRoots = storageUtil.getStoragePaths();
		
		buildResidualDirs();
		
		// The observer is created off the calling thread, so fileWatcher can still be null for a
		// while after construction.
		if(storageRoots != null && storageRoots.size() > 0) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						fileWatcher = new LeftoverFileObserver(storageRoots, PackageResidualCleaner.this.service);
						fileWatcher.startWatching();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		// Registration is what lets the onEvent methods below receive posted events.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Returns the absolute path of the first APK in the residual folders whose package name is
	 * pkgId and whose versionCode equals the installed one, or "" if none matches.
	 */
	private String findApkPath(String pkgId) {

		// Rebuilt here because the rule store may still be loading when the constructor runs.
		buildResidualDirs();
		// Iterates a copy of the set.
		List<String> tempList = new ArrayList<String>(residualDirs);
		for(String adir : tempList) {
			
			File apkDir = null;
			// A folder that runs out of memory while listing or parsing is skipped and the search
			// moves on.
			try {
				apkDir = new File(adir);
				File[] ff = apkDir.listFiles();
				if(ff != null) {
					for (File f : ff) {
						if (f != null && f.exists() && f.isFile() && f.getName().endsWith(".apk")) {
							Map<String, Integer> versionMap = readApkVersionMap(f.getAbsolutePath());
							// versionMap holds at most one entry, so containsValue compares just
							// that APK's versionCode.
							if (versionMap.containsKey(pkgId)
									&& versionMap.containsValue(DensityUtil.getVersionCode(service, pkgId))) {
								return f.getAbsolutePath();
							}
						}
					}
				}
			} catch (java.lang.OutOfMemoryError e) {
				
			}
		}
		
		return "";
	}

	private void showAfterInstallDialog(String apkPath, String packageId) {

		// Shown by default when the preference is unset; the APK's own size is sent as foldSize.
		if (ApplicationEx.getPrefs().getBoolean("apk_after_install", true)) {
			File file = new File(apkPath);
			if (file.exists()) {
				String[] dirList = new String[] { apkPath };
				Intent intent = new Intent();
				intent.setClass(service, ResidualCleanDialogActivity.class);
				intent.putExtra("apkPath", apkPath);
				intent.putExtra("dirList", dirList);
				intent.putExtra("appName", 
						DensityUtil.getAppName(service, packageId));
				intent.putExtra("foldSize", 
						file.length());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
	}

	/**
	 * 查找该留下目录是否被当前已安装的应用占用
	 */
	private boolean isAnyPathInUse(String desc, Set<String> whiteSet) {

		// Returns true when a rule key that CacheCleaner.isPathPrefix accepts for desc lists an
		// owning package found in whiteSet; any exception yields false.
		try {
			Map<String, List<AppInfo>> ruleMap = service.getRuleStore().getAppEntries();

			for (String key : ruleMap.keySet()) {

				if (CacheCleaner.isPathPrefix(desc, key)) {
					List<AppInfo> list = ruleMap.get(key);
					for (AppInfo is : list) {
						if (isPackageNameInSet(is.path, whiteSet)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Maps the archive's package name to its versionCode; an empty path, an unparsable archive or
	 * an error gives an empty map.
	 */
	private Map<String, Integer> readApkVersionMap(String path) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (!TextUtils.isEmpty(path)) {
			try {
				PackageManager pm = service.getPackageManager();
				PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					map.put(packageInfo.packageName, packageInfo.versionCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	private void buildResidualDirs() {
		// Roots and folders are joined by plain concatenation, e.g. "/storage/x" and "/Download"
		// give "/storage/x/Download"; the set drops duplicates.
		synchronized (CacheManager.getInstance().getLock()) {

			residualDirs = new HashSet<String>();

			List<String> apkDirs = CacheManager.getInstance().getApkPaths();
			for (String root : storageRoots) {
				for (String adir : apkDirs) {
					String rapkDir = root + adir;
					if (!residualDirs.contains(rapkDir)) {
						residualDirs.add(rapkDir);
					}
				}
			}
		}
	}
	
	/**
	 * Names may be joined with "+": true if any non-empty trimmed part is in set, e.g.
	 * "com.a+com.b" matches a set holding "com.b". Without "+" only an exact, untrimmed match
	 * counts; a null set or empty name gives false.
	 */
	private static boolean isPackageNameInSet(String packageName, Set<String> set) {
		if(set == null) {
			return false;
		}
		
		if(!TextUtils.isEmpty(packageName) && packageName.indexOf("+") != -1) {
			String[] duplicatePackageName = packageName.split("\\+");
			
			if(duplicatePackageName != null) {
				for(String pkgName : duplicatePackageName) {
					if(!TextUtils.isEmpty(pkgName) 
							&& set.contains(pkgName.trim())) {
						return true;
					}
				}
				
				return false;
			} else {
				return false;
			}
		} else {
			return TextUtils.isEmpty(packageName) ? false : set.contains(packageName);
		}
	}
	
	/**
	 * True only when the exact full path is in the service whitelist.
	 */
	private boolean isProtected(String desc) {
		Set<String> whiteSet = service.getWhitelist();
		if (whiteSet != null) {
			try {
				if (whiteSet.contains(desc)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Handles a record description holding "/<<<". Under each root it lists the folder before the
	 * marker; each child whose relative path matches the pattern (segments up to the first "<<<"
	 * one, marker removed, as a regex with find) yields a path where every "<<<" segment becomes
	 * the child's name. Paths that exist are added to resultList and their sizes summed, e.g.
	 * "/Foo/<<<bar\d+/cache" with child "bar12" gives root+"/Foo/bar12/cache".
	 */
	protected long collectPatternResidues(RecordInfo recordInfo, List<String> resultList) {
		
		long totalSize = 0;
		if(recordInfo.description.indexOf("/<<<") != -1) {
			String dirPath = recordInfo.description.substring(0, recordInfo.description.indexOf(
					"/<<<"));
			// A leading "/" gives an empty first segment, which both path-building loops skip.
			String[] descStrings = recordInfo.description.split("/");
			
			if(descStrings != null) {
				for(String root : storageRoots) {
					String rawDirPath = root + dirPath;
					File dirFile = new File(rawDirPath);
					if (dirFile.exists()) {
						try {
							File[] subFiles = dirFile.listFiles();
							// Unreadable or empty folders are skipped.
							if(subFiles == null || subFiles.length == 0) {
								continue;
							}
							for (File file : subFiles) {
								if (file != null && file.exists()) {
									
									String fileDesc = storageUtil.toRelativePath(storageRoots, 
											file.getAbsolutePath());
									
									StringBuilder compareStr = new StringBuilder();
									for(int i = 0; i < descStrings.length; i++) {
										if(!TextUtils.isEmpty(descStrings[i])) {
											compareStr.append("/" 
													+ descStrings[i]);
										}
										
										if(descStrings[i].startsWith("<<<")) {
											break;
										}
									}
									
									String compareString = compareStr.toString().replace(
											"<<<", "");
									// compareString is the same for every child; with find a
									// partial match is enough.
									Pattern ptn = Pattern.compile(compareString);
									Matcher matcher = ptn.matcher(fileDesc);
									if(matcher.find()) {
										StringBuilder strBuilder = new StringBuilder();
										String[] descStrins2 = new String[descStrings.length];
										for(int i = 0; i < descStrings.length; i++) {
											if (!TextUtils.isEmpty(descStrings[i])
													&& descStrings[i].startsWith(
															"<<<")) {
												descStrins2[i] = file.getName();
											} else {
												descStrins2[i] = descStrings[i];
											}
										}
										
										for(String descStrinEle : descStrins2) {
											if(!TextUtils.isEmpty(descStrinEle)) {
												strBuilder.append("/" + descStrinEle);
											}
										}

										File resultFile = new File(root + strBuilder.toString());
										if (resultFile.exists()) {
											resultList.add(root + strBuilder.toString());
											long fsize = getFileSize(resultFile);
											totalSize += fsize;

										}
									}
								}
							}
						} catch (OutOfMemoryError e) {
						}
					}
				}
			}
			
		}
		
		return totalSize;
	}

	/**
	 * Clears the singleton first; a second call is harmless because a failing unregisterReceiver
	 * is caught and EventBus unregistration is guarded.
	 */
	public void release() {
		instance = null;
		
		if(fileWatcher != null) {
			fileWatcher.stopWatching();
		}
		
		try {
			service.unregisterReceiver(packageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Runs on an EventBus background thread. Announces the package name through NameSetter, then,
	 * unless ApkManagerActivity is running, gathers leftover paths from rule-store app entries
	 * (totalSize) and advice records (totalSize2), and opens the dialog if any exist and the
	 * package is not ignored.
	 */
	public void onEventAsync(PackageEntry entry) {
		PackageInfo packageInfo = entry.getPackageInfo();
		NameSetter ns = new NameSetter();
		ns.setName(packageInfo.packageName);
		EventBus.getDefault().post(ns);
		
		String pkgTitle = entry.name;
		if(!ApkManagerActivity.isRunning) {
			String packageId = packageInfo.packageName;
			try {
				PackageManager pm = service.getPackageManager();
				String applicationName = packageInfo.applicationInfo.loadLabel(pm).toString();
				// The loaded label replaces entry.name unless it equals the package id; an empty
				// label falls through to the package id below.
				if(TextUtils.isEmpty(applicationName) || !applicationName.equals(packageId)) {
					pkgTitle = applicationName;
				}
			} catch(Exception e) {
			}
			
			if(TextUtils.isEmpty(pkgTitle)) {
				pkgTitle = packageId;
			}
			
			long totalSize = 0;
			long totalSize2 = 0;
			List<String> existList = new ArrayList<String>();
			// Keys of the installed-app map are compared with package names and its values with
			// lowercased labels, to tell whether a folder still has an owner.
			Set<String> whiteSet = storageUtil.getInstalledAppLabels().keySet();
			Map<String, String> r2summary = storageUtil.getInstalledAppLabels();
			String rid = packageId.trim();
			
			Map<String, List<AppInfo>> ruleMap = service.getRuleStore().getAppEntries();
			// This local list shadows the field, so roots are read again for each event.
			List<String> storageRoots = storageUtil.getStoragePaths();
			for(String pkgKey : ruleMap.keySet()) {
				try {
					if(!TextUtils.isEmpty(pkgKey)) {
						String packageStr = pkgKey.trim();
						List<AppInfo> arrList = ruleMap.get(packageStr);
						if(arrList == null) continue;
						// Key form 1, two or more ">>>" markers: everything after the first
						// marker, markers removed, is a regex tried on the package id; on a hit
						// the text before the first marker plus the package id names the folder,
						// e.g. "data/>>>^com\.foo>>>" with "com.foo.bar" checks
						// root+"/data/com.foo.bar".
						if (packageStr.indexOf(">>>") != -1
								&& packageStr.indexOf(">>>") != packageStr
										.lastIndexOf(">>>")) {

							String TRPattern = packageStr.substring(
									packageStr.indexOf(">>>")).replace(
											">>>", "");
							Pattern ptn = Pattern.compile(TRPattern);
							Matcher matcher = ptn.matcher(packageId);
							if(matcher.find()) {
								//根据pattern查找留下的目录
								String TRPattern2 = packageStr.substring(0, packageStr.indexOf(">>>"));
								
								for(String root : storageRoots) {
									String dirPath = root + File.separator + TRPattern2 + packageId;
									File targetFile = new File(dirPath);
									if(targetFile.exists()) {
										existList.add(dirPath);
										
										totalSize += getFileSize(targetFile);
									}
								}
							}
						} else if (packageStr.indexOf("<<<") != -1) {
							// Key form 2, a "<<<" marker, used only when an entry's lowercased
							// package equals the package id. The folder is the text before "/<<<"
							// and the pattern the text from "<<<" with markers removed; a key
							// without "/<<<" makes substring throw, and the per-key catch skips
							// it.
							for (AppInfo is : arrList) {
								if (is.path.toLowerCase().equals(packageId)) {
									String dirPath = packageStr.substring(0,
											packageStr.indexOf("/<<<"));
									String fileNamePattern = packageStr.substring(
											packageStr.indexOf("<<<")).replace(
											"<<<", "");

									Iterator iterator = storageRoots.iterator();
									while (iterator.hasNext()) {
										String root = (String) iterator.next();
										String rawDirPath = root + File.separator + dirPath;
										File file = new File(rawDirPath);
										File[] listedFiles = file.listFiles();
										if (listedFiles == null) {
											continue;
										}

										// The part before the first separator, appended to the
										// folder's absolute path, is a regex for children; the
										// rest is a fixed suffix added to each matching child and
										// kept only if it exists.
										if (fileNamePattern.indexOf(File.separator) != -1) {
											// 目标文件夹中含有子文件夹
											String subDirString = fileNamePattern.substring(0,
													fileNamePattern.indexOf(File.separator));
											String absolutePath = rawDirPath + File.separator + subDirString;
											for (File subFile : listedFiles) {
												Pattern ptn = Pattern.compile(absolutePath);
												Matcher matcher = ptn.matcher(subFile.getAbsolutePath());
												if (matcher.find()) {
													String fileName = fileNamePattern
															.substring(fileNamePattern
																	.indexOf(File.separator));
													File resultSubFile = new File(subFile
															.getAbsolutePath() + fileName);
													if (resultSubFile.exists()) {
														existList.add(resultSubFile.getAbsolutePath());
														long filesSize = getFileSize(resultSubFile);
														totalSize += filesSize;
													}
												}
											}
										} else {
											// 匹配 根据<<<的regex匹配文件
											String absolutePath = rawDirPath + File.separator + fileNamePattern;
											// Each child whose absolute path matches folder plus
											// pattern as a regex with find is kept.
											for (File subFile : listedFiles) {
												try {
													Pattern ptn = Pattern.compile(absolutePath);
													Matcher matcher = ptn.matcher(subFile
															.getAbsolutePath());
													if (matcher.find()) {
														existList.add(subFile.getAbsolutePath());
														long size = getFileSize(subFile);
														totalSize += size;
													}
												} catch (OutOfMemoryError oom) {

												} catch (Exception e) {
												}
											}
										}
									}
								}
							}
						} else {
							// Key form 3, a plain relative path: offered only if some entry names
							// this package and no entry's package or label belongs to an installed
							// app; the scan stops at the first such owner.
							if (packageStr.indexOf("<<<") == -1) {
								boolean isMatchBuildIn = false;
								boolean anyWhiteHit = false;
								for (AppInfo appInfo : arrList) {
									if (packageStr.indexOf(">>>") != -1
											&& packageStr.lastIndexOf(">>>") != packageStr
													.indexOf(">>>")) {
										break;
									}

									if (packageId.equals(appInfo.path)) {
										// 是当前安装的包
										isMatchBuildIn = true;
									}

									if (isPackageNameInSet(appInfo.path, whiteSet)) {
										anyWhiteHit = true;
										break;
									} else {
										if (!TextUtils.isEmpty(appInfo.label)) {
											String r2m = appInfo.label.trim().toLowerCase();
											anyWhiteHit = r2summary != null && 
													!TextUtils.isEmpty(r2m) && 
													r2summary.containsValue(r2m);
											
											if (anyWhiteHit) {
												break;
											}
										}
									}
								}

								if (!anyWhiteHit && isMatchBuildIn) {
									for (String root : storageRoots) {
										// Root and key are joined without a separator here, unlike
										// the forms above; a folder that isAnyPathInUse ties to an
										// installed app is skipped.
										String dirPath = root + packageStr;
										File f = new File(dirPath);
										if (f.exists() && !isAnyPathInUse(packageStr, whiteSet)) {
											existList.add(dirPath);
											long fsize = getFileSize(f);
											totalSize += fsize;
										}
									}
								}
							}
						}
					}
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
			}
			
			//根据包名记录查找留下的文件
			try {
				// Advice records are keyed by the trimmed package id.
				Map<String, List<RecordInfo>> records = service.getRuleStore().getAdviceEntries();
				if (records.containsKey(rid)) {
					for (String root : storageRoots) {
						List<RecordInfo> recordInfos = records.get(rid);
						for (RecordInfo recordInfo : recordInfos) {
							String rawPath = root + recordInfo.description;
							// Whitelisted full paths are never offered.
							if (isProtected(rawPath)) {
								continue;
							}
							
							// height 0 marks a literal path checked under each root; other records
							// are patterns, scanned only on the first root because
							// collectPatternResidues already walks every root.
							if (recordInfo.height == 0) {
								File file = new File(root + recordInfo.description);
								if (file.exists()) {
									existList.add(root + recordInfo.description);
									totalSize2 += getFileSize(file);
								}
							} else if (root.equals(storageRoots.get(0))) {
								try {
									long patternTotalSize = collectPatternResidues(recordInfo, existList);
									totalSize2 += patternTotalSize;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (existList.size() != 0) {
				String[] paths = new String[existList.size()];
				for (int i = 0; i < existList.size(); i++) {
					paths[i] = existList.get(i);
				}

				// isStorage tells the dialog whether advice records contributed any bytes.
				totalSize = (totalSize + totalSize2);
				boolean isStorageScan = totalSize2 > 0;
				// Both ignore checks must pass; if the IconLoader check throws, the dialog is
				// still shown.
				if(ApplicationEx.getInstance().getIgnoredPackages() == null 
						|| !ApplicationEx.getInstance().getIgnoredPackages().containsKey(rid)) {
					try {
						if(IconLoader.isPackageIgnored(service.getApplicationContext(), rid)) {
							return;
						}
					} catch (Exception e) {
					}
					
					Intent intent = new Intent();
					intent.setClass(service, ResidualCleanDialogActivity.class);
					intent.putExtra("pkgName", rid);
					intent.putExtra("dirList", paths);
					intent.putExtra("appName", pkgTitle);
					intent.putExtra("foldSize", totalSize);
					intent.putExtra("isStorage", isStorageScan);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Runs on a background thread; deletes the given paths, then posts CleanFinishedEvent.
	 */
	public void onEventAsync(ArrayHolder t) {
		String[] paths = t.getValues();
		if (paths != null) {
			CacheCleaner.deleteAll(paths);
			CleanFinishedEvent castEvent = new CleanFinishedEvent();
			EventBus.getDefault().post(castEvent);
		}
	}
	
	/**
	 * Shows the completion toast on the main thread, where Toast must run.
	 */
	public void onEventMainThread(CleanFinishedEvent t) {
		Toast.makeText(service, R.string.hr, Toast.LENGTH_LONG).show();
	}
}
