/*
 * Scans device storage for cleanable items and publishes each one on the default EventBus as a
 * JunkInfo wrapped in a SourceHolder. The items include per-app caches, leftover folders of
 * removed apps, APK files, custom and user-chosen folders, and empty folders, logs and temp files.
 * start() launches four worker threads that run independently. One sums app cache sizes through
 * package-size observers. One applies cache rules for installed packages. One handles APKs, custom
 * folders and fixed leftover folders. One handles rules for removed apps, the Android/data
 * subfolders and a timed walk of the storage tree. Each worker posts its own CountHolder2
 * completion code, and cancel() sets a volatile flag that the loops poll. The rule maps are only
 * read, while the scratch set collectedPaths is replaced and filled under the instance lock.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.data.ApkFolderList;
import com.cyterex.clean.data.KeywordList;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.PackageEntry;
import com.cyterex.clean.model.bean.ScanOption;
import com.cyterex.clean.model.entry.CacheType;
import com.cyterex.clean.model.entry.CleanAction;
import com.cyterex.clean.model.entry.DisplayMode;
import com.cyterex.clean.model.entry.JunkCategory;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.event.CountHolder2;
import com.cyterex.clean.model.event.IdHolder;
import com.cyterex.clean.model.event.ScanStoppedEvent;
import com.cyterex.clean.model.event.SourceHolder;
import com.cyterex.clean.model.event.TextHolder2;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.util.AppInfo;
import com.cyterex.util.CacheCleaner;
import com.cyterex.util.CacheManager;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DeviceInfo;
import com.cyterex.util.IconLoader;
import com.cyterex.util.RecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class JunkScanner {
   /**
    * Scratch set of absolute paths that the collect helpers fill for one custom folder, one
    * hash-named folder or the user-chosen folders. A fresh set is made for each group because the
    * posted JunkInfo stores the set itself, not a copy. Refilling an old set would change an item
    * already posted. Every write shown happens while the instance lock is held: either inside
    * scanAllJunk, which fileThread calls within synchronized(this), or inside the synchronized
    * block in scanAndroidDataDirs.
    */
   private Set<String> collectedPaths;
   /**
    * Folder paths read from the application object in scanApkFiles. Unlike the cache manager and
    * ApkFolderList folders, these are listed as they stand, with no storage root put in front.
    */
   private Set<String> extraApkDirs;
   /**
    * Per-app cache entries, passed to every CacheSizeObserver made in queryPackageSize.
    * appCacheThread creates the list before any query starts. addAppCacheItem later sorts it and
    * attaches it to the single AppCache item.
    */
   private List<AppItem> appCacheItems;
   /**
    * Result sets of the storage walk, filled by scanTreeForTrash. dataThread creates them just
    * before collectJunk, and each non-empty set is posted by reference as one aggregate item.
    */
   private Set<String> emptyFolders;
   private Set<String> logFiles;
   private Set<String> tempFiles;
   /**
    * Start of the storage walk. scanTreeForTrash stops descending once 30000 ms have passed since
    * this time, so a very large tree gives partial empty-folder, log and temp results instead of
    * an open-ended scan.
    */
   private long treeScanStartTime = 0L;
   /**
    * Ensures the AppCache item and its completion code are posted at most once per start().
    * start() resets it to false.
    */
   private boolean appCacheReported = false;
   /**
    * True whenever no size answers are being awaited. It starts true and queryPackageSizes sets it
    * false before querying. It becomes true again when querying is skipped or a query fails, or
    * when cancel() runs. The wait loop in appCacheThread ends as soon as it reads true.
    */
   boolean sizeQueryDone = true;
   /**
    * Moment the size queries began, used to cap the appCacheThread wait at 15000 ms.
    */
   private long sizeQueryStartTime = 0L;
   /**
    * Running byte total and count of answered size queries, both reset by queryPackageSizes. Like
    * sizeQueryDone, they are package-private, and queryPackageSize passes this scanner to each
    * CacheSizeObserver it creates.
    */
   long totalCacheSize = 0L;
   int queriedCount = 0;
   /**
    * Cancellation flag polled by the loops on all four workers. It is volatile so a cancel() from
    * another thread is seen without locking. Once it is set, postJunkItem, postScannedPath and the
    * three notify methods post nothing more.
    */
   private volatile boolean cancelled = false;
   /**
    * Byte total of every existing user-chosen path in the current scanUserJunk pass, counted
    * before the folder contents are filtered.
    */
   private long userJunkSize = 0L;
   /**
    * First worker: starts the size queries, waits for answers within the time limit, then posts at
    * most one AppCache item followed by completion code 5.
    */
   private Thread appCacheThread = new Thread(new Runnable() {
      @Override
      public void run() {
         // The list must exist before queryPackageSizes runs, because each queryPackageSize call
         // passes this.appCacheItems to a new observer. Assigning it afterwards would hand those
         // observers null.
         JunkScanner.this.appCacheItems = Collections.synchronizedList(new ArrayList<AppItem>());
         JunkScanner.this.queryPackageSizes();

         // wait for the size observers, at most 15 seconds
         while(JunkScanner.this.queriedCount < JunkScanner.this.installedApps.size() && !JunkScanner.this.sizeQueryDone && System.currentTimeMillis() - JunkScanner.this.sizeQueryStartTime <= 15000L) {
            try {
               Thread.sleep(50L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // totalCacheSize is read as it stands. After a timeout it holds only the sizes summed so
         // far, and a total of 0 posts no item. Code 5 is still posted unless the scan was
         // cancelled.
         if(!JunkScanner.this.appCacheReported) {
            JunkScanner.this.appCacheReported = true;
            JunkScanner.this.sizeQueryDone = true;
            // Runs even after a cancel, but postJunkItem then drops the item, so only the sort and
            // size assignment take effect.
            JunkScanner.this.addAppCacheItem(JunkScanner.this.totalCacheSize);
            if(!JunkScanner.this.cancelled) {
               EventBus.getDefault().post(new CountHolder2(5));
            }
         }
      }
   });
   /**
    * Second worker: applies the cache rules of installed packages, then reports completion code 2
    * through notifyScanPhase.
    */
   private Thread ruleThread = new Thread(new Runnable() {
      @Override
      public void run() {
         JunkScanner.this.scanPackageCacheRules();
         JunkScanner.this.notifyScanPhase();
      }
   });
   /**
    * Third worker: APK files first, then the custom and fixed leftover folders, then the known app
    * folders and the thumbnails folder, and finally completion code 4.
    */
   private Thread fileThread = new Thread(new Runnable() {
      @Override
      public void run() {
         JunkScanner.this.scanApkFiles();
         // scanAllJunk and its helpers replace and fill collectedPaths. dataThread does the same
         // inside its own synchronized(this) block, so both hold the instance lock to keep their
         // sets from being swapped mid-collection.
         synchronized(JunkScanner.this) {
            JunkScanner.this.scanAllJunk();
         }
         JunkScanner.this.scanKnownAppCaches();
         JunkScanner.this.scanThumbnails();
         JunkScanner.this.notifyScanDone();
      }
   });
   /**
    * Fourth worker: rules for removed apps, the Android/data subfolders, then the timed storage
    * walk. Completion code 3 is posted even when the walk throws, because the exception is caught
    * before notifyCleanDone.
    */
   private Thread dataThread = new Thread(new Runnable() {
      @Override
      public void run() {
         JunkScanner.this.scanInstalledAppRules();
         JunkScanner.this.scanAndroidDataDirs();

         try {
            // The three sets are created here so that collectJunk, which clears and fills them,
            // never sees null. They are replaced on each run of this thread.
            JunkScanner.this.emptyFolders = new HashSet<>();
            JunkScanner.this.logFiles = new HashSet<>();
            JunkScanner.this.tempFiles = new HashSet<>();
            JunkScanner.this.collectJunk();
         } catch (Exception e) {
            e.printStackTrace();
         }

         JunkScanner.this.notifyCleanDone();
      }
   });
   Context context;
   private IconLoader iconLoader;
   private String thumbnailTitle;
   /**
    * Package name to label map, either supplied or read through IconLoader. Its keys decide
    * installed status throughout. Its values are compared with lowercased rule labels in the
    * residual-rule pass.
    */
   private Map<String, String> installedApps;
   private Set<String> apkPaths;
   /**
    * Storage root paths, joined by plain string concatenation. Rule paths that start with a
    * separator are appended directly; others get File.separator in front.
    */
   List<String> storageRoots;
   /**
    * Root-relative folder paths mapped to their PackageEntry. The entry's hidden flag selects
    * database-only collection in scanAllJunk. Its enabled flag selects Clean or Keep in
    * addCustomFolder.
    */
   private Map<String, PackageEntry> customFolders;
   /**
    * Absolute paths the user chose to keep. With no rule list, matchesKeepRule tests exact
    * membership here, so a kept folder does not cover its subfolders in that check.
    */
   private Set<String> keepPaths;
   /**
    * Cache rules keyed by package name. From each RecordInfo the code reads description as a
    * root-relative path or a "<<<" pattern, height 0 for a fixed path, and width 1 for Clean and
    * selected. It reads title, path and author as app name, package name and description text.
    */
   private Map<String, List<RecordInfo>> cacheRules;
   /**
    * Residual rules keyed by a root-relative path that may carry ">>>" or "<<<" markers. Each
    * AppInfo gives owner packages in path, as one name or several joined by "+", plus an app label
    * in label.
    */
   private Map<String, List<AppInfo>> residualRules;
   private PackageManager packageManager;

   /**
    * Stores the inputs as given; only installedApps gets a fallback, read from IconLoader when the
    * passed map is null or empty. storageRoots, customFolders, apkPaths, cacheRules and
    * residualRules are iterated or queried without null checks, so callers must pass non-null
    * collections. The thumbnail title string and the package manager are fetched once here.
    */
   public JunkScanner(Context context, List<String> storageRoots, Map<String, PackageEntry> customFolders, Set<String> apkPaths, Set<String> keepPaths, Map<String, String> installedApps, Map<String, List<RecordInfo>> cacheRules, Map<String, List<AppInfo>> residualRules) {
      this.context = context;
      this.iconLoader = new IconLoader(this.context);
      this.thumbnailTitle = this.context.getResources().getString(R.string.tb);
      if(installedApps != null && installedApps.size() != 0) {
         this.installedApps = installedApps;
      } else {
         this.installedApps = this.iconLoader.getInstalledAppLabels();
      }

      this.apkPaths = apkPaths;
      this.storageRoots = storageRoots;
      this.customFolders = customFolders;
      this.keepPaths = keepPaths;
      this.cacheRules = cacheRules;
      this.residualRules = residualRules;
      this.packageManager = this.context.getPackageManager();
   }

   /**
    * Builds the single AppCache item from the per-app list. Nothing is posted for a total of 0 or
    * less. That is the case when queryPackageSizes skipped querying, because it reset
    * totalCacheSize to 0 and sent no query.
    */
   private void addAppCacheItem(long totalSize) {
      if(totalSize > 0L) {
         JunkInfo junk = new JunkInfo(JunkCategory.SimpleFileJunk, null, totalSize, "", CleanAction.Clean, true, "", "", "", null);
         junk.cacheType = CacheType.AppCache;
         Collections.sort(this.appCacheItems, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem first, AppItem second) {
               // Sorts descending by cache size (folderCount) by comparing, not subtracting, so
               // long sizes cannot overflow an int result. Sizes 5, 20, 10 sort to 20, 10, 5.
               return first.folderCount > second.folderCount ? -1 : (first.folderCount < second.folderCount ? 1 : 0);
            }
         });
         // The list is attached by reference, not copied, so the posted item and this scanner
         // share one list.
         junk.appItems = this.appCacheItems;
         junk.size = totalSize;
         this.postJunkItem(junk);
      }
   }

   /**
    * Single exit point for every JunkInfo. After cancel() nothing is posted. An item whose label
    * contains any ignored keyword, compared case-insensitively, is dropped. For example, a keyword
    * "Test" drops the label "my test data". Items with a null label skip the keyword test.
    */
   private void postJunkItem(JunkInfo junk) {
      if(!this.cancelled) {
         boolean ignored = false;
         if(junk.label != null) {
            for(String keyword : KeywordList.getIgnoredKeywords()) {
               if(junk.label.toLowerCase().contains(keyword.toLowerCase())) {
                  ignored = true;
                  break;
               }
            }
         }

         if(!ignored) {
            EventBus.getDefault().post(new SourceHolder(junk));
         }
      }
   }

   /**
    * Wraps a leftover file or folder in a ResidualJunk item marked Clean and selected, with the
    * size taken as passed. name fills one text field and packageName fills two. Callers pass
    * different things here: some pass a title twice, some a package name and an app name, some a
    * rule owner's path and label.
    */
   private void addResidualJunk(File file, String name, String packageName, long size) {
      this.postJunkItem(new JunkInfo(JunkCategory.ResidualJunk, null, size, name, CleanAction.Clean, true, packageName, packageName, file.getPath(), null));
   }

   /**
    * Posts a cache folder or file of an installed app. A blank app name falls back to
    * DensityUtil.getAppName and then to "Application". A directory is posted when it lists at
    * least one entry, whatever its computed size. A plain file is posted only when its size is
    * above 0. An OutOfMemoryError while listing drops the item silently.
    */
   private void addSimpleCache(File file, String appName, String packageName, String description, boolean clean) {
      if(TextUtils.isEmpty(appName)) {
         appName = DensityUtil.getAppName(this.context, packageName);
         if(TextUtils.isEmpty(appName)) {
            appName = "Application";
         }
      }

      // The label is the app name after DensityUtil.normalize with every whitespace run removed,
      // followed by string k5. For example, "My App", if normalize leaves it unchanged, becomes
      // "MyApp" plus that string. The Clean or Keep action and the selected flag both follow the
      // clean argument.
      JunkInfo junk = new JunkInfo(JunkCategory.SimpleFileJunk, null, 0L, packageName, clean ? CleanAction.Clean : CleanAction.Keep, clean, description, DensityUtil.normalize(appName).replaceAll("\\s*", "") + this.context.getString(R.string.k5), file.getAbsolutePath(), null);
      junk.cacheType = CacheType.SimpleCache;
      long size = junk.size = getFileSize(file);
      if(file.isDirectory()) {
         try {
            File[] files = file.listFiles();
            if(files != null && files.length > 0) {
               this.postJunkItem(junk);
            }
         } catch (OutOfMemoryError e) {
         }
      } else if(size > 0L) {
         this.postJunkItem(junk);
      }
   }

   /**
    * Posts one APK file with its byte length, reading the label through DensityUtil.getApkLabel
    * once for each of two fields. The action is always Clean; the clean argument only sets the
    * selected flag. Exceptions are caught by each caller in scanApkFiles.
    */
   private void addApk(File file, boolean clean) {
      this.postJunkItem(new JunkInfo(JunkCategory.APK, null, file.length(), DensityUtil.getApkLabel(this.context, file.getAbsolutePath()), CleanAction.Clean, clean, file.getPath(), DensityUtil.getApkLabel(this.context, file.getAbsolutePath()), file.getAbsolutePath(), null));
   }

   /**
    * Adds matching entries of one user-chosen folder to collectedPaths. When topLevelOnly is set,
    * subfolders are neither added nor entered; otherwise each subfolder is added and then walked.
    * A file is added when option.visible is set, or else when its extension appears in
    * option.choices. A stack overflow or out-of-memory error abandons only the listing where it
    * happens, keeping the paths already added.
    */
   private void collectUserFiles(String path, ScanOption option, boolean topLevelOnly) {
      if(!this.cancelled) {
         File dir = new File(path);
         if(dir.exists() && dir.isDirectory()) {
            try {
               File[] files = dir.listFiles();
               if(files != null && files.length > 0) {
                  for(int i = 0; i < files.length; ++i) {
                     File child = files[i];
                     if(this.cancelled) {
                        return;
                     }

                     if(child != null && child.exists()) {
                        if(child.isDirectory()) {
                           if(!topLevelOnly) {
                              this.collectedPaths.add(child.getAbsolutePath());
                              this.collectUserFiles(child.getAbsolutePath(), option, topLevelOnly);
                           }
                        } else if(option.visible) {
                           this.collectedPaths.add(child.getAbsolutePath());
                        } else if(option.choices != null && option.choices.size() > 0) {
                           ArrayList<String> extensions = option.choices;
                           String name = child.getName();
                           // The extension is the text after the last dot. "a.tar.gz" gives "gz",
                           // while "README" (no dot) and ".nomedia" (dot at index 0) both give "",
                           // so they match only an empty choice.
                           if(extensions.contains(name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0 ? name.substring(name.lastIndexOf(".") + 1) : "")) {
                              this.collectedPaths.add(child.getAbsolutePath());
                           }
                        }
                     }
                  }
               }
            } catch (OutOfMemoryError e) {
            } catch (StackOverflowError e) {
            }
         }
      }
   }

   /**
    * Posts the empty folders found by the storage walk as one EmptyFolder item under label i4.
    * Unlike addEmptyFolderSet, it posts even when the summed size is 0. Paths that no longer exist
    * add nothing to the sum.
    */
   private void addEmptyFolders(Set<String> paths) {
      long total = 0L;
      JunkInfo junk = new JunkInfo(JunkCategory.Folder, null, 0L, null, CleanAction.Clean, true, null, null, null, null);
      junk.cacheType = CacheType.EmptyFolder;
      junk.includePaths = paths;
      junk.label = this.context.getResources().getString(R.string.i4);
      for(String path : paths) {
         File file = new File(path);
         if(file.exists()) {
            total += getFileSize(file);
         }
      }

      junk.size = total;
      junk.groupType = DisplayMode.Single;
      this.postJunkItem(junk);
   }

   /**
    * The action is Keep unless entry.enabled is set, yet the item is always marked selected.
    */
   private void addCustomFolder(Set<String> files, File file, PackageEntry entry) {
      JunkInfo junk = new JunkInfo(JunkCategory.Folder, null, 0L, null, entry.enabled ? CleanAction.Clean : CleanAction.Keep, true, null, entry.appName, file.getAbsolutePath(), null);
      junk.cacheType = CacheType.CustomFolder;
      // excludePaths receives the collected set itself. The size is the whole folder from
      // DeviceInfo.directorySize, not a sum over the collected paths, so a database-only folder
      // still reports its full size.
      junk.excludePaths = files;
      junk.size = getFileSize(file);
      junk.groupType = DisplayMode.Single;
      this.postJunkItem(junk);
   }

   /**
    * Returns false only when a cache rule already covers the package's cache folder, and true
    * otherwise. scanAndroidDataDirs treats true as leave to add the whole cache folder. One
    * hard-coded package name always gets false while any rules are loaded. With no rules loaded,
    * or no rule for the package, the result is true.
    */
   private boolean isExcluded(String packageName, String subPath, String root) {
      if(this.cacheRules.size() != 0) {
         if(packageName.toLowerCase().equals("com.ea.game.simcitymobile_row")) {
            return false;
         }

         if(this.cacheRules.containsKey(packageName)) {
            for(RecordInfo rule : this.cacheRules.get(packageName)) {
               String rulePath = rule.description;
               // Example: with subPath "Android/data/com.x/cache", a rule whose description is
               // "/Android/data/com.x/cache/img" contains it. If root plus that description is an
               // existing directory, the method returns false. The containment test ignores case.
               if(rulePath.toLowerCase().contains(subPath.toLowerCase())) {
                  File file = new File(root + rulePath);
                  if(file.exists() && file.isDirectory()) {
                     return false;
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Handles an Android/data folder whose name matches regex. Returns true when the folder was
    * taken, either as the installed app's cache or as residual junk under title, and the caller
    * then skips its other checks for that folder. A non-matching name, or a missing, empty or kept
    * folder, gives false, as does any exception. The package cut always removes four characters,
    * so the regex must end in a four-character suffix.
    */
   private boolean tryCleanFolder(String name, String dir, String regex, String description, String title) {
      boolean result = false;
      try {
         if(CacheCleaner.matchesRegex(regex, name)) {
            File file = new File(dir + File.separator + name);
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               // strip the "-ext" suffix to get the package name
               String packageName = name.substring(0, name.length() - 4);
               if(this.installedApps.containsKey(packageName)) {
                  this.addSimpleCache(file, "", packageName, description, true);
               } else {
                  this.postScannedPath(file.getAbsolutePath());
                  this.addResidualJunk(file, title, title, getFileSize(file));
               }
               return true;
            }
         }
         result = false;
      } catch (Exception e) {
      }
      return result;
   }

   /**
    * Two modes. With rules null, the path counts as kept only when keepPaths holds it exactly, and
    * a null keepPaths gives false. With a rule list, only rules whose description contains "<<<"
    * are used. A path counts as kept when such a pattern is found both in its relative path from
    * IconLoader.toRelativePath and in any keep path. The two matches need not be the same folder.
    */
   private boolean matchesKeepRule(String path, List<RecordInfo> rules) {
      if(rules == null) {
         try {
            if(this.keepPaths != null && this.keepPaths.contains(path)) {
               return true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if(!TextUtils.isEmpty(path)) {
         String relativePath = this.iconLoader.toRelativePath(this.storageRoots, path);
         for(RecordInfo rule : rules) {
            if(!TextUtils.isEmpty(rule.description) && rule.description.indexOf("<<<") < 0) {
               continue;
            }

            // The pattern is compiled on every call with its marker removed, so
            // "/Android/data/<<<com\.x.*" becomes the regex "/Android/data/com\.x.*". A
            // description that is not a valid regex makes Pattern.compile throw
            // PatternSyntaxException to the caller.
            Pattern pattern = Pattern.compile(rule.description.replace("<<<", ""));
            if(pattern.matcher(relativePath).find()) {
               for(String keepPath : this.keepPaths) {
                  if(pattern.matcher(keepPath).find()) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * For each root, offers every non-empty, non-kept subfolder of root plus subPath as residual
    * junk when packagePrefix plus the subfolder's name is not an installed package. Any exception
    * while listing or testing skips the rest of that root silently.
    */
   private void cleanDataFolders(String packagePrefix, String subPath, String title) {
      for(String root : this.storageRoots) {
         File dir = new File(root + subPath);
         if(dir.exists() && dir.isDirectory()) {
            try {
               File[] files = dir.listFiles();
               if(files != null) {
                  for(File child : files) {
                     // Example: packagePrefix "p.q." and a child folder named "r" test the package
                     // "p.q.r". If "p.q.r" is not a key of installedApps, the folder is offered
                     // under title.
                     if(child != null && child.exists() && child.isDirectory() && !this.installedApps.containsKey(packagePrefix + child.getName()) && !isEmptyDir(child.getAbsolutePath()) && !this.matchesKeepRule(child.getAbsolutePath(), null)) {
                        this.postScannedPath(child.getAbsolutePath());
                        this.addResidualJunk(child, title, title, getFileSize(child));
                     }
                  }
               }
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Posts every collected .log file as one LogFolder item, with the set stored in keywords. Sizes
    * use File.length, since every entry is a single file, and missing files add nothing.
    */
   private void addLogFolder(Set<String> paths) {
      long total = 0L;
      JunkInfo junk = new JunkInfo(JunkCategory.Folder, null, 0L, null, CleanAction.Clean, true, null, null, null, null);
      junk.cacheType = CacheType.LogFolder;
      junk.keywords = paths;
      junk.label = this.context.getResources().getString(R.string.l_);
      for(String path : paths) {
         File file = new File(path);
         if(file.exists()) {
            total += file.length();
         }
      }

      junk.size = total;
      junk.groupType = DisplayMode.Single;
      this.postJunkItem(junk);
   }

   /**
    * Every recursive size in this class goes through DeviceInfo.directorySize. It is applied to
    * plain files as well as folders.
    */
   private static long getFileSize(File file) {
      return DeviceInfo.directorySize(file);
   }

   /**
    * Offers root plus subPath under each root as residual junk when no installed package matches
    * regex. The match test runs over every package without stopping early. subPath is one fixed
    * folder, so each root yields at most one item.
    */
   private void cleanAppDirs(String regex, String subPath, String title) {
      boolean installed = false;
      for(String packageName : this.installedApps.keySet()) {
         installed = CacheCleaner.matchesRegex(regex, packageName) || installed;
      }

      if(!installed) {
         for(String root : this.storageRoots) {
            File dir = new File(root + subPath);
            if(dir.exists() && dir.isDirectory()) {
               try {
                  if(!isEmptyDir(dir.getAbsolutePath()) && !this.matchesKeepRule(dir.getAbsolutePath(), null)) {
                     this.postScannedPath(dir.getAbsolutePath());
                     this.addResidualJunk(dir, title, title, getFileSize(dir));
                  }
               } catch (Exception e) {
               }
            }
         }
      }
   }

   /**
    * Posts the cache folders of installed packages that CacheCleaner.getCleanablePackages does not
    * list as one SystemCache item. The paths go into ignoreNames and the label into title.
    * scanAndroidDataDirs calls it only while the accessibility service is off.
    */
   private void addSystemCache(Set<String> paths) {
      long total = 0L;
      JunkInfo junk = new JunkInfo(JunkCategory.SimpleFileJunk, null, 0L, null, CleanAction.Clean, true, null, null, null, null);
      junk.cacheType = CacheType.SystemCache;
      junk.ignoreNames = paths;
      junk.title = this.context.getResources().getString(R.string.sx);
      for(String path : paths) {
         File file = new File(path);
         if(file.exists()) {
            total += getFileSize(file);
         }
      }

      junk.size = total;
      junk.groupType = DisplayMode.Single;
      this.postJunkItem(junk);
   }

   /**
    * True when some residual-rule key is a path prefix of path, as judged by
    * CacheCleaner.isPathPrefix, and one of that key's owners names an installed package. The
    * residual pass uses it to skip a match that a rule with an installed owner also covers. Errors
    * are printed and give false.
    */
   private boolean matchesFileRule(String path) {
      try {
         for(String key : this.residualRules.keySet()) {
            if(CacheCleaner.isPathPrefix(path, key)) {
               for(AppInfo info : this.residualRules.get(key)) {
                  if(this.isPackageInstalled(info.path)) {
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
    * Database-only collection for hidden custom folders. Folders are walked. A folder that lists
    * nothing, including one listFiles cannot read, is added itself. A file is added when its path
    * ends with "db", which covers "app.db" and also "cachedb" but not "app.db-journal".
    */
   private void collectDbFiles(File file) {
      if(!this.cancelled && file.exists()) {
         if(!file.isFile()) {
            try {
               File[] files = file.listFiles();
               if(files != null && files.length > 0) {
                  for(File child : files) {
                     this.collectDbFiles(child);
                  }
               } else {
                  this.collectedPaths.add(file.getAbsolutePath());
               }
            } catch (OutOfMemoryError e) {
            }
         } else if(!TextUtils.isEmpty(file.getAbsolutePath()) && file.getAbsolutePath().endsWith("db")) {
            this.collectedPaths.add(file.getAbsolutePath());
         }
      }
   }

   /**
    * Posts every collected .tmp and .temp file as one TempFolder item, with the set stored in
    * extensions and sizes taken from File.length.
    */
   private void addTempFolder(Set<String> paths) {
      long total = 0L;
      JunkInfo junk = new JunkInfo(JunkCategory.Folder, null, 0L, null, CleanAction.Clean, true, null, null, null, null);
      junk.cacheType = CacheType.TempFolder;
      junk.extensions = paths;
      junk.label = this.context.getResources().getString(R.string.t3);
      for(String path : paths) {
         File file = new File(path);
         if(file.exists()) {
            total += file.length();
         }
      }

      junk.size = total;
      junk.groupType = DisplayMode.Single;
      this.postJunkItem(junk);
   }

   // a rule may name several packages joined with "+"
   private boolean isPackageInstalled(String packageName) {
      boolean installed = false;
      if(!TextUtils.isEmpty(packageName) && packageName.indexOf("+") != -1) {
         // Example: "com.a + com.b" splits into "com.a " and " com.b", which are trimmed to
         // "com.a" and "com.b". The result is true when either one is a key of installedApps.
         String[] packages = packageName.split("\\+");
         if(packages != null) {
            for(String pkg : packages) {
               if(!TextUtils.isEmpty(pkg) && this.installedApps.containsKey(pkg.trim())) {
                  return true;
               }
            }
            return installed;
         }
      } else {
         installed = !TextUtils.isEmpty(packageName) && this.installedApps.containsKey(packageName);
      }
      return installed;
   }

   /**
    * Adds every file and every folder at and below file, children before their parent. Unlike
    * collectDbFiles, a non-empty folder is added too. An OutOfMemoryError while listing skips that
    * folder's children and the folder itself, but the walk continues elsewhere.
    */
   private void collectAllFiles(File file) {
      if(!this.cancelled && file.exists()) {
         if(file.isFile()) {
            this.collectedPaths.add(file.getAbsolutePath());
         } else {
            try {
               File[] files = file.listFiles();
               if(files != null && files.length > 0) {
                  for(File child : files) {
                     this.collectAllFiles(child);
                  }
               }
               this.collectedPaths.add(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
            }
         }
      }
   }

   /**
    * Posts the Android/data paths whose package was not found installed as one EmptyFolder item
    * under label uu. An empty set, or one whose summed size is 0, posts nothing, unlike
    * addEmptyFolders.
    */
   private void addEmptyFolderSet(Set<String> paths) {
      if(paths.size() != 0) {
         JunkInfo junk = new JunkInfo(JunkCategory.Folder, null, 0L, null, CleanAction.Clean, true, null, null, null, null);
         junk.cacheType = CacheType.EmptyFolder;
         junk.includePaths = paths;
         junk.label = this.context.getResources().getString(R.string.uu);
         long total = 0L;
         for(String path : paths) {
            File file = new File(path);
            if(file.exists()) {
               total += getFileSize(file);
            }
         }

         junk.size = total;
         junk.groupType = DisplayMode.Single;
         if(total > 0L) {
            this.postJunkItem(junk);
         }
      }
   }

   /**
    * True unless the path lists at least one entry. A missing path, a plain file and an unreadable
    * folder (listFiles returns null) all count as empty. So a caller that requires !isEmptyDir
    * also gets an existing, readable folder with content.
    */
   private static boolean isEmptyDir(String path) {
      boolean empty = true;
      try {
         File[] files = (new File(path)).listFiles();
         if(files != null && files.length != 0) {
            empty = false;
         }
      } catch (OutOfMemoryError e) {
      }
      return empty;
   }

   /**
    * Posts APK files from three sources. The first is the explicit apkPaths. The second is the APK
    * folder lists of CacheManager and ApkFolderList, joined under each root. The third is the
    * extra folders from the application object, used as they stand. A file is skipped when its
    * parent folder is kept. The CacheManager lock is held for the whole method, and a cancel
    * returns through it, which releases the lock.
    */
   private void scanApkFiles() {
      synchronized(CacheManager.getInstance().getLock()) {
         // The whitelist is read once and passed to every CacheCleaner.shouldKeep call below,
         // which decides each APK's selection from its parent folder. Only the second source
         // passes true as the last argument.
         List<String> whitelist = IgnoreListManager.getInstance(this.context).getWhitelistPaths();
         for(String path : this.apkPaths) {
            File file = new File(path);
            if(this.cancelled) {
               return;
            }

            if(file.exists() && path.endsWith(".apk") && !this.matchesKeepRule(file.getParentFile().getAbsolutePath(), null)) {
               this.postScannedPath(file.getPath());
               boolean clean = !CacheCleaner.shouldKeep(this.context, file.getParentFile().getAbsolutePath(), whitelist, false);
               try {
                  this.addApk(file, clean);
               } catch (Exception e) {
               }
            }
         }

         // The set drops folders named by both lists. Each folder is joined to every root; a
         // combination that does not exist lists null and is passed over.
         Set folders = new HashSet<>(CacheManager.getInstance().getApkPaths());
         folders.addAll(ApkFolderList.getPaths());
         for(String folder : (Set<String>) folders) {
            for(String root : this.storageRoots) {
               File[] files = (new File(root + folder)).listFiles();
               if(files != null) {
                  for(int i = 0; i < files.length; ++i) {
                     if(this.cancelled) {
                        return;
                     }

                     if(files[i] != null && files[i].exists() && files[i].getAbsolutePath().endsWith(".apk") && !files[i].isDirectory() && !this.matchesKeepRule(files[i].getParentFile().getAbsolutePath(), null)) {
                        this.postScannedPath(files[i].getPath());
                        boolean clean = !CacheCleaner.shouldKeep(this.context, files[i].getParentFile().getAbsolutePath(), whitelist, true);
                        try {
                           this.addApk(files[i], clean);
                        } catch (Exception e) {
                        }
                     }
                  }
               }
            }
         }

         ApplicationEx applicationContext = (ApplicationEx) this.context.getApplicationContext();
         if(applicationContext != null) {
            this.extraApkDirs = applicationContext.getApkFolders();
         }

         // A null or empty result from the application object leaves this third source out.
         if(this.extraApkDirs != null && this.extraApkDirs.size() > 0) {
            for(String dir : this.extraApkDirs) {
               File[] files = (new File(dir)).listFiles();
               if(files != null) {
                  for(int i = 0; i < files.length; ++i) {
                     if(this.cancelled) {
                        return;
                     }

                     if(files[i] != null && files[i].exists() && files[i].getAbsolutePath().endsWith(".apk") && !files[i].isDirectory() && !this.matchesKeepRule(files[i].getParentFile().getAbsolutePath(), null)) {
                        this.postScannedPath(files[i].getPath());
                        boolean clean = !CacheCleaner.shouldKeep(this.context, files[i].getParentFile().getAbsolutePath(), whitelist, false);
                        try {
                           this.addApk(files[i], clean);
                        } catch (Exception e) {
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Builds one UserJunk item from the paths the user listed through CustomFolderStore. A fresh
    * collectedPaths set is made for this pass, and entries with empty names or missing paths are
    * skipped. The item is posted only when something was collected, with the set as excludePaths
    * and userJunkSize as its size. A cancel returns without posting.
    */
   private void scanUserJunk() {
      this.userJunkSize = 0L;
      ArrayList<ScanOption> options = CustomFolderStore.listCustomFolders(this.context);
      if(options.size() > 0) {
         this.collectedPaths = new HashSet<>();
         for(ScanOption option : options) {
            if(this.cancelled) {
               return;
            }

            if(option != null && !TextUtils.isEmpty(option.name)) {
               File file = new File(option.name);
               if(file.exists()) {
                  // The size counts the whole path before any filtering. A folder in which few
                  // files match still adds its full size, as does a folder that contributes no
                  // paths at all.
                  this.userJunkSize += getFileSize(file);
                  if(file.isDirectory()) {
                     // The option's recommended flag is passed as topLevelOnly, so when it is set
                     // only the folder's own files are examined and subfolders are ignored.
                     this.collectUserFiles(option.name, option, option.recommended);
                     // For a directory, its matching content is added first, and the folder itself
                     // only when dismissed is set. A plain file path is added as it is.
                     if(option.dismissed) {
                        this.collectedPaths.add(option.name);
                     }
                     continue;
                  }
                  this.collectedPaths.add(option.name);
               }
            }
         }

         if(this.collectedPaths.size() > 0) {
            long size = this.userJunkSize;
            JunkInfo junk = new JunkInfo(JunkCategory.SimpleFileJunk, null, 0L, null, CleanAction.Clean, true, null, "", "", null);
            junk.cacheType = CacheType.UserJunk;
            junk.excludePaths = this.collectedPaths;
            junk.size = size;
            junk.groupType = DisplayMode.Single;
            this.postJunkItem(junk);
         }
      }
   }

   // known folders of apps, mapped to the package patterns that own them
   private void scanKnownAppCaches() {
      // Each entry maps a root-relative folder to a small map of package pattern to display title.
      // A folder that exists under a root, has entries and is not kept becomes residual junk only
      // when no installed package matches any of its patterns. Any exception ends the whole method
      // silently.
      try {
         android.support.v4.util.ArrayMap folders = new android.support.v4.util.ArrayMap<>();
         android.support.v4.util.ArrayMap offlineDict = new android.support.v4.util.ArrayMap<>();
         offlineDict.put("com.greenleaf.android.*", this.context.getResources().getString(R.string.yg));
         folders.put("/offlineDict", offlineDict);
         android.support.v4.util.ArrayMap flashcards = new android.support.v4.util.ArrayMap<>();
         flashcards.put("com.greenleaf.android.*", this.context.getResources().getString(R.string.yg));
         folders.put("/flashcards", flashcards);
         android.support.v4.util.ArrayMap mobage = new android.support.v4.util.ArrayMap<>();
         mobage.put("jp.mbga.*", this.context.getResources().getString(R.string.wv));
         folders.put("/.dena/mobage", mobage);
         android.support.v4.util.ArrayMap herocraft = new android.support.v4.util.ArrayMap<>();
         herocraft.put("com.herocraft.*", this.context.getResources().getString(R.string.yh));
         folders.put("/herocraft", herocraft);
         android.support.v4.util.ArrayMap mominis = new android.support.v4.util.ArrayMap<>();
         mominis.put("mominis.Generic_Android.*", this.context.getResources().getString(R.string.zj));
         folders.put("/.mominis_playscape", mominis);
         android.support.v4.util.ArrayMap zoiper = new android.support.v4.util.ArrayMap<>();
         zoiper.put("com.zoiper.android.*", this.context.getResources().getString(R.string.a0s));
         folders.put("/zoiper", zoiper);
         android.support.v4.util.ArrayMap acer = new android.support.v4.util.ArrayMap<>();
         acer.put("com.acer.*", this.context.getResources().getString(R.string.w7));
         folders.put("/AOP/acer", acer);
         android.support.v4.util.ArrayMap cloudPlay = new android.support.v4.util.ArrayMap<>();
         cloudPlay.put("com.xunlei.*", this.context.getResources().getString(R.string.a1l));
         folders.put("/CLOUDPLAY", cloudPlay);
         android.support.v4.util.ArrayMap thunderBackup = new android.support.v4.util.ArrayMap<>();
         thunderBackup.put("com.xunlei.*", this.context.getResources().getString(R.string.a1l));
         folders.put("/.thunder_backup", thunderBackup);
         android.support.v4.util.ArrayMap neteasePay = new android.support.v4.util.ArrayMap<>();
         neteasePay.put("com.netease.*", this.context.getResources().getString(R.string.zd));
         folders.put("/netease/mpay/preference", neteasePay);
         android.support.v4.util.ArrayMap pk51 = new android.support.v4.util.ArrayMap<>();
         pk51.put("com.pk51.snk.*", this.context.getResources().getString(R.string.yt));
         folders.put("/51PK", pk51);
         android.support.v4.util.ArrayMap cocosPay = new android.support.v4.util.ArrayMap<>();
         cocosPay.put("org.cocos2d.*", this.context.getResources().getString(R.string.x3));
         folders.put("/Android/data/com.cocospay", cocosPay);
         android.support.v4.util.ArrayMap ubisoft = new android.support.v4.util.ArrayMap<>();
         ubisoft.put("com.ubisoft.*", this.context.getResources().getString(R.string.a1d));
         folders.put("/ubisoft", ubisoft);
         android.support.v4.util.ArrayMap qinMoon = new android.support.v4.util.ArrayMap<>();
         qinMoon.put("com.KodGames.QinMoon.*", this.context.getResources().getString(R.string.wr));
         folders.put("/QinMoonMBI", qinMoon);
         android.support.v4.util.ArrayMap dreamBrother = new android.support.v4.util.ArrayMap<>();
         dreamBrother.put("com.dreambrother.*", this.context.getResources().getString(R.string.a11));
         folders.put("/com.dreambrother", dreamBrother);
         android.support.v4.util.ArrayMap kongregate = new android.support.v4.util.ArrayMap<>();
         kongregate.put("com.kongregate.mobile.*", this.context.getResources().getString(R.string.yu));
         folders.put("/.kongregate", kongregate);
         android.support.v4.util.ArrayMap pocketGems = new android.support.v4.util.ArrayMap<>();
         pocketGems.put("com.pocketgems.android.secretpassages.*", this.context.getResources().getString(R.string.zk));
         folders.put("/pocketgems", pocketGems);
         android.support.v4.util.ArrayMap scoompa = new android.support.v4.util.ArrayMap<>();
         scoompa.put("com.scoompa.*", this.context.getResources().getString(R.string.a0r));
         folders.put("/scoompa_backup_id", scoompa);
         android.support.v4.util.ArrayMap neteaseLogs = new android.support.v4.util.ArrayMap<>();
         neteaseLogs.put("com.netease.*", this.context.getResources().getString(R.string.zd));
         folders.put("/netease/mcount/logs", neteaseLogs);
         android.support.v4.util.ArrayMap runtastic = new android.support.v4.util.ArrayMap<>();
         runtastic.put("com.runtastic.android.*", this.context.getResources().getString(R.string.a0q));
         folders.put("/runtastic", runtastic);
         android.support.v4.util.ArrayMap flashscore = new android.support.v4.util.ArrayMap<>();
         flashscore.put("eu.livesport.*", this.context.getResources().getString(R.string.z8));
         folders.put("/flashscore", flashscore);
         android.support.v4.util.ArrayMap bianfeng = new android.support.v4.util.ArrayMap<>();
         bianfeng.put("com.bf.*", this.context.getResources().getString(R.string.wa));
         folders.put("/bianfeng", bianfeng);
         android.support.v4.util.ArrayMap colopl = new android.support.v4.util.ArrayMap<>();
         colopl.put("jp.colopl.*", this.context.getResources().getString(R.string.wf));
         folders.put("/Colopl", colopl);
         android.support.v4.util.ArrayMap sunnyKitty = new android.support.v4.util.ArrayMap<>();
         sunnyKitty.put("com.YouXin.sunny.*", this.context.getResources().getString(R.string.yk));
         folders.put("/Sunnykitty", sunnyKitty);
         android.support.v4.util.ArrayMap sunnyPuppies = new android.support.v4.util.ArrayMap<>();
         sunnyPuppies.put("com.YouXin.sunny.*", this.context.getResources().getString(R.string.yj));
         folders.put("/SunnyPuppies", sunnyPuppies);
         android.support.v4.util.ArrayMap mojang = new android.support.v4.util.ArrayMap<>();
         mojang.put("com.mojang.*", this.context.getResources().getString(R.string.za));
         mojang.put("D623com.mojang.minecraftpe", this.context.getResources().getString(R.string.za));
         folders.put("/games/com.mojang", mojang);
         android.support.v4.util.ArrayMap palmple = new android.support.v4.util.ArrayMap<>();
         palmple.put("com.palmple.*", this.context.getResources().getString(R.string.a0x));
         // A key may also be a full package name with no wildcard; it is tested the same way as
         // the patterns.
         palmple.put("com.stove.gsptt.googlelive", this.context.getResources().getString(R.string.a0x));
         folders.put("/.Palmple", palmple);
         android.support.v4.util.ArrayMap zeptoLab = new android.support.v4.util.ArrayMap<>();
         zeptoLab.put("com.zeptolab.*", this.context.getResources().getString(R.string.a1p));
         zeptoLab.put("com.tencent.tmgp.CTRO", this.context.getResources().getString(R.string.a1p));
         zeptoLab.put("com.yodo1.ctrexperiments.YODO1_01", this.context.getResources().getString(R.string.a1p));
         zeptoLab.put("com.yodo1.ctr_original.QIHU360_01", this.context.getResources().getString(R.string.a1p));
         folders.put("/ZeptoLab/Cut the Rope", zeptoLab);
         android.support.v4.util.ArrayMap snailGame = new android.support.v4.util.ArrayMap<>();
         snailGame.put("com.snailgame.*", this.context.getResources().getString(R.string.a17));
         snailGame.put("com.tencent.tmgp.tjxm", this.context.getResources().getString(R.string.a17));
         snailGame.put("com.snailgameusa.tp", this.context.getResources().getString(R.string.a17));
         snailGame.put("com.kimi.linetw.tjxm", this.context.getResources().getString(R.string.a17));
         snailGame.put("com.kimi.ggplay.tjxmtw", this.context.getResources().getString(R.string.a17));
         folders.put("/SnailGame", snailGame);
         android.support.v4.util.ArrayMap catStudio = new android.support.v4.util.ArrayMap<>();
         catStudio.put("com.catstudio.*", this.context.getResources().getString(R.string.wd));
         catStudio.put("com.dreamstudio.epicdefense0", this.context.getResources().getString(R.string.wd));
         folders.put("/catstudio", catStudio);
         android.support.v4.util.ArrayMap adobeEditions = new android.support.v4.util.ArrayMap<>();
         adobeEditions.put("com.mantano.reader.*", this.context.getResources().getString(R.string.z5));
         adobeEditions.put("com.digibooks4all.tradebit2", this.context.getResources().getString(R.string.z5));
         adobeEditions.put("com.android.aldiko", this.context.getResources().getString(R.string.z5));
         adobeEditions.put("com.txtr.android.lenovo", this.context.getResources().getString(R.string.z5));
         adobeEditions.put("com.aldiko.android", this.context.getResources().getString(R.string.z5));
         adobeEditions.put("com.txtr.android", this.context.getResources().getString(R.string.z5));
         folders.put("/.adobe-digital-editions", adobeEditions);
         android.support.v4.util.ArrayMap catStudioPromo = new android.support.v4.util.ArrayMap<>();
         catStudioPromo.put("com.catstudio.*", this.context.getResources().getString(R.string.wd));
         catStudioPromo.put("com.dreamstudio.epicdefense", this.context.getResources().getString(R.string.z5));
         catStudioPromo.put("com.dreamstudio.epicdefense2", this.context.getResources().getString(R.string.z5));
         catStudioPromo.put("com.dreamstudio.bubblebear", this.context.getResources().getString(R.string.z5));
         catStudioPromo.put("com.dreamstudio.ageofwar", this.context.getResources().getString(R.string.z5));
         catStudioPromo.put("com.dreamstudio.magicdefender1", this.context.getResources().getString(R.string.z5));
         catStudioPromo.put("com.dreamstudio.epicdefense0", this.context.getResources().getString(R.string.z5));
         folders.put("/Android/data/com.catstudio.promo", catStudioPromo);
         android.support.v4.util.ArrayMap jingdong = new android.support.v4.util.ArrayMap<>();
         jingdong.put("com.jingdong.*", this.context.getResources().getString(R.string.a0x));
         jingdong.put("com.jd.*", this.context.getResources().getString(R.string.a0x));
         folders.put("/.Palmple", palmple);
         android.support.v4.util.ArrayMap zdworks = new android.support.v4.util.ArrayMap<>();
         zdworks.put("com.zdworks.*", this.context.getResources().getString(R.string.a0p));
         folders.put("/.zdworks", zdworks);
         android.support.v4.util.ArrayMap zdclock = new android.support.v4.util.ArrayMap<>();
         zdclock.put("com.zdworks.*", this.context.getResources().getString(R.string.a0p));
         folders.put("/.zdclock", zdclock);
         android.support.v4.util.ArrayMap ulmon = new android.support.v4.util.ArrayMap<>();
         ulmon.put("com.ulmon.android.*", this.context.getResources().getString(R.string.we));
         folders.put("/Android/data/com.ulmon.android", ulmon);
         android.support.v4.util.ArrayMap camelGames = new android.support.v4.util.ArrayMap<>();
         camelGames.put("com.camelgames.*", this.context.getResources().getString(R.string.ve));
         folders.put("/.camelgames", camelGames);
         android.support.v4.util.ArrayMap mfwDiary = new android.support.v4.util.ArrayMap<>();
         mfwDiary.put("com.mfw.*", this.context.getResources().getString(R.string.z4));
         folders.put("/mfw/traveldiary", mfwDiary);
         android.support.v4.util.ArrayMap mfo = new android.support.v4.util.ArrayMap<>();
         mfo.put("com.mfw.*", this.context.getResources().getString(R.string.z4));
         folders.put("/mfo", mfo);
         android.support.v4.util.ArrayMap mfw = new android.support.v4.util.ArrayMap<>();
         mfw.put("com.mfw.*", this.context.getResources().getString(R.string.z4));
         folders.put("/.mfw", mfw);
         android.support.v4.util.ArrayMap telltale = new android.support.v4.util.ArrayMap<>();
         telltale.put("com.telltalegames.*", this.context.getResources().getString(R.string.a13));
         folders.put("/Telltale", telltale);
         android.support.v4.util.ArrayMap pokerCity = new android.support.v4.util.ArrayMap<>();
         pokerCity.put("com.pokercity.bydrqp.*", this.context.getResources().getString(R.string.x1));
         folders.put("/pokercity_bydrqp", pokerCity);
         android.support.v4.util.ArrayMap fishingJoy = new android.support.v4.util.ArrayMap<>();
         fishingJoy.put("org.cocos2dx.FishingJoy2.*", this.context.getResources().getString(R.string.x2));
         folders.put("/fishingJoy2Backup", fishingJoy);
         android.support.v4.util.ArrayMap boyaa = new android.support.v4.util.ArrayMap<>();
         boyaa.put("com.boyaa.*", this.context.getResources().getString(R.string.wb));
         folders.put("/.boyaa_private", boyaa);
         android.support.v4.util.ArrayMap happyGame = new android.support.v4.util.ArrayMap<>();
         happyGame.put("com.qqgame.*", this.context.getResources().getString(R.string.a0n));
         folders.put("/happyGame", happyGame);
         android.support.v4.util.ArrayMap nuanNuan = new android.support.v4.util.ArrayMap<>();
         nuanNuan.put("com.pape.nuannew.*", this.context.getResources().getString(R.string.ze));
         folders.put("/NuanNuanNew", nuanNuan);
         android.support.v4.util.ArrayMap douguo = new android.support.v4.util.ArrayMap<>();
         douguo.put("com.douguo.*", this.context.getResources().getString(R.string.ww));
         folders.put("/douguo", douguo);
         android.support.v4.util.ArrayMap moqikaka = new android.support.v4.util.ArrayMap<>();
         moqikaka.put("com.moqikaka.*", this.context.getResources().getString(R.string.zc));
         moqikaka.put("com.heitao.*", this.context.getResources().getString(R.string.zc));
         folders.put("/.moqikaka", moqikaka);
         android.support.v4.util.ArrayMap vxinyou = new android.support.v4.util.ArrayMap<>();
         vxinyou.put("com.vxinyou.mof.*", this.context.getResources().getString(R.string.z_));
         folders.put("/com.vxinyou.mof", vxinyou);
         android.support.v4.util.ArrayMap qihoo = new android.support.v4.util.ArrayMap<>();
         qihoo.put("com.qihoo.*", this.context.getResources().getString(R.string.a0l));
         folders.put("/360/sdk", qihoo);
         android.support.v4.util.ArrayMap lsh = new android.support.v4.util.ArrayMap<>();
         lsh.put("lsh.*", this.context.getResources().getString(R.string.wz));
         lsh.put("com.androidemu.*", this.context.getResources().getString(R.string.wz));
         folders.put("/lsh", lsh);
         android.support.v4.util.ArrayMap lshRom = new android.support.v4.util.ArrayMap<>();
         lshRom.put("com.androidemu.*", this.context.getResources().getString(R.string.wz));
         folders.put("/lshpsrom", lshRom);
         android.support.v4.util.ArrayMap locojoy = new android.support.v4.util.ArrayMap<>();
         locojoy.put("com.locojoy.*", this.context.getResources().getString(R.string.z3));
         folders.put("/JoyUCResource", locojoy);
         android.support.v4.util.ArrayMap avgOrange = new android.support.v4.util.ArrayMap<>();
         avgOrange.put("main.org_alone*", this.context.getResources().getString(R.string.zh));
         folders.put("/AvgOrange", avgOrange);
         android.support.v4.util.ArrayMap king2 = new android.support.v4.util.ArrayMap<>();
         king2.put("com.king2.*", this.context.getResources().getString(R.string.ys));
         folders.put("/KingII", king2);
         android.support.v4.util.ArrayMap cutt = new android.support.v4.util.ArrayMap<>();
         cutt.put("com.cutt.*", this.context.getResources().getString(R.string.wq));
         folders.put("/cutt", cutt);
         android.support.v4.util.ArrayMap lwsg = new android.support.v4.util.ArrayMap<>();
         lwsg.put("com.hytc.*", this.context.getResources().getString(R.string.zg));
         folders.put("/lwsgdata", lwsg);
         android.support.v4.util.ArrayMap dianxin = new android.support.v4.util.ArrayMap<>();
         dianxin.put("com.dianxinos.*", this.context.getResources().getString(R.string.ws));
         dianxin.put("cn.opda.a.phonoalbumshoushou", this.context.getResources().getString(R.string.ws));
         dianxin.put("com.ljmobile.yjb.root.uninstall", this.context.getResources().getString(R.string.ws));
         folders.put("/dianxin", dianxin);
         android.support.v4.util.ArrayMap township = new android.support.v4.util.ArrayMap<>();
         township.put("com.playrix.township.chukong.*", this.context.getResources().getString(R.string.a19));
         folders.put("/Android/data/township_chukong", township);
         android.support.v4.util.ArrayMap shinian = new android.support.v4.util.ArrayMap<>();
         shinian.put("com.shinian.wineleven.*", this.context.getResources().getString(R.string.x0));
         folders.put("/shinian", shinian);
         android.support.v4.util.ArrayMap niuPic = new android.support.v4.util.ArrayMap<>();
         niuPic.put("com.hjwl.newox.*", this.context.getResources().getString(R.string.vj));
         folders.put("/NiuPic", niuPic);
         android.support.v4.util.ArrayMap mogo = new android.support.v4.util.ArrayMap<>();
         mogo.put("com.lop.*", this.context.getResources().getString(R.string.a1n));
         folders.put("/MOGO_AUDIANCE", mogo);
         android.support.v4.util.ArrayMap rxgx = new android.support.v4.util.ArrayMap<>();
         rxgx.put("com.hsh.rxgx.*", this.context.getResources().getString(R.string.ym));
         folders.put("/com.hsh.rxgx", rxgx);
         android.support.v4.util.ArrayMap hilink = new android.support.v4.util.ArrayMap<>();
         hilink.put("com.hilink.*", this.context.getResources().getString(R.string.yl));
         hilink.put("cc.hilink.*", this.context.getResources().getString(R.string.yl));
         folders.put("/hilink", hilink);
         android.support.v4.util.ArrayMap lechaoBall = new android.support.v4.util.ArrayMap<>();
         lechaoBall.put("com.lechao.ball.*", this.context.getResources().getString(R.string.ym));
         folders.put("/.com.lechao.ball", lechaoBall);
         android.support.v4.util.ArrayMap youybs = new android.support.v4.util.ArrayMap<>();
         youybs.put("com.yiyouworld.youybs.*", this.context.getResources().getString(R.string.ym));
         folders.put("/Youybs", youybs);
         android.support.v4.util.ArrayMap sevenQ = new android.support.v4.util.ArrayMap<>();
         sevenQ.put("db.sevenq.*", this.context.getResources().getString(R.string.a0m));
         folders.put("/DB7Q", sevenQ);
         android.support.v4.util.ArrayMap playcrab = new android.support.v4.util.ArrayMap<>();
         playcrab.put("com.playcrab.crius.*", this.context.getResources().getString(R.string.zi));
         folders.put("/.com.playcrab.crius", playcrab);
         android.support.v4.util.ArrayMap mozu = new android.support.v4.util.ArrayMap<>();
         mozu.put("com.lakoo.mozu.*", this.context.getResources().getString(R.string.yv));
         folders.put("/mozu", mozu);
         android.support.v4.util.ArrayMap joypie = new android.support.v4.util.ArrayMap<>();
         joypie.put("com.joypiegame.msg*", this.context.getResources().getString(R.string.yq));
         folders.put("/joypiegame", joypie);
         android.support.v4.util.ArrayMap sporeMiracle = new android.support.v4.util.ArrayMap<>();
         sporeMiracle.put("com.sporemiracle.dmw.*", this.context.getResources().getString(R.string.a10));
         folders.put("/.com.sporemiracle.dmw", sporeMiracle);
         android.support.v4.util.ArrayMap iugame = new android.support.v4.util.ArrayMap<>();
         iugame.put("com.iugame.g2.ld.*", this.context.getResources().getString(R.string.yp));
         folders.put("/com.iugame.g2", iugame);
         android.support.v4.util.ArrayMap weckj = new android.support.v4.util.ArrayMap<>();
         weckj.put("com.weckj.shenhua.*", this.context.getResources().getString(R.string.a1f));
         folders.put("/com.weckj.myth217", weckj);
         android.support.v4.util.ArrayMap yandexMaps = new android.support.v4.util.ArrayMap<>();
         yandexMaps.put("ru.yandex.*", this.context.getResources().getString(R.string.a1m));
         folders.put("/yandexmaps", yandexMaps);
         android.support.v4.util.ArrayMap spilGames = new android.support.v4.util.ArrayMap<>();
         spilGames.put("air.com.spilgames.*", this.context.getResources().getString(R.string.a0z));
         folders.put("/spilgames", spilGames);
         android.support.v4.util.ArrayMap tinyScan = new android.support.v4.util.ArrayMap<>();
         tinyScan.put("com.appxy.*", this.context.getResources().getString(R.string.a16));
         folders.put("/MyTinyScan", tinyScan);
         android.support.v4.util.ArrayMap touchtao = new android.support.v4.util.ArrayMap<>();
         touchtao.put("com.touchtao.*", this.context.getResources().getString(R.string.a18));
         folders.put("/touchtao", touchtao);
         android.support.v4.util.ArrayMap kick9 = new android.support.v4.util.ArrayMap<>();
         kick9.put("us.kick9.*", this.context.getResources().getString(R.string.a0y));
         folders.put("/com.kick9.platform", kick9);
         // Matches are counted over every pattern and every installed package without stopping
         // early. title ends as the title of the last pattern visited. ArrayMap iteration is not
         // guaranteed to follow insertion order, so when a folder's patterns carry different
         // titles, the one shown need not be the first put.
         for(String folder : (Set<String>) folders.keySet()) {
            for(String root : this.storageRoots) {
               File file = new File(root + folder);
               if(file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
                  int installedCount = 0;
                  String title = null;
                  android.support.v4.util.ArrayMap apps = (android.support.v4.util.ArrayMap) folders.get(folder);
                  for(String pattern : (Set<String>) apps.keySet()) {
                     title = (String) apps.get(pattern);
                     for(String packageName : this.installedApps.keySet()) {
                        installedCount = CacheCleaner.matchesRegex(pattern, packageName) ? installedCount + 1 : installedCount;
                     }
                  }

                  if(installedCount == 0) {
                     this.postScannedPath(file.getAbsolutePath());
                     this.addResidualJunk(file, title, title, getFileSize(file));
                  }
               }
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Two outcomes. When some installed package matches the pattern, the .tmp subfolder under each
    * root is posted as that app's cache once per matching package, so two matching apps give two
    * items for the same folder. When none matches, the whole parent folder under each root is
    * offered as residual junk.
    */
   private void scanDegoo() {
      List<String> packages = new ArrayList<>();
      for(String packageName : this.installedApps.keySet()) {
         if(CacheCleaner.matchesRegex("com.degoo.android(.*)", packageName)) {
            packages.add(packageName);
         }
      }

      if(packages.size() > 0) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "DegooGame/.tmp");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               for(String packageName : packages) {
                  this.addSimpleCache(file, "", packageName, this.context.getString(R.string.wt), true);
               }
            }
         }
      } else {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "DegooGame");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               long size = getFileSize(file);
               this.addResidualJunk(file, this.context.getResources().getString(R.string.wu), this.context.getResources().getString(R.string.wu), size);
            }
         }
      }
   }

   /**
    * Looks only at the .thumbnails folder under the primary DCIM directory from Environment, not
    * under storageRoots. The item's size is recomputed recursively after the constructor was given
    * File.length. The loop posts at most once.
    */
   private void scanThumbnails() {
      Set<String> paths = new HashSet<>();
      paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + ".thumbnails");
      for(String path : paths) {
         if(this.cancelled) {
            break;
         }

         File file = new File(path);
         if(!file.exists() || !file.isDirectory()) {
            continue;
         }

         try {
            File[] files = file.listFiles();
            // An empty or unreadable thumbnails folder is passed over with no progress event and
            // no item.
            if(files == null || files.length <= 0) {
               continue;
            }

            this.postScannedPath(path);
            JunkInfo junk = new JunkInfo(JunkCategory.Folder, null, file.length(), this.thumbnailTitle, CleanAction.Clean, true, file.getPath(), this.thumbnailTitle, file.getAbsolutePath(), null);
            junk.cacheType = CacheType.ThumbnailFolder;
            junk.size = getFileSize(file);
            junk.groupType = DisplayMode.Single;
            this.postJunkItem(junk);
         } catch (OutOfMemoryError e) {
            continue;
         }
         break;
      }
   }

   /**
    * Each Integer stays null until an installed package matches its pattern; null means the
    * related folders are offered as residual junk. The if-else chain tests each package against
    * the patterns in order, so one package sets at most one flag. Both patterns in the first test
    * set game6677Found. Example: with only a com.sinyee package installed, sinyeeFound is 1 and
    * every other folder here is still checked.
    */
   private void scanGameFolders() {
      Integer translatorFound = null;
      Integer herocraftFound = null;
      Integer mominisFound = null;
      Integer sinyeeFound = null;
      Integer game6677Found = null;
      for(String packageName : this.installedApps.keySet()) {
         if(!CacheCleaner.matchesRegex("com.g6677.android(.*)", packageName) && !CacheCleaner.matchesRegex("com.tp.android(.*)", packageName)) {
            if(CacheCleaner.matchesRegex("com.sinyee(.*)", packageName)) {
               sinyeeFound = 1;
            } else if(CacheCleaner.matchesRegex("mominis.Generic_Android(.*)", packageName)) {
               mominisFound = 1;
            } else if(CacheCleaner.matchesRegex("com.herocraft.game(.*)", packageName)) {
               herocraftFound = 1;
            } else {
               translatorFound = CacheCleaner.matchesRegex("com.greenleaf.android.translator(.*)", packageName) ? Integer.valueOf(1) : translatorFound;
            }
         } else {
            game6677Found = 1;
         }
      }

      if(game6677Found == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "6677Game");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.a0w), this.context.getResources().getString(R.string.a0w), getFileSize(file));
            }
         }
      }

      if(sinyeeFound == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "com.sinyee.babybus");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.a0v), this.context.getResources().getString(R.string.a0v), getFileSize(file));
            }
         }
      }

      if(mominisFound == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + ".mominis_playscape");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.zb), this.context.getResources().getString(R.string.zb), getFileSize(file));
            }
         }
      }

      if(herocraftFound == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "herocraft");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.yi), this.context.getResources().getString(R.string.yi), getFileSize(file));
            }
         }
      }

      // Both folders share one flag and one title, and each is tested and posted separately under
      // every root.
      if(translatorFound == null) {
         for(String root : this.storageRoots) {
            File offlineDict = new File(root + File.separator + "offlineDict");
            if(offlineDict.exists() && offlineDict.isDirectory() && !isEmptyDir(offlineDict.getAbsolutePath()) && !this.matchesKeepRule(offlineDict.getAbsolutePath(), null)) {
               this.postScannedPath(offlineDict.getAbsolutePath());
               this.addResidualJunk(offlineDict, this.context.getResources().getString(R.string.yf), this.context.getResources().getString(R.string.yf), getFileSize(offlineDict));
            }

            File flashcards = new File(root + File.separator + "flashcards");
            if(flashcards.exists() && flashcards.isDirectory() && !isEmptyDir(flashcards.getAbsolutePath()) && !this.matchesKeepRule(flashcards.getAbsolutePath(), null)) {
               this.postScannedPath(flashcards.getAbsolutePath());
               this.addResidualJunk(flashcards, this.context.getResources().getString(R.string.yf), this.context.getResources().getString(R.string.yf), getFileSize(flashcards));
            }
         }
      }
   }

   /**
    * Posts completion code 4 for fileThread unless cancelled. cancel() posts code 4 itself, so a
    * listener sees it twice if this thread ended before the cancel.
    */
   private void notifyScanDone() {
      if(!this.cancelled) {
         EventBus.getDefault().post(new CountHolder2(4));
      }
   }

   /**
    * Offers the fixed folder under each root when no installed package name, lowercased, starts
    * with the prefix. Once found is 1 it stays 1, because a later non-match keeps the old value.
    */
   private void scanPokerCity() {
      Integer found = null;
      for(String packageName : this.installedApps.keySet()) {
         found = packageName != null && packageName.toLowerCase().startsWith("com.pokercity.") ? Integer.valueOf(1) : found;
      }

      if(found == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "pokercity");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.zl), this.context.getResources().getString(R.string.zl), getFileSize(file));
            }
         }
      }
   }

   /**
    * Resets the size counters. On API 22 and below, or when the accessibility service is enabled,
    * it sends one size query per installed package and returns with sizeQueryDone still false, so
    * appCacheThread waits. Otherwise no query is sent and sizeQueryDone becomes true at once,
    * ending the wait with totalCacheSize at 0. A cancel stops the loop between queries.
    */
   private void queryPackageSizes() {
      try {
         this.sizeQueryDone = false;
         this.totalCacheSize = 0L;
         this.queriedCount = 0;
         this.sizeQueryStartTime = System.currentTimeMillis();
         if(Build.VERSION.SDK_INT <= 22 || PowerAccessibilityService.isEnabled(this.context)) {
            for(String packageName : this.installedApps.keySet()) {
               if(this.cancelled) {
                  return;
               }
               this.queryPackageSize(packageName);
            }
            return;
         }

         this.sizeQueryDone = true;
      } catch (Exception e) {
         this.sizeQueryDone = true;
         e.printStackTrace();
      }
   }

   /**
    * Offers a leftover folder under Android/data when no installed package matches the pattern.
    * The path gets a separator both from File.separator and from the literal; java.io.File
    * collapses the doubled slash.
    */
   private void scanYodawnla() {
      Integer found = null;
      for(String packageName : this.installedApps.keySet()) {
         found = CacheCleaner.matchesRegex("com.yodawnla(.*)", packageName) ? Integer.valueOf(1) : found;
      }

      if(found == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "/Android/data/com.yodawnla");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.a1o), this.context.getResources().getString(R.string.a1o), getFileSize(file));
            }
         }
      }
   }

   /**
    * Offers the games subfolder under each root when no installed package matches the pattern.
    * found stays 1 once any package has matched.
    */
   private void scanGameloft() {
      Integer found = null;
      for(String packageName : this.installedApps.keySet()) {
         found = CacheCleaner.matchesRegex("com.gameloft(.*)", packageName) ? Integer.valueOf(1) : found;
      }

      if(found == null) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "gameloft/games");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.yb), this.context.getResources().getString(R.string.yb), getFileSize(file));
            }
         }
      }
   }

   // rule paths: ">>>" marks a name to match against, "<<<" marks a regex path segment
   private void scanInstalledAppRules() {
      // Two passes. The first finds apps from the saved clean record that are missing from
      // ApplicationEx's label map and offers their cache-rule targets as residual junk. The second
      // goes through every residual rule and offers its paths when no owner is installed. Both
      // passes return at once on cancel.
      Map<String, String> uninstalledApps = new HashMap<>();
      if(!this.cancelled) {
         // The default "initial" marks a record that was never written; it and an empty value skip
         // the first pass. The record is a JSON array of objects with packageName and appName. A
         // parse error is printed, and the entries read before it are kept.
         String json = ApplicationEx.getPrefs().getString(ApplicationEx.CLEAN_RECORD_KEY, "initial");
         if(!TextUtils.isEmpty(json) && !json.equals("initial")) {
            try {
               JSONArray array = new JSONArray(json);
               for(int i = 0; i < array.length(); i++) {
                  JSONObject item = array.getJSONObject(i);
                  // getString throws when a field is missing, which ends the reading at that
                  // entry.
                  String packageName = item.getString("packageName");
                  String appName = item.getString("appName");
                  // Installed status here comes from ApplicationEx's label map, not from
                  // installedApps.
                  if(!ApplicationEx.getInstance().getAppLabels().containsKey(packageName)) {
                     uninstalledApps.put(packageName, appName);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         for(String key : uninstalledApps.keySet()) {
            if(this.cancelled) {
               return;
            }

            if(!TextUtils.isEmpty(key)) {
               String packageName = key.trim();
               // The key is trimmed for the lookup, so a key with surrounding spaces finds no
               // value and is skipped.
               if(uninstalledApps.get(packageName) != null) {
                  String appName = uninstalledApps.get(packageName);
                  if(this.cacheRules.containsKey(packageName)) {
                     for(RecordInfo rule : this.cacheRules.get(packageName)) {
                        boolean ignored = false;
                        for(String root : this.storageRoots) {
                           // The rule is dropped when root plus its description is an exact keep
                           // path under any root.
                           if(this.matchesKeepRule(root + rule.description, null)) {
                              ignored = true;
                              break;
                           }
                        }

                        if(!ignored) {
                           // A path type (height) of 0 is a fixed path joined to each root. Any other
                           // type is a "<<<" pattern resolved by addCacheRuleTo.
                           if(rule.height == 0) {
                              // The progress event shows the rule's root-relative description, not
                              // a full path. The size is computed before the existence test, and
                              // each root that holds a copy yields its own item.
                              this.postScannedPath(rule.description);
                              for(String root : this.storageRoots) {
                                 File file = new File(root + rule.description);
                                 long size = getFileSize(file);
                                 if(file.exists()) {
                                    this.addResidualJunk(file, packageName, appName, size);
                                 }
                              }
                           } else {
                              boolean matched = false;
                              for(String root : this.storageRoots) {
                                 // For a pattern rule, the keep test uses the package's whole rule
                                 // list. A keep path matched by any of its "<<<" patterns,
                                 // together with this rule's path, drops the rule.
                                 if(this.matchesKeepRule(root + rule.description, this.cacheRules.get(packageName))) {
                                    matched = true;
                                    break;
                                 }
                              }

                              if(!matched) {
                                 try {
                                    // Passes the package name and then the app name, the same
                                    // order in which the fixed-path branch calls addResidualJunk.
                                    this.addCacheRuleTo(rule, packageName, appName);
                                 } catch (Exception e) {
                                    e.printStackTrace();
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Second pass: every residual-rule key is examined, whether or not its owner appears in
         // the clean record.
         for(String key : this.residualRules.keySet()) {
            if(this.cancelled) {
               return;
            }

            if(!TextUtils.isEmpty(key)) {
               String rulePath = key.trim();
               if(this.residualRules.get(rulePath) != null) {
                  boolean ignored = false;
                  for(String root : this.storageRoots) {
                     if(this.matchesKeepRule(root + rulePath, null)) {
                        ignored = true;
                        break;
                     }
                  }

                  if(!ignored) {
                     // installed starts at 0. It becomes 1 when an owner package is installed, or
                     // when an owner's label, trimmed and lowercased, equals some installedApps
                     // value. Example: the label " My App " becomes "my app" and counts only if
                     // some value is exactly "my app".
                     int installed = 0;
                     for(AppInfo info : this.residualRules.get(rulePath)) {
                        // A key with two or more ">>>" markers leaves this loop at once with
                        // installed still 0. For such keys the installed check is made per matched
                        // folder further down.
                        if(rulePath.indexOf(">>>") != -1 && rulePath.lastIndexOf(">>>") != rulePath.indexOf(">>>")) {
                           break;
                        }

                        if(this.isPackageInstalled(info.path)) {
                           installed = 1;
                           break;
                        }

                        if(!TextUtils.isEmpty(info.label)) {
                           String appName = info.label.trim().toLowerCase();
                           if(!TextUtils.isEmpty(appName) && !this.installedApps.containsValue(appName)) {
                              installed = 0;
                           } else {
                              installed = 1;
                           }

                           if(installed != 0) {
                              break;
                           }
                        }
                     }

                     if(installed == 0) {
                        for(String root : this.storageRoots) {
                           String fullPath = root + File.separator + rulePath;
                           List<String> matches = new ArrayList<>();
                           // Two or more ">>>" markers: the text between them is a regex for
                           // folder names. Example: root "/sdcard" and key
                           // "games/>>>com\.x\..*>>>" give prefix "/sdcard/games/" and regex
                           // "/sdcard/games/com\.x\..*". The prefix folder is listed, and a child
                           // "/sdcard/games/com.x.y" matches. Its name after the prefix,
                           // "com.x.y", is tested with isPackageInstalled, and the child is kept
                           // only when that package is not installed.
                           if(fullPath.indexOf(">>>") != -1 && rulePath.lastIndexOf(">>>") != rulePath.indexOf(">>>")) {
                              String suffix = fullPath.substring(fullPath.indexOf(">>>")).replace(">>>", "");
                              String prefix = fullPath.substring(0, fullPath.indexOf(">>>"));
                              String regex = fullPath.replace(">>>", "");
                              if((File.separator + rulePath).split("/") != null) {
                                 try {
                                    File[] files = new File(prefix.substring(0, prefix.lastIndexOf(File.separator) + 1)).listFiles();
                                    if(files != null && files.length != 0) {
                                       for(int i = 0; i < files.length; i++) {
                                          if(this.cancelled) {
                                             return;
                                          }

                                          File file = files[i];
                                          if(file != null && file.exists()) {
                                             Pattern pattern = Pattern.compile(regex);
                                             this.iconLoader.toRelativePath(this.storageRoots, file.getAbsolutePath());
                                             if(pattern.matcher(file.getAbsolutePath()).find()) {
                                                suffix = file.getAbsolutePath().substring(prefix.length());
                                                if(!this.isPackageInstalled(suffix)) {
                                                   matches.add(file.getAbsolutePath());
                                                }
                                             }
                                          }
                                       }

                                       try {
                                          if(matches.size() > 0) {
                                             for(String match : matches) {
                                                File file = new File(match);
                                                if(file.exists()) {
                                                   this.postScannedPath(fullPath);
                                                   // Each match is posted with its name after the
                                                   // prefix as the first text argument and string z9 as
                                                   // the second. The progress event shows the pattern
                                                   // path, not the match. Unlike the "<<<" branch, no
                                                   // matchesFileRule test is made here.
                                                   this.addResidualJunk(file, match.substring(prefix.length()), this.context.getResources().getString(R.string.z9), getFileSize(file));
                                                }
                                             }
                                          }
                                       } catch (Exception e) {
                                          e.printStackTrace();
                                       }
                                    }
                                 } catch (OutOfMemoryError e) {
                                 }
                              }
                           } else {
                              if(fullPath.indexOf("<<<") != -1) {
                                 String parentPath = fullPath.substring(0, fullPath.indexOf("/<<<"));
                                 String[] parts = (File.separator + rulePath).split("/");
                                 if(parts != null) {
                                    try {
                                       File[] files = new File(parentPath).listFiles();
                                       if(files != null && files.length != 0) {
                                          for(int i = 0; i < files.length; i++) {
                                             File file = files[i];
                                             if(this.cancelled) {
                                                return;
                                             }

                                             if(file != null && file.exists()) {
                                                String relativePath = this.iconLoader.toRelativePath(this.storageRoots, file.getAbsolutePath());
                                                StringBuilder builder = new StringBuilder();
                                                for(int j = 0; j < parts.length; j++) {
                                                   if(this.cancelled) {
                                                      return;
                                                   }

                                                   if(!TextUtils.isEmpty(parts[j])) {
                                                      builder.append("/" + parts[j]);
                                                   }

                                                   if(parts[j].startsWith("<<<")) {
                                                      break;
                                                   }
                                                }

                                                if(Pattern.compile(builder.toString().replace("<<<", "")).matcher(relativePath).find()) {
                                                   StringBuilder resolved = new StringBuilder();
                                                   String[] resolvedParts = new String[parts.length];
                                                   for(int j = 0; j < parts.length; j++) {
                                                      if(this.cancelled) {
                                                         return;
                                                      }

                                                      if(!TextUtils.isEmpty(parts[j]) && parts[j].startsWith("<<<")) {
                                                         resolvedParts[j] = file.getName();
                                                      } else {
                                                         resolvedParts[j] = parts[j];
                                                      }
                                                   }

                                                   for(String part : resolvedParts) {
                                                      if(!TextUtils.isEmpty(part)) {
                                                         resolved.append("/" + part);
                                                      }
                                                   }

                                                   // Each match is a full path under the current root.
                                                   // Through the parts after the marked one, it may
                                                   // name a file or folder below the matched child.
                                                   matches.add(root + resolved.toString());
                                                }
                                             }
                                          }
                                       }
                                    } catch (OutOfMemoryError e) {
                                    }
                                 }
                              }

                              // When the pattern produced matches, each one that exists is posted,
                              // and the loop moves to the next root without trying the literal
                              // path. A match is skipped when matchesFileRule finds an installed
                              // owner for a rule that covers it.
                              if(matches.size() > 0) {
                                 for(String match : matches) {
                                    File file = new File(match);
                                    if(file.exists()) {
                                       this.postScannedPath(fullPath);
                                       long size = getFileSize(file);
                                       AppInfo owner = null;
                                       // The owner is the first non-null AppInfo of the rule. Its
                                       // path and label go to addResidualJunk as name and
                                       // packageName.
                                       for(AppInfo info : this.residualRules.get(rulePath)) {
                                          if(info != null) {
                                             owner = info;
                                             break;
                                          }
                                       }

                                       if(owner != null && !this.matchesFileRule(rulePath)) {
                                          this.addResidualJunk(file, owner.path, owner.label, size);
                                       }
                                    }
                                 }
                                 continue;
                              }

                              // With no markers, or with a "<<<" key that matched nothing, the key
                              // itself is tried as a literal path under the root.
                              File file = new File(fullPath);
                              if(file.exists()) {
                                 this.postScannedPath(fullPath);
                                 long size = getFileSize(file);
                                 AppInfo owner = null;
                                 for(AppInfo info : this.residualRules.get(rulePath)) {
                                    if(info != null) {
                                       owner = info;
                                       break;
                                    }
                                 }

                                 if(owner != null && !this.matchesFileRule(rulePath)) {
                                    this.addResidualJunk(file, owner.path, owner.label, size);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * True when any installed package matches the pattern. scanAllJunk uses it to decide whether a
    * fixed root folder counts as leftover.
    */
   private boolean hasLibiitechPackage() {
      boolean found = false;
      for(String packageName : this.installedApps.keySet()) {
         found = CacheCleaner.matchesRegex("com.libiitech(.*)", packageName) || found;
      }
      return found;
   }

   /**
    * Decides three fixed root folders from installed packages. hasAura checks one exact package
    * name; hasSygic and hasTuomi come from pattern matches over all installed packages.
    */
   private void scanSygic() {
      boolean hasAura = this.installedApps.containsKey("com.aideronrobotics.android.aura");
      boolean hasSygic = false;
      // hasTuomi becomes 1 when any package matches either of its two patterns and then stays 1,
      // because a later non-match keeps the old value. Its folder is offered only while it is 0.
      int hasTuomi = 0;
      for(String packageName : this.installedApps.keySet()) {
         hasSygic = CacheCleaner.matchesRegex("com.sygic.*", packageName) || hasSygic;
         hasTuomi = !CacheCleaner.matchesRegex("com.tuomi(.*)", packageName) && !CacheCleaner.matchesRegex("com.tencent.tmgp(.*)", packageName) ? hasTuomi : 1;
      }

      if(hasTuomi == 0) {
         for(String root : this.storageRoots) {
            File file = new File(root + "/tuo3");
            if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               this.addResidualJunk(file, this.context.getResources().getString(R.string.a1_), this.context.getResources().getString(R.string.a1_), getFileSize(file));
            }
         }
      }

      // Three cases from the two flags. If neither is set, both folders are offered. If only
      // hasAura is set, only the first folder is offered. If hasSygic is set, neither is offered.
      if(!hasAura && !hasSygic) {
         for(String root : this.storageRoots) {
            String sygicPath = root + "/Sygic";
            String auraPath = root + "/Aura";
            File sygic = new File(sygicPath);
            if(sygic.exists() && sygic.isDirectory() && !isEmptyDir(sygic.getAbsolutePath()) && !this.matchesKeepRule(sygic.getAbsolutePath(), null)) {
               this.postScannedPath(sygic.getAbsolutePath());
               this.addResidualJunk(sygic, this.context.getResources().getString(R.string.w_), this.context.getResources().getString(R.string.w_), getFileSize(sygic));
            }

            File aura = new File(auraPath);
            if(aura.exists() && aura.isDirectory() && !isEmptyDir(aura.getAbsolutePath()) && !this.matchesKeepRule(aura.getAbsolutePath(), null)) {
               this.postScannedPath(aura.getAbsolutePath());
               this.addResidualJunk(aura, this.context.getResources().getString(R.string.w_), this.context.getResources().getString(R.string.w_), getFileSize(aura));
            }
         }
      } else if(hasAura && !hasSygic) {
         for(String root : this.storageRoots) {
            File sygic = new File(root + "/Sygic");
            if(sygic.exists() && sygic.isDirectory() && !isEmptyDir(sygic.getAbsolutePath()) && !this.matchesKeepRule(sygic.getAbsolutePath(), null)) {
               this.postScannedPath(sygic.getAbsolutePath());
               this.addResidualJunk(sygic, this.context.getResources().getString(R.string.w_), this.context.getResources().getString(R.string.w_), getFileSize(sygic));
            }
         }
      }
   }

   /**
    * Posts completion code 3 for dataThread unless cancelled.
    */
   private void notifyCleanDone() {
      if(!this.cancelled) {
         EventBus.getDefault().post(new CountHolder2(3));
      }
   }

   /**
    * Counts installed packages against two groups of patterns. With no match in the first group,
    * the dot-prefixed folder under each root is offered. Also offered is every subfolder of the
    * nested folder whose name, after the fixed package prefix, is not installed. With no match in
    * the second group, only the subfolders of the fixed hidden folder whose names match that
    * group's pattern are offered. Any exception ends the method silently.
    */
   private void scanQQGame() {
      try {
         int qqGameCount = 0;
         int mobiSystemsCount = 0;
         for(String packageName : this.installedApps.keySet()) {
            if(CacheCleaner.matchesRegex("com.tencent.qqgame(.*)", packageName) || CacheCleaner.matchesRegex("com.qqgame(.*)", packageName)) {
               qqGameCount++;
            }
            mobiSystemsCount = CacheCleaner.matchesRegex("com.mobisystems(.*)", packageName) ? mobiSystemsCount + 1 : mobiSystemsCount;
         }

         if(qqGameCount == 0) {
            for(String root : this.storageRoots) {
               File file = new File(root + File.separator + ".QQGame");
               if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
                  this.postScannedPath(file.getAbsolutePath());
                  this.addResidualJunk(file, this.context.getResources().getString(R.string.a0o), this.context.getResources().getString(R.string.a0o), getFileSize(file));
               }

               File qqGameDir = new File(root + File.separator + "/tencent/QQGame");
               // listFiles is called before the existence test. For a missing folder it returns
               // null, which the null check covers.
               File[] qqGameFiles = qqGameDir.listFiles();
               if(qqGameDir.exists() && qqGameDir.isDirectory() && qqGameFiles != null) {
                  for(File child : qqGameFiles) {
                     if(child != null && child.isDirectory() && !this.installedApps.keySet().contains("com.qqgame." + child.getName()) && !isEmptyDir(child.getAbsolutePath()) && !this.matchesKeepRule(child.getAbsolutePath(), null)) {
                        this.postScannedPath(child.getAbsolutePath());
                        this.addResidualJunk(child, this.context.getResources().getString(R.string.a0o), this.context.getResources().getString(R.string.a0o), getFileSize(child));
                     }
                  }
               }
            }
         }

         if(mobiSystemsCount == 0) {
            for(String root : this.storageRoots) {
               File file = new File(root + "/.Mobile Systems");
               if(file.exists() && file.isDirectory() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
                  File[] files = file.listFiles();
                  if(files != null && files.length > 0) {
                     for(File child : files) {
                        if(child != null && child.exists() && child.isDirectory() && !isEmptyDir(child.getAbsolutePath()) && !this.matchesKeepRule(child.getAbsolutePath(), null) && CacheCleaner.matchesRegex("com.mobisystems(.*)", child.getName())) {
                           this.postScannedPath(child.getAbsolutePath());
                           this.addResidualJunk(child, this.context.getResources().getString(R.string.z9), this.context.getResources().getString(R.string.z9), getFileSize(child));
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Counts path segments below the first storage root found anywhere in the absolute path; the
    * root is searched with indexOf, not as a prefix. Example: root "/storage/emulated/0" and
    * folder "/storage/emulated/0/DCIM/Camera" leave "/DCIM/Camera", which splits into "", "DCIM"
    * and "Camera", giving 3. The root itself leaves "" and gives 1. A null or missing file, or an
    * error, gives 0.
    */
   protected int countPathDepth(File file) {
      try {
         if(file != null && file.exists()) {
            String path = file.getAbsolutePath();
            if(this.storageRoots != null) {
               for(String root : this.storageRoots) {
                  if(path.indexOf(root) != -1) {
                     path = path.substring(root.length());
                     break;
                  }
               }
            }

            String[] parts = path.split(File.separator);
            if(parts != null) {
               return parts.length;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }

   /**
    * Posts completion code 2 for ruleThread unless cancelled. It is public, unlike the other two
    * notify methods.
    */
   public void notifyScanPhase() {
      if(!this.cancelled) {
         EventBus.getDefault().post(new CountHolder2(2));
      }
   }

   /**
    * Resolves a "<<<" rule path under each root, as in the worked example at the residual-rule
    * scan, and posts each existing target as an app cache. A path without "/<<<" does nothing. An
    * empty or unreadable listing under a root skips only that root, and later roots are still
    * visited.
    */
   protected void addCacheRule(RecordInfo rule) {
      if(!this.cancelled && rule.description.indexOf("/<<<") != -1) {
         // prefix is the rule path before the marked segment, and root plus prefix is the folder
         // whose children are tried as values for that segment.
         String prefix = rule.description.substring(0, rule.description.indexOf("/<<<"));
         String[] parts = rule.description.split("/");
         if(parts != null) {
            for(String root : this.storageRoots) {
               if(this.cancelled) {
                  return;
               }

               String dirPath = root + prefix;
               File dir = new File(dirPath);
               boolean exists = dir.exists();
               try {
                  if(exists) {
                     File[] files = dir.listFiles();
                     if(files == null || files.length == 0) {
                        continue;
                     }

                     for(int i = 0; i < files.length; i++) {
                        if(this.cancelled) {
                           return;
                        }

                        File child = files[i];
                        if(child != null && child.exists()) {
                           String relativePath = this.iconLoader.toRelativePath(this.storageRoots, child.getAbsolutePath());
                           StringBuilder builder = new StringBuilder();
                           for(int j = 0; j < parts.length; j++) {
                              if(this.cancelled) {
                                 return;
                              }

                              if(!TextUtils.isEmpty(parts[j])) {
                                 builder.append("/" + parts[j]);
                              }

                              if(parts[j].startsWith("<<<")) {
                                 break;
                              }
                           }

                           if(Pattern.compile(builder.toString().replace("<<<", "")).matcher(relativePath).find()) {
                              StringBuilder resolved = new StringBuilder();
                              String[] resolvedParts = new String[parts.length];
                              for(int j = 0; j < parts.length; j++) {
                                 if(this.cancelled) {
                                    return;
                                 }

                                 if(!TextUtils.isEmpty(parts[j]) && parts[j].startsWith("<<<")) {
                                    resolvedParts[j] = child.getName();
                                 } else {
                                    resolvedParts[j] = parts[j];
                                 }
                              }

                              for(String part : resolvedParts) {
                                 if(!TextUtils.isEmpty(part)) {
                                    resolved.append("/" + part);
                                 }
                              }

                              // The target keeps the segments after the marked one, so the item
                              // may be a file or folder inside the matched child. It is posted
                              // only when it exists.
                              File target = new File(root + resolved.toString());
                              if(target.exists()) {
                                 String appName = rule.title;
                                 String packageName = rule.path;
                                 String description = rule.author;
                                 String rulePath = rule.description;
                                 if(TextUtils.isEmpty(appName)) {
                                    appName = DensityUtil.getAppName(this.context, packageName);
                                    if(TextUtils.isEmpty(appName)) {
                                       appName = "Application";
                                    }
                                 }

                                 // A clean flag (width) of 1 means Clean and selected. Any other
                                 // value means Keep and not selected.
                                 JunkInfo junk = new JunkInfo(JunkCategory.SimpleFileJunk, null, 0L, packageName, 1 == rule.width ? CleanAction.Clean : CleanAction.Keep, 1 == rule.width, description, DensityUtil.normalize(appName).replaceAll("\\s*", "") + this.context.getString(R.string.k5), target.getAbsolutePath(), null);
                                 junk.cacheType = CacheType.SimpleCache;
                                 // extraInfo keeps the raw rule pattern and expandable is set;
                                 // addSimpleCache sets neither.
                                 junk.extraInfo = rulePath;
                                 junk.expandable = true;
                                 long size = junk.size = getFileSize(target);
                                 // As in addSimpleCache, a folder is posted when it lists entries
                                 // and a file when its size is above 0. Either way the loop moves
                                 // on to the next child.
                                 if(target.isDirectory()) {
                                    try {
                                       File[] targetFiles = target.listFiles();
                                       if(targetFiles != null && targetFiles.length > 0) {
                                          this.postJunkItem(junk);
                                       }
                                       continue;
                                    } catch (OutOfMemoryError e) {
                                       continue;
                                    }
                                 }

                                 if(size > 0L) {
                                    this.postJunkItem(junk);
                                 }
                              }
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

   /**
    * Resolves a "<<<" rule with the same segment replacement as addCacheRule. Each existing target
    * is posted as residual junk through addResidualJunk, passing name and packageName through in
    * that order. A path without "/<<<" does nothing, and a cancel returns at any step.
    */
   protected void addCacheRuleTo(RecordInfo rule, String name, String packageName) {
      if(!this.cancelled && rule.description.indexOf("/<<<") != -1) {
         String prefix = rule.description.substring(0, rule.description.indexOf("/<<<"));
         String[] parts = rule.description.split("/");
         if(parts != null) {
            for(String root : this.storageRoots) {
               if(this.cancelled) {
                  return;
               }

               String dirPath = root + prefix;
               File dir = new File(dirPath);
               boolean exists = dir.exists();
               try {
                  if(exists) {
                     File[] files = dir.listFiles();
                     if(files == null || files.length == 0) {
                        return;
                     }

                     for(int i = 0; i < files.length; i++) {
                        if(this.cancelled) {
                           return;
                        }

                        File child = files[i];
                        if(child != null && child.exists()) {
                           String relativePath = this.iconLoader.toRelativePath(this.storageRoots, child.getAbsolutePath());
                           StringBuilder builder = new StringBuilder();
                           for(int j = 0; j < parts.length; j++) {
                              if(this.cancelled) {
                                 return;
                              }

                              if(!TextUtils.isEmpty(parts[j])) {
                                 builder.append("/" + parts[j]);
                              }

                              if(parts[j].startsWith("<<<")) {
                                 break;
                              }
                           }

                           if(Pattern.compile(builder.toString().replace("<<<", "")).matcher(relativePath).find()) {
                              StringBuilder resolved = new StringBuilder();
                              String[] resolvedParts = new String[parts.length];
                              for(int j = 0; j < parts.length; j++) {
                                 if(this.cancelled) {
                                    return;
                                 }

                                 if(!TextUtils.isEmpty(parts[j]) && parts[j].startsWith("<<<")) {
                                    resolvedParts[j] = child.getName();
                                 } else {
                                    resolvedParts[j] = parts[j];
                                 }
                              }

                              for(String part : resolvedParts) {
                                 if(!TextUtils.isEmpty(part)) {
                                    resolved.append("/" + part);
                                 }
                              }

                              File target = new File(root + resolved.toString());
                              if(target.exists()) {
                                 this.addResidualJunk(target, name, packageName, getFileSize(target));
                              }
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

   /**
    * Progress report: posts the given text in a TextHolder2 on the default EventBus unless
    * cancelled. Callers pass full paths, bare folder names or rule descriptions alike.
    */
   public void postScannedPath(String path) {
      if(!this.cancelled) {
         EventBus.getDefault().post(new TextHolder2(path));
      }
   }

   /**
    * Walks Android/data under each root and checks each app folder's known cache subfolders. For
    * an installed package a subfolder becomes a per-app cache item through addSimpleCache;
    * otherwise its path joins cacheDirs. At the end cacheDirs is posted as one set.
    * systemCacheDirs is posted as a SystemCache item only when the accessibility service is off.
    */
   protected void scanAndroidDataDirs() {
      Set<String> cacheDirs = new HashSet<>();
      Set<String> systemCacheDirs = new HashSet<>();
      for(String root : this.storageRoots) {
         String dataPath = root + File.separator + "Android/data";
         File dataDir = new File(dataPath);
         if(dataDir.exists()) {
            try {
               File[] files = dataDir.listFiles();
               if(files != null && files.length != 0) {
                  for(int i = 0; i < files.length; i++) {
                     if(this.cancelled) {
                        return;
                     }

                     File child = files[i];
                     if(child != null && child.exists()) {
                        String name = child.getName();
                        // The two tryCleanFolder calls run in order. The second runs only when the
                        // first returns false, and when either returns true every other check for
                        // this folder is skipped.
                        if(!TextUtils.isEmpty(name) && !this.tryCleanFolder(name, dataPath, "^com.tencent(.*)-ext", this.context.getString(R.string.a14), this.context.getString(R.string.a15)) && !this.tryCleanFolder(name, dataPath, "com.qqgame(.*)-ext", this.context.getString(R.string.a14), this.context.getString(R.string.a0o))) {
                           // A folder named like a 32-hex-digit hash that is not an installed
                           // package is collected whole and posted as a custom folder under title
                           // a1e. The block holds the instance lock because it replaces and fills
                           // collectedPaths, which fileThread also does in scanAllJunk.
                           if(CacheCleaner.matchesRegex("com.[0-9a-f]{32}", name) && !this.isPackageInstalled(name)) {
                              File dir = new File(dataPath + File.separator + name);
                              if(dir.exists() && !this.matchesKeepRule(dir.getAbsolutePath(), null) && !isEmptyDir(dir.getAbsolutePath())) {
                                 synchronized(this) {
                                    this.collectedPaths = new HashSet<>();
                                    this.postScannedPath(name);
                                    this.collectAllFiles(dir);
                                    this.addCustomFolder(this.collectedPaths, dir, new PackageEntry(dir.getAbsolutePath(), this.context.getString(R.string.a1e)));
                                 }
                              }
                           }

                           // the whole cache folder is only taken when no known subfolder holds files
                           boolean cacheSubfoldersEmpty = true;
                           // Each known subfolder follows one pattern. It is skipped when missing
                           // or kept. A non-empty one clears cacheSubfoldersEmpty. It then goes to
                           // the installed app or to cacheDirs. An empty subfolder of an installed
                           // app still reaches addSimpleCache, which posts nothing for it.
                           File unityShaderCache = new File(dataPath + File.separator + name + "/cache/UnityShaderCache");
                           if(unityShaderCache.exists() && !this.matchesKeepRule(unityShaderCache.getAbsolutePath(), null)) {
                              if(!isEmptyDir(unityShaderCache.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(unityShaderCache, "", name, this.context.getString(R.string.ep), true);
                              } else {
                                 cacheDirs.add(unityShaderCache.getAbsolutePath());
                              }
                           }

                           File chartboostImages = new File(dataPath + File.separator + name + "/cache/__chartboost/CBImagesDirectory");
                           if(chartboostImages.exists() && !this.matchesKeepRule(chartboostImages.getAbsolutePath(), null)) {
                              if(!isEmptyDir(chartboostImages.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(chartboostImages, "", name, this.context.getString(R.string.jo), true);
                              } else {
                                 cacheDirs.add(chartboostImages.getAbsolutePath());
                              }
                           }

                           File chartboostVideos = new File(dataPath + File.separator + name + "/cache/__chartboost/CBVideoDirectory");
                           if(chartboostVideos.exists() && !this.matchesKeepRule(chartboostVideos.getAbsolutePath(), null)) {
                              if(!isEmptyDir(chartboostVideos.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(chartboostVideos, "", name, this.context.getString(R.string.v1), true);
                              } else {
                                 cacheDirs.add(chartboostVideos.getAbsolutePath());
                              }
                           }

                           File uilImages = new File(dataPath + File.separator + name + "/cache/uil-images");
                           if(uilImages.exists() && !this.matchesKeepRule(uilImages.getAbsolutePath(), null)) {
                              if(!isEmptyDir(uilImages.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(uilImages, "", name, this.context.getString(R.string.jo), true);
                              } else {
                                 cacheDirs.add(uilImages.getAbsolutePath());
                              }
                           }

                           File qmiPlugins = new File(dataPath + File.separator + name + "/cache/qmi-plugins");
                           if(qmiPlugins.exists() && !this.matchesKeepRule(qmiPlugins.getAbsolutePath(), null)) {
                              if(!isEmptyDir(qmiPlugins.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(qmiPlugins, "", name, this.context.getString(R.string.ep), true);
                              } else {
                                 cacheDirs.add(qmiPlugins.getAbsolutePath());
                              }
                           }

                           File vungleCache = new File(dataPath + File.separator + name + "/cache/.vungle");
                           if(vungleCache.exists() && !this.matchesKeepRule(vungleCache.getAbsolutePath(), null)) {
                              if(!isEmptyDir(vungleCache.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(vungleCache, "", name, this.context.getString(R.string.ep), true);
                              } else {
                                 cacheDirs.add(vungleCache.getAbsolutePath());
                              }
                           }

                           File vungleCacheDir = new File(dataPath + File.separator + name + "/cache/.VungleCacheDir");
                           if(vungleCacheDir.exists() && !this.matchesKeepRule(vungleCacheDir.getAbsolutePath(), null)) {
                              if(!isEmptyDir(vungleCacheDir.getAbsolutePath())) {
                                 cacheSubfoldersEmpty = false;
                              }
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(vungleCacheDir, "", name, this.context.getString(R.string.ep), true);
                              } else {
                                 cacheDirs.add(vungleCacheDir.getAbsolutePath());
                              }
                           }

                           // The whole cache folder is considered next, gated by isExcluded. On
                           // API above 22, an uninstalled package's folder joins cacheDirs, and an
                           // installed one joins systemCacheDirs unless
                           // CacheCleaner.getCleanablePackages lists it. On API 22 and below only
                           // the uninstalled case is taken. Example: on API 23, an installed,
                           // unlisted app whose cache holds no known subfolder content lands in
                           // systemCacheDirs.
                           if(cacheSubfoldersEmpty && this.isExcluded(name, "Android/data" + File.separator + name + "/cache", root)) {
                              File cacheDir = new File(dataPath + File.separator + name + "/cache");
                              if(cacheDir.exists() && !this.matchesKeepRule(cacheDir.getAbsolutePath(), null)) {
                                 if(Build.VERSION.SDK_INT > 22) {
                                    if(!this.isPackageInstalled(name)) {
                                       cacheDirs.add(cacheDir.getAbsolutePath());
                                    } else if(!CacheCleaner.getCleanablePackages().contains(name)) {
                                       systemCacheDirs.add(cacheDir.getAbsolutePath());
                                    }
                                 } else if(!this.isPackageInstalled(name)) {
                                    cacheDirs.add(cacheDir.getAbsolutePath());
                                 }
                              }
                           }

                           boolean filesDirEmpty = true;
                           // When isExcludedPackage approves the package, the whole files folder
                           // is offered. If it holds entries, the deeper files subfolders below
                           // are skipped, since they are already inside it.
                           if(CacheCleaner.isExcludedPackage(name)) {
                              File filesDir = new File(dataPath + File.separator + name + "/files");
                              if(filesDir.exists() && !this.matchesKeepRule(filesDir.getAbsolutePath(), null)) {
                                 if(!isEmptyDir(filesDir.getAbsolutePath())) {
                                    filesDirEmpty = false;
                                 }
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(filesDir, "", name, this.context.getString(R.string.ep), true);
                                 } else {
                                    cacheDirs.add(filesDir.getAbsolutePath());
                                 }
                              }
                           }

                           // The files subfolders below run only when the whole files folder was
                           // not taken with content. Only the first two, repository and bundle,
                           // depend on a package pattern; the rest are tested for every app
                           // folder.
                           if(filesDirEmpty) {
                              if(CacheCleaner.matchesRegex("com.tabtale(.*)", name)) {
                                 File repository = new File(dataPath + File.separator + name + "/files/repository");
                                 if(repository.exists() && !this.matchesKeepRule(repository.getAbsolutePath(), null)) {
                                    if(this.isPackageInstalled(name)) {
                                       this.addSimpleCache(repository, "", name, this.context.getString(R.string.ep), true);
                                    } else {
                                       cacheDirs.add(repository.getAbsolutePath());
                                    }
                                 }

                                 File bundle = new File(dataPath + File.separator + name + "/files/bundle");
                                 if(bundle.exists() && !this.matchesKeepRule(bundle.getAbsolutePath(), null)) {
                                    if(this.isPackageInstalled(name)) {
                                       this.addSimpleCache(bundle, "", name, this.context.getString(R.string.ep), true);
                                    } else {
                                       cacheDirs.add(bundle.getAbsolutePath());
                                    }
                                 }
                              }

                              File shader = new File(dataPath + File.separator + name + "/files/shader");
                              if(shader.exists() && !this.matchesKeepRule(shader.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(shader, "", name, this.context.getString(R.string.iy), true);
                                 } else {
                                    cacheDirs.add(shader.getAbsolutePath());
                                 }
                              }

                              File yumeSdk = new File(dataPath + File.separator + name + "/files/yume_android_sdk");
                              if(yumeSdk.exists() && !this.matchesKeepRule(yumeSdk.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(yumeSdk, "", name, this.context.getString(R.string.ep), true);
                                 } else {
                                    cacheDirs.add(yumeSdk.getAbsolutePath());
                                 }
                              }

                              File vungleFiles = new File(dataPath + File.separator + name + "/files/.vungle");
                              if(vungleFiles.exists() && !this.matchesKeepRule(vungleFiles.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(vungleFiles, "", name, this.context.getString(R.string.ep), true);
                                 } else {
                                    cacheDirs.add(vungleFiles.getAbsolutePath());
                                 }
                              }

                              File unityTemp = new File(dataPath + File.separator + name + "/files/unitycache/temp");
                              if(unityTemp.exists() && !this.matchesKeepRule(unityTemp.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(unityTemp, "", name, this.context.getString(R.string.ep), true);
                                 } else {
                                    cacheDirs.add(unityTemp.getAbsolutePath());
                                 }
                              }

                              File alDir = new File(dataPath + File.separator + name + "/files/al");
                              if(alDir.exists()) {
                                 if(name != null) {
                                    try {
                                       name.equalsIgnoreCase(this.context.getPackageName());
                                    } catch (Exception e) {
                                    }
                                 }

                                 if(!this.matchesKeepRule(alDir.getAbsolutePath(), null)) {
                                    if(this.isPackageInstalled(name)) {
                                       this.addSimpleCache(alDir, "", name, this.context.getString(R.string.jo), true);
                                    } else {
                                       cacheDirs.add(alDir.getAbsolutePath());
                                    }
                                 }
                              }

                              File miPushLog = new File(dataPath + File.separator + name + "/files/MiPushLog");
                              if(miPushLog.exists() && !this.matchesKeepRule(miPushLog.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(miPushLog, "", name, this.context.getString(R.string.z7), true);
                                 } else {
                                    cacheDirs.add(miPushLog.getAbsolutePath());
                                 }
                              }

                              // The whole files/cache folder is taken only for packages that
                              // CacheCleaner.isProtectedPackage approves. The two nested
                              // subfolders after it are checked for every package.
                              if(CacheCleaner.isProtectedPackage(name)) {
                                 File filesCache = new File(dataPath + File.separator + name + "/files/cache");
                                 if(filesCache.exists() && !this.matchesKeepRule(filesCache.getAbsolutePath(), null)) {
                                    if(!isEmptyDir(filesCache.getAbsolutePath())) {
                                    }
                                    if(this.isPackageInstalled(name)) {
                                       this.addSimpleCache(filesCache, "", name, this.context.getString(R.string.ep), true);
                                    } else {
                                       cacheDirs.add(filesCache.getAbsolutePath());
                                    }
                                 }
                              }

                              File fcaches = new File(dataPath + File.separator + name + "/files/cache/.fcaches");
                              if(fcaches.exists() && !this.matchesKeepRule(fcaches.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(fcaches, "", name, this.context.getString(R.string.ep), true);
                                 } else {
                                    cacheDirs.add(fcaches.getAbsolutePath());
                                 }
                              }

                              File chartboostFiles = new File(dataPath + File.separator + name + "/files/cache/__chartboost/images");
                              if(chartboostFiles.exists() && !this.matchesKeepRule(chartboostFiles.getAbsolutePath(), null)) {
                                 if(this.isPackageInstalled(name)) {
                                    this.addSimpleCache(chartboostFiles, "", name, this.context.getString(R.string.jo), true);
                                 } else {
                                    cacheDirs.add(chartboostFiles.getAbsolutePath());
                                 }
                              }
                           }

                           // The testdata and debug folders are checked for every app folder,
                           // outside the files block, so they do not depend on filesDirEmpty.
                           File testData = new File(dataPath + File.separator + name + "/testdata");
                           if(testData.exists() && !this.matchesKeepRule(testData.getAbsolutePath(), null)) {
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(testData, "", name, this.context.getString(R.string.t_), true);
                              } else {
                                 cacheDirs.add(testData.getAbsolutePath());
                              }
                           }

                           File debug = new File(dataPath + File.separator + name + "/debug");
                           if(debug.exists() && !this.matchesKeepRule(debug.getAbsolutePath(), null)) {
                              if(this.isPackageInstalled(name)) {
                                 this.addSimpleCache(debug, "", name, this.context.getString(R.string.h4), true);
                              } else {
                                 cacheDirs.add(debug.getAbsolutePath());
                              }
                           }
                        }
                     }
                  }
               }
            } catch (OutOfMemoryError e) {
            }
         }
      }

      // cacheDirs holds only folders whose package was not found installed. addEmptyFolderSet
      // posts nothing when their total size is 0.
      if(cacheDirs.size() > 0) {
         this.addEmptyFolderSet(cacheDirs);
      }

      if(systemCacheDirs.size() > 0 && !PowerAccessibilityService.isEnabled(this.context)) {
         this.addSystemCache(systemCacheDirs);
      }
   }

   /**
    * Recursive walk that fills emptyFolders, logFiles and tempFiles. It stops on cancel or once
    * 30000 ms have passed since treeScanStartTime. Folders whose path contains the fixed excluded
    * name, or whose countPathDepth is 0 or above 6, are not entered. Example: "/a/b/c/d/e" below a
    * root has depth 6 and is listed, so its files are seen. Its subfolder "/a/b/c/d/e/f" has depth
    * 7 and is skipped.
    */
   protected void scanTreeForTrash(File file) {
      int index = 0;
      if(!this.cancelled && System.currentTimeMillis() - this.treeScanStartTime <= 30000L && file != null && file.exists()) {
         if(file.isDirectory()) {
            if(!file.getPath().contains("onetapbackup") && this.countPathDepth(file) != 0 && this.countPathDepth(file) <= 6) {
               File[] files = null;
               try {
                  files = file.listFiles();
               } catch (OutOfMemoryError e) {
               }

               try {
                  // A folder with entries is only descended into and then returned from, so it is
                  // never recorded as empty itself. An exception on one child stops the rest of
                  // that folder's children.
                  if(files != null && files.length != 0) {
                     while(index < files.length) {
                        File child = files[index];
                        if(this.cancelled || System.currentTimeMillis() - this.treeScanStartTime > 30000L) {
                           return;
                        }

                        try {
                           if(child != null && child.exists() && !child.getName().equals(".") && !child.getName().equals("..")) {
                              this.scanTreeForTrash(child);
                           }
                           index++;
                        } catch (Exception e) {
                           e.printStackTrace();
                           return;
                        }
                     }
                     return;
                  }
               } catch (OutOfMemoryError e) {
                  return;
               }

               // an empty folder counts unless it is on the ignore list or inside Android/data
               for(Object folder : KeywordList.getIgnoredFolders()) {
                  if(file.getAbsolutePath().toLowerCase().contains(((String) folder).toLowerCase())) {
                     return;
                  }
               }

               // The keep test is the exact-path one. A folder whose listing came back null
               // reaches this point the same way as an empty one and is recorded too.
               if(!this.matchesKeepRule(file.getAbsolutePath(), null) && file.getAbsolutePath().toLowerCase().indexOf("android/data") == -1) {
                  this.postScannedPath(file.getAbsolutePath());
                  this.emptyFolders.add(file.getAbsolutePath());
               }
            }
         } else {
            // A .log file is left out when its path contains the fixed folder in keptLogDirs. The
            // return keeps a .log file from also being tested as a temp file.
            if(file.getAbsolutePath().endsWith(".log")) {
               String path = file.getAbsolutePath();
               List<String> keptLogDirs = new ArrayList<>();
               keptLogDirs.add("games/com.mojang/minecraftWorlds/");
               boolean kept = false;
               for(String dir : keptLogDirs) {
                  if(path.contains(dir)) {
                     kept = true;
                     break;
                  }
               }

               if(!kept) {
                  this.logFiles.add(file.getAbsolutePath());
               }
               return;
            }

            // Temp files are matched by the .temp or .tmp ending, case-sensitively; other files
            // are ignored.
            if(file.getAbsolutePath().endsWith(".temp") || file.getAbsolutePath().endsWith(".tmp")) {
               this.tempFiles.add(file.getAbsolutePath());
            }
         }
      }
   }

   /**
    * Asks PackageManager for one package's sizes through a hidden method found by reflection,
    * choosing the signature by API level. From API 24 it uses getPackageSizeInfoAsUser, from 17
    * the three-argument getPackageSizeInfo, and below that the two-argument form. The user id is
    * the process uid divided by 100000, Android's per-user uid range. Any failure sets
    * sizeQueryDone, which ends appCacheThread's wait even while other queries are pending.
    */
   protected void queryPackageSize(String packageName) {
      if(packageName != null) {
         try {
            if(Build.VERSION.SDK_INT >= 24) {
               this.packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", String.class, int.class, IPackageStatsObserver.class).invoke(this.packageManager, packageName, android.os.Process.myUid() / 100000, new CacheSizeObserver(this, packageName, this.appCacheItems));
            } else if(Build.VERSION.SDK_INT >= 17) {
               this.packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class).invoke(this.packageManager, packageName, android.os.Process.myUid() / 100000, new CacheSizeObserver(this, packageName, this.appCacheItems));
            } else {
               this.packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(this.packageManager, packageName, new CacheSizeObserver(this, packageName, this.appCacheItems));
            }
         } catch (Exception e) {
            this.sizeQueryDone = true;
            e.printStackTrace();
         }
      }
   }

   /**
    * Runs on fileThread under the instance lock. It handles custom folders under each root, then
    * user-chosen folders, a fixed root folder gated by hasLibiitechPackage, the fixed leftover
    * scans, and finally hash-named folders under data/build and system/data. The later groups each
    * sit in their own try. The fixed scans share one try, so an exception in an earlier scan skips
    * the later ones.
    */
   @SuppressLint("SdCardPath")
   protected void scanAllJunk() {
      for(String folder : this.customFolders.keySet()) {
         if(this.cancelled) {
            return;
         }

         for(String root : this.storageRoots) {
            String path = root + folder;
            if(!this.matchesKeepRule(path, null)) {
               File file = new File(path);
               if(file.exists()) {
                  // A new set is made for every folder and root pair, because addCustomFolder
                  // stores the set itself in the posted item.
                  this.collectedPaths = new HashSet<>();
                  this.postScannedPath(path);
                  // Hidden (database-only) folders contribute only their database files and empty
                  // subfolders.
                  // Other folders contribute everything.
                  if(this.customFolders.get(folder).hidden) {
                     this.collectDbFiles(file);
                  } else {
                     this.collectAllFiles(file);
                  }

                  this.addCustomFolder(this.collectedPaths, file, this.customFolders.get(folder));
               }
            }
         }
      }

      try {
         this.scanUserJunk();
      } catch (Exception e) {
      }

      if(!this.hasLibiitechPackage()) {
         for(String root : this.storageRoots) {
            File file = new File(root + File.separator + "icloudzone");
            if(file.exists() && !isEmptyDir(file.getAbsolutePath()) && !this.matchesKeepRule(file.getAbsolutePath(), null)) {
               this.postScannedPath(file.getAbsolutePath());
               long size = getFileSize(file);
               this.addResidualJunk(file, this.context.getResources().getString(R.string.yn), this.context.getResources().getString(R.string.yn), size);
            }
         }
      }

      try {
         this.scanDegoo();
         this.scanGameFolders();
         this.scanPokerCity();
         this.scanGameloft();
         this.scanYodawnla();
         this.cleanDataFolders("vn.weplay.", "/WePlay", this.context.getResources().getString(R.string.a1g));
         this.scanSygic();
         this.cleanAppDirs("com.glu.*", "/Android/data/com.glu.android.gwallet", this.context.getResources().getString(R.string.yd));
         this.cleanAppDirs("com.tuyoo.*", "/data/data/com.tuyoo.game", this.context.getResources().getString(R.string.a1a));
         this.scanQQGame();
      } catch (Exception e) {
      }

      try {
         for(String root : this.storageRoots) {
            // Folders named like a 32-hex-digit hash whose names are not installed packages are
            // collected whole and posted as custom folders under title a1e. This is the same test
            // scanAndroidDataDirs applies inside Android/data.
            String buildPath = root + File.separator + "data/build";
            File buildDir = new File(buildPath);
            if(buildDir.exists()) {
               try {
                  File[] files = buildDir.listFiles();
                  if(files == null) {
                     return;
                  }

                  for(int i = 0; i < files.length; i++) {
                     if(this.cancelled) {
                        return;
                     }

                     File child = files[i];
                     if(child != null && child.exists()) {
                        String name = child.getName();
                        if(!TextUtils.isEmpty(name) && CacheCleaner.matchesRegex("com.[0-9a-f]{32}", name) && !this.isPackageInstalled(name)) {
                           File dir = new File(buildPath + File.separator + name);
                           if(dir.exists() && !this.matchesKeepRule(dir.getAbsolutePath(), null) && !isEmptyDir(dir.getAbsolutePath())) {
                              this.collectedPaths = new HashSet<>();
                              this.postScannedPath(name);
                              this.collectAllFiles(dir);
                              this.addCustomFolder(this.collectedPaths, dir, new PackageEntry(dir.getAbsolutePath(), this.context.getString(R.string.a1e)));
                           }
                        }
                     }
                  }
               } catch (OutOfMemoryError e) {
               }
            }

            String systemDataPath = root + File.separator + "system/data";
            File systemDataDir = new File(systemDataPath);
            if(systemDataDir.exists()) {
               try {
                  File[] files = systemDataDir.listFiles();
                  if(files == null) {
                     return;
                  }

                  for(int i = 0; i < files.length; i++) {
                     if(this.cancelled) {
                        return;
                     }

                     File child = files[i];
                     if(child != null && child.exists()) {
                        String name = child.getName();
                        if(!TextUtils.isEmpty(name) && CacheCleaner.matchesRegex("com.[0-9a-f]{32}", name) && !this.isPackageInstalled(name)) {
                           File dir = new File(systemDataPath + File.separator + name);
                           if(dir.exists() && !this.matchesKeepRule(dir.getAbsolutePath(), null) && !isEmptyDir(dir.getAbsolutePath())) {
                              this.collectedPaths = new HashSet<>();
                              this.postScannedPath(name);
                              this.collectAllFiles(dir);
                              this.addCustomFolder(this.collectedPaths, dir, new PackageEntry(dir.getAbsolutePath(), this.context.getString(R.string.a1e)));
                           }
                        }
                     }
                  }
               } catch (OutOfMemoryError e) {
               }
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * For each installed package that has cache rules, posts each rule's target as that app's
    * cache. A rule is dropped when root plus its description is an exact keep path under any root.
    * A height-0 rule is a fixed path posted under every root where it exists. Any other rule is
    * first tested against the package's "<<<" keep patterns and then resolved by addCacheRule.
    */
   protected void scanPackageCacheRules() {
      for(String key : this.installedApps.keySet()) {
         if(this.cancelled) {
            break;
         }

         if(!TextUtils.isEmpty(key)) {
            String packageName = key.trim();
            if(this.installedApps.get(packageName) != null && this.cacheRules.containsKey(packageName)) {
               for(RecordInfo rule : this.cacheRules.get(packageName)) {
                  boolean ignored = false;
                  for(String root : this.storageRoots) {
                     if(this.matchesKeepRule(root + rule.description, null)) {
                        ignored = true;
                        break;
                     }
                  }

                  if(!ignored) {
                     if(rule.height == 0) {
                        this.postScannedPath(rule.description);
                        for(String root : this.storageRoots) {
                           File file = new File(root + rule.description);
                           // The app name comes from DensityUtil.getAppName for rule.path, not
                           // from the installedApps label. Clean and selection both follow width
                           // being 1.
                           if(file.exists()) {
                              this.addSimpleCache(file, DensityUtil.getAppName(this.context, rule.path), rule.path, rule.author, 1 == rule.width);
                           }
                        }
                     } else {
                        for(String root : this.storageRoots) {
                           if(this.matchesKeepRule(root + rule.description, this.cacheRules.get(packageName))) {
                              ignored = true;
                              break;
                           }
                        }

                        if(!ignored) {
                           try {
                              this.addCacheRule(rule);
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Timed walk of the storage roots. The clock starts here, before the first scanTreeForTrash
    * call, and the three result sets are cleared. The primary external storage path joins
    * storageRoots in a set, so a root listed twice, spelled identically, is walked once.
    * Afterwards each non-empty set is posted as one aggregate item.
    */
   protected void collectJunk() {
      this.treeScanStartTime = System.currentTimeMillis();
      this.emptyFolders.clear();
      this.logFiles.clear();
      this.tempFiles.clear();
      Set<String> roots = new HashSet<>();
      roots.add(Environment.getExternalStorageDirectory().getPath());
      if(this.storageRoots != null) {
         for(String root : this.storageRoots) {
            roots.add(root);
         }
      }

      for(String root : roots) {
         if(this.cancelled) {
            return;
         }

         // A root is skipped when it is an exact keep path or its lowercased path contains
         // android/data, the same rule scanTreeForTrash applies to empty folders. A root whose
         // path contains the fixed excluded name is skipped as well.
         if(!TextUtils.isEmpty(root) && !this.matchesKeepRule(root, null) && root.toLowerCase().indexOf("android/data") == -1) {
            File file = new File(root);
            if(file.exists() && file.isDirectory() && !file.getPath().contains("onetapbackup")) {
               try {
                  if(file.listFiles() != null && file.listFiles().length != 0) {
                     this.scanTreeForTrash(file);
                     continue;
                  }

                  this.postScannedPath(root);
                  this.emptyFolders.add(root);
               } catch (OutOfMemoryError e) {
                  e.printStackTrace();
               }
            }
         }
      }

      if(this.emptyFolders.size() > 0) {
         this.addEmptyFolders(this.emptyFolders);
      }

      if(this.logFiles.size() > 0) {
         this.addLogFolder(this.logFiles);
      }

      if(this.tempFiles.size() > 0) {
         this.addTempFolder(this.tempFiles);
      }
   }

   /**
    * Launches the four workers at once. They run independently, and each posts its own completion
    * code when done. The Thread objects are fields built with the instance, and a Java Thread can
    * be started only once. So start() may be called once per scanner; a second call throws
    * IllegalThreadStateException.
    */
   public void start() {
      this.cancelled = false;
      this.appCacheReported = false;
      this.appCacheThread.start();
      this.ruleThread.start();
      this.fileThread.start();
      this.dataThread.start();
   }

   /**
    * Sets the flag that the worker loops poll and sets sizeQueryDone so appCacheThread leaves its
    * wait. It then posts all four completion codes, a ScanStoppedEvent and an IdHolder with 2
    * right away, without waiting for the workers. The workers stop at their next check, and
    * file-system calls already running finish first.
    */
   public void cancel() {
      this.cancelled = true;
      this.sizeQueryDone = true;
      EventBus.getDefault().post(new CountHolder2(5));
      EventBus.getDefault().post(new CountHolder2(3));
      EventBus.getDefault().post(new CountHolder2(4));
      EventBus.getDefault().post(new CountHolder2(2));
      EventBus.getDefault().post(new ScanStoppedEvent());
      EventBus.getDefault().post(new IdHolder(2));
   }
}
