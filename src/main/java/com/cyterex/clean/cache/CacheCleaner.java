/*
 * Scans for and deletes junk files as a singleton bound to a MainService, driven by events on the
 * default EventBus. A StartScanEvent starts a JunkScanner once service.isLabelsLoaded() and
 * isWidgetEnabled() both return true. A StopScanEvent cancels that scanner, or posts a fixed run
 * of stop events if none exists. ModelRef and ModelState events delete the paths behind a chosen
 * junk entry through deletePath, which may first issue a shell rm and then walks whatever is left.
 * The shared counters deleteCount and batchSize limit progress to one NameBox event per ten
 * deletions. The handlers run on EventBus async threads and share the task, deleteCount and
 * recycleBin fields; only stopped is volatile.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.entry.CacheType;
import com.cyterex.clean.model.entry.FileGroup;
import com.cyterex.clean.model.entry.JunkCategory;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.JunkItem;
import com.cyterex.clean.model.entry.PathNode;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.event.BaseEntity;
import com.cyterex.clean.model.event.CleanDoneEvent;
import com.cyterex.clean.model.event.CountHolder2;
import com.cyterex.clean.model.event.EntityRequestEvent;
import com.cyterex.clean.model.event.IdHolder;
import com.cyterex.clean.model.event.ItemGroup;
import com.cyterex.clean.model.event.ModelRef;
import com.cyterex.clean.model.event.ModelState;
import com.cyterex.clean.model.event.NameBox;
import com.cyterex.clean.model.event.ScanResetEvent;
import com.cyterex.clean.model.event.ScanStoppedEvent;
import com.cyterex.clean.model.event.StartScanEvent;
import com.cyterex.clean.model.event.StopScanEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.CacheManager;
import com.cyterex.util.FileUtils;
import com.cyterex.util.IconLoader;
import com.cyterex.util.ShellUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class CacheCleaner {
    /**
     * The shell rm branch in deletePath runs only while this is true; when it is false, only the
     * Java file walk deletes anything.
     */
    public static boolean enabled = false;
    public static List<TreeNode> junkItems = null;
    /**
     * Set lazily by getInstance and cleared by release, so the next getInstance after a release
     * builds a new instance.
     */
    private static CacheCleaner instance = null;
    private MainService service;
    private boolean recycleBin = false;
    /**
     * Volatile so that the polling loop in startTask sees a stop set by the StopScanEvent handler
     * on another thread.
     */
    private volatile boolean stopped = false;
    private List<String> excludedPaths;
    /**
     * deleteCount counts every delete attempt, shell rm calls included, and is reset only by the
     * ModelState handler. With batchSize 10, progress is posted at counts 10, 20, 30, and so on.
     */
    private int deleteCount = 0, batchSize = 10;
    /**
     * Non-null from the scanner's start until a stop or reset event clears it; startTask builds a
     * scanner only while this is null.
     */
    private JunkScanner task = null;

    private CacheCleaner(MainService service) {
        this.service = service;
        // The storage roots the scanner walks are read once, when the instance is built.
        this.excludedPaths = new IconLoader(this.service).getStoragePaths();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Once an instance exists, the service passed on later calls is ignored.
     */
    public static CacheCleaner getInstance(MainService service) {
        if (CacheCleaner.instance != null) {
            return CacheCleaner.instance;
        } else {
            CacheCleaner.instance = new CacheCleaner(service);
            return CacheCleaner.instance;
        }
    }

    /**
     * sendCount decides whether NameBox progress events are posted. The shell branch refuses an
     * empty path, the root "/" and a path that does not exist. The shell branch posts at
     * deleteCount 1 and then at every multiple of 10: for example at 1, 10 and 20, but not at 2 to
     * 9.
     */
    private void deletePath(File f, boolean sendCount) {
        // try a shell delete first; whatever still exists is removed by walking the tree below
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && !recycleBin && com.cyterex.clean.cache.CacheCleaner.enabled) {
            String filePath = f.getAbsolutePath();
            if (!TextUtils.isEmpty(filePath) && !filePath.trim().equals("/") && new File(filePath).exists()) {
                ShellUtils.runShellAsync("rm -r " + quoteShellArg(filePath));
                deleteCount++;
                if (sendCount && (deleteCount % batchSize == 0 || deleteCount <= 1)) {
                    SystemClock.sleep(20);
                    postPathEvent(filePath);
                }
            }
        }
        // The walk runs only if the path still exists after any shell rm. Exceptions are printed
        // and swallowed, so one failing path does not stop the caller's loop over many paths.
        try {
            if (f.exists())
                deleteDirectory(f, sendCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the path in single quotes and turns each embedded quote into '\'' so the shell reads
     * it as a single literal word; for example a'b becomes 'a'\''b'.
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Synchronized on the instance, so progress posts from concurrently running handlers go out
     * one at a time.
     */
    private synchronized void postPathEvent(String filePath) {
        NameBox box = new NameBox();
        box.setName(filePath);
        EventBus.getDefault().post(box);
    }

    /**
     * Clears stopped and then polls every 20 ms for the service to become ready. If a stop arrives
     * during the wait, it returns without creating a scanner, and task stays null.
     */
    private synchronized void startTask() {
        stopped = false;
        if (task == null) {
            ApplicationEx app = (ApplicationEx) service.getApplicationContext();
            // A null application context gives an empty filter set rather than failing.
            HashSet<String> filter = (app == null) ? new HashSet<String>() : app.getFilterSet();
            // The scan takes a copy under the set's lock, since the file observer adds to it meanwhile.
            synchronized (filter) {
                filter = new HashSet<String>(filter);
            }
            while (!service.isLabelsLoaded() || !service.isWidgetEnabled()) {
                if (!stopped) {
                    SystemClock.sleep(20);
                } else {
                    return;
                }
            }

            // Paths on the junk ignore list (path rows, and the cache and residual rows) are kept.
            HashSet<String> keepPaths = new HashSet<>(IgnoreListManager.getInstance(service).getWhitelistPaths());
            // The scanner receives the union of both whitelist sets as the paths to keep.
            keepPaths.addAll(IgnoreListManager.getInstance(service).getAllWhitelistPaths());
            // CacheManager's lock is held only while the scanner is built and started, not for the
            // length of the scan.
            synchronized (CacheManager.getInstance().getLock()) {
                task = new JunkScanner(service, excludedPaths, service.getRuleStore().getCustomFolders(), filter, keepPaths,
                        service.getPackageLabels(), service.getRuleStore().getAdviceEntries(), service.getRuleStore().getAppEntries());
                task.start();
            }
        }
    }

    /**
     * Breadth-first walk: remains is the queue of directories still to list, and dirQueue records
     * each listed directory in visiting order. Reversing dirQueue removes children before parents.
     * For dir/a/b, dirQueue is [a, a/b], so b goes first, then a, and dir itself last.
     */
    private void deleteDirectory(File directory, boolean sendCount) {
        LinkedList<File> remains = new LinkedList<>();
        try {
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory())
                        remains.add(files[i]);
                    else
                        deleteFile(files[i], sendCount);
                }
            } else {
                // listFiles returns null for a plain file or an unreadable directory, and either
                // one is then deleted as a single file.
                deleteFile(directory, sendCount);
                return;
            }

            LinkedList<File> dirQueue = new LinkedList<>();
            while (!remains.isEmpty()) {
                File current = remains.removeFirst();
                if (current.isDirectory()) {
                    dirQueue.add(current);
                    try {
                        files = current.listFiles();
                        if (files != null)
                            for (int i = 0; i < files.length; i++)
                                if (files[i].isDirectory())
                                    remains.add(files[i]);
                                else
                                    deleteFile(files[i], sendCount);
                    } catch (OutOfMemoryError ignored) {
                    }
                } else
                    deleteFile(current, sendCount);
            }

            // directories are removed deepest first, after their contents
            for (int i = dirQueue.size(); i > 0; i--) {
                deleteCount++;
                dirQueue.get(i - 1).delete();
                // Directory deletions report only at multiples of batchSize, never at the first
                // deletion as the shell branch does.
                if (sendCount && deleteCount % batchSize == 0) {
                    SystemClock.sleep(20);
                    postPathEvent(dirQueue.get(i - 1).getPath());
                }
            }

            remains.clear();
            dirQueue.clear();
            directory.delete();
        } catch (OutOfMemoryError ignored) {
        }
    }

    private void deleteFile(File file, boolean sendCount) {
        deleteCount++;
        // With the recycle bin on, images over 500 * 1024 = 512000 bytes whose path does not
        // contain "thumbnails" are passed to moveToRecycle first. file.delete() is still called
        // afterwards.
        if (recycleBin && file.length() > 500 * 1024 && !file.getPath().contains("thumbnails") &&
                FileUtils.isImageFile(file.getPath())) {
            FileUtils.moveToRecycle(service, file.getPath());
        }
        // Progress is posted only when delete returns true, but the count was already raised
        // above, so failed attempts still move the batch position.
        if (file.delete() && sendCount && deleteCount % batchSize == 0) {
            SystemClock.sleep(20);
            postPathEvent(file.getPath());
        }
    }

    /**
     * Unregistering from the bus stops all event handling. References held elsewhere still point
     * to this object after the singleton field is cleared.
     */
    public void release() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventAsync(StartScanEvent model) {
        startTask();
    }

    /**
     * With a running scanner, only cancel is called. Without one, the count events 5, 3, 4 and 2
     * are posted, followed by ScanStoppedEvent and IdHolder(2). Clearing task lets the next
     * StartScanEvent build a fresh scanner.
     */
    public void onEventAsync(StopScanEvent model) {
        stopped = true;
        if (task != null)
            task.cancel();
        else {
            EventBus.getDefault().post(new CountHolder2(5));
            EventBus.getDefault().post(new CountHolder2(3));
            EventBus.getDefault().post(new CountHolder2(4));
            EventBus.getDefault().post(new CountHolder2(2));
            EventBus.getDefault().post(new ScanStoppedEvent());
            EventBus.getDefault().post(new IdHolder(2));
        }
        task = null;
    }

    public void onEventAsync(EntityRequestEvent model) {
        EventBus.getDefault().post(new BaseEntity());
    }

    /**
     * Deletes every path of a FileGroup without progress events, re-reading the recycle_bin
     * preference first. Expandable items supply their names list and the others their owner path;
     * null items are skipped.
     */
    public void onEventAsync(ModelRef model) {
        FileGroup group = model.getRef();
        recycleBin = ApplicationEx.getPrefs().getBoolean("recycle_bin", false);
        for (JunkItem junkItem : group.getFiles()) {
            if (junkItem == null) continue;
            if (junkItem.expandable)
                for (String filePath : junkItem.names) {
                    deletePath(new File(filePath), false);
                }
            else if (junkItem.owner != null)
                deletePath(new File(junkItem.owner), false);
        }
    }

    /**
     * Dropping the reference without a cancel lets the next StartScanEvent create a new scanner.
     */
    public void onEventAsync(ScanResetEvent event) {
        task = null;
    }

    /**
     * Mode 1 is the reporting mode: it posts each path before deleting it, passes sendCount true
     * and ends with a CleanDoneEvent; any other mode deletes silently. The branches are tried in
     * order and only the first match runs. A typed branch whose list is null falls through to the
     * later checks and may end in the packageName branch.
     */
    public void onEventAsync(ModelState event) {
        recycleBin = ApplicationEx.getPrefs().getBoolean("recycle_bin", false);
        int mode = event.getIndex();
        deleteCount = 0;
        TreeNode junkItem = event.getTarget();
        // Memory junk is not deleted here; only an ItemGroup carrying its count is posted, and the
        // final CleanDoneEvent is skipped for it.
        if (((JunkInfo) junkItem.getData()).category == JunkCategory.MemoryJunk)
            EventBus.getDefault().post(new ItemGroup(((JunkInfo) junkItem.getData()).count, 0));
        else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.AppCache && (Build.VERSION.SDK_INT <= 22)) {
            // App caches on API 22 and below are handed to the separate util cleaner's thread
            // instead of being deleted by path.
            com.cyterex.util.CacheCleaner.startCleanupThread(service);
            if (mode == 1)
                postPathEvent(((JunkInfo) junkItem.getData()).label);
        } else if (junkItem instanceof FileGroup) {
            FileGroup group = (FileGroup) junkItem;
            for (JunkItem item : group.getFiles()) {
                if (item == null) continue;
                if (item.expandable) {
                    for (String filePath : item.names)
                        deletePath(new File(filePath), false);
                } else if (item.owner != null) {
                    if (mode == 1)
                        deletePath(new File(item.owner), true);
                    else
                        deletePath(new File(item.owner), false);
                }
            }
        } else if (((JunkInfo) junkItem.getData()).category == JunkCategory.ResidualJunk) {
            // Residual entries are cast to PathNode, and this is the only branch that skips empty
            // path strings.
            for (String filePath : ((PathNode) junkItem).getPaths()) {
                if (!"".equals(filePath)) {
                    if (mode == 1) {
                        postPathEvent(filePath);
                        deletePath(new File(filePath), true);
                    } else
                        deletePath(new File(filePath), false);
                }
            }
        } else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.EmptyFolder && (((JunkInfo) junkItem.getData()).includePaths != null)) {
            // EmptyFolder entries take their paths from includePaths.
            for (String filePath : ((JunkInfo) junkItem.getData()).includePaths) {
                if (mode == 1) {
                    postPathEvent(filePath);
                    deletePath(new File(filePath), true);
                } else
                    deletePath(new File(filePath), false);
            }
        } else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.CustomFolder && (((JunkInfo) junkItem.getData()).excludePaths != null)) {
            // CustomFolder entries take their paths from excludePaths.
            for (String filePath : ((JunkInfo) junkItem.getData()).excludePaths) {
                if (mode == 1) {
                    postPathEvent(filePath);
                    deletePath(new File(filePath), true);
                } else
                    deletePath(new File(filePath), false);
            }
        } else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.UserJunk && (((JunkInfo) junkItem.getData()).excludePaths != null)) {
            // UserJunk entries also take their paths from excludePaths.
            for (String filePath : ((JunkInfo) junkItem.getData()).excludePaths) {
                if (mode == 1) {
                    postPathEvent(filePath);
                    deletePath(new File(filePath), true);
                } else
                    deletePath(new File(filePath), false);
            }
        } else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.LogFolder && (((JunkInfo) junkItem.getData()).keywords != null)) {
            // LogFolder entries take their paths from keywords.
            for (String filePath : ((JunkInfo) junkItem.getData()).keywords) {
                if (mode == 1) {
                    postPathEvent(filePath);
                    deletePath(new File(filePath), true);
                } else
                    deletePath(new File(filePath), false);
            }
        } else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.SystemCache && (((JunkInfo) junkItem.getData()).ignoreNames != null)) {
            // SystemCache entries take their paths from ignoreNames.
            for (String filePath : ((JunkInfo) junkItem.getData()).ignoreNames) {
                if (mode == 1) {
                    postPathEvent(filePath);
                    deletePath(new File(filePath), true);
                } else
                    deletePath(new File(filePath), false);
            }
        } else if (((JunkInfo) junkItem.getData()).cacheType == CacheType.TempFolder && (((JunkInfo) junkItem.getData()).extensions != null)) {
            // TempFolder entries take their paths from extensions.
            for (String filePath : ((JunkInfo) junkItem.getData()).extensions) {
                if (mode == 1) {
                    postPathEvent(filePath);
                    deletePath(new File(filePath), true);
                } else
                    deletePath(new File(filePath), false);
            }
        } else if (junkItem != null && junkItem.getData() != null) {
            // packageName is used as a file path here, and it is deleted with sendCount true in
            // every mode; only the NameBox posted before the deletion depends on mode 1.
            if (((JunkInfo) junkItem.getData()).packageName != null) {
                if (mode == 1)
                    postPathEvent(((JunkInfo) junkItem.getData()).packageName);
                deletePath(new File(((JunkInfo) junkItem.getData()).packageName), true);
            }
        }
        // Ends every mode 1 deletion except memory junk, including the app-cache handoff, whose
        // own thread may still be running.
        if (mode == 1 && ((JunkInfo) junkItem.getData()).category != JunkCategory.MemoryJunk)
            EventBus.getDefault().post(new CleanDoneEvent());
    }
}
