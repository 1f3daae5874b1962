/*
 * Watches a set of root directories for created and deleted files and keeps the application's set
 * of observed apk paths current. startWatching walks each root once and attaches an inner
 * FileObserver to every directory fewer than four levels below a root, until the count passes 800.
 * Those inner observers forward events here with the full path. onEvent then adds watchers for
 * newly created directories and adds or removes apk paths. Directories met after the limit is
 * reached are recorded as leftover paths and handed to the application. stopWatching stops the
 * inner observers, and a later startWatching walks the roots again.
 */
package com.cyterex.util;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.filter.ExcludeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 功  能: 监听所有文件夹
 */
public final class LeftoverFileObserver extends FileObserver
{

    /**
     * 关注的事件
     */
    private int eventMask;

    /**
     * 应用程序
     */
    private ApplicationEx application;

    /**
     * 文件监视对象
     */
    private List<FileObserver> observers;

    /**
     * 查询到的残余文件集合
     */
    private Set<String> leftPaths;

    /**
     * APK集合
     */
    private Set<String> apkPaths;

    /**
     * 扫描的文件夹个数
     */
    private int scannedDirCount;

    /**
     * 要监听的根目录绝对路径
     */
    private List<String> rootPaths;

    /**
     * 构造方法
     *
     * @param paths   文件夹路径
     * @param context 上下文
     */
    public LeftoverFileObserver(List<String> paths, Context context)
    {
        // CREATE is the default mask, so DELETE events only arrive if a caller passes a mask that
        // includes it.
        this(paths, context, CREATE);
    }

    /**
     * 构造方法
     *
     * @param paths     文件夹路径
     * @param context   上下文
     * @param eventMask 事件类型
     */
    public LeftoverFileObserver(List<String> paths, Context context, int eventMask)
    {
        // The base observer is bound to the first root, but startWatching is overridden without
        // calling super. Events for the roots therefore arrive through the inner observers created
        // in scanPath.
        super(paths.get(0), eventMask);
        rootPaths = paths;
        this.eventMask = eventMask;
        scannedDirCount = 0;
        application = (ApplicationEx) context.getApplicationContext();
        apkPaths = application.getObservedApks();
    }

    /**
     * 计算当前目录等级
     *
     * @param path 当前观察的文件夹路径
     * @return 目录等级 0表示根目录
     */
    private int countPathDepth(String path)
    {
        // Strips the longest root that prefixes path, then counts the remaining non-empty
        // segments. Example: with roots /sdcard and /sdcard/Android, path /sdcard/Android/data/x
        // leaves /data/x and gives 2. A root itself gives 0, and a path under no root is counted
        // whole.
        if (TextUtils.isEmpty(path)) return 0;
        String tempPath = path;
        for (String item : rootPaths)
            if (path.startsWith(item) && path.length() - item.length() < tempPath.length())
                tempPath = path.substring(item.length());
        return new StringTokenizer(tempPath, File.separator, false).countTokens();
    }

    /**
     * 扫描路径
     *
     * @param root 根目录
     */
    private void scanPath(final File root)
    {
        // Missing or excluded entries are dropped together with everything beneath them.
        if (!root.exists() || isExcluded(root.getAbsolutePath())) return;
        if (root.isDirectory()) {
            // Directories at depth four or more are neither watched, recorded nor descended into.
            if (countPathDepth(root.getAbsolutePath()) < 4) {
                // Observers are attached while the count is at most 800, so a full scan can attach
                // 801. After that, the else branch handles the remaining directories.
                if (scannedDirCount <= 800) {
                    scannedDirCount++;
                    FileObserver observer = new FileObserver(root.getAbsolutePath(), eventMask) {
                        @Override
                        public void onEvent(int event, String path) {
                            // The inner observer reports only a name relative to its own
                            // directory. That name is joined to the directory path before it
                            // reaches this class's onEvent.
                            LeftoverFileObserver.this.onEvent(event, root.getAbsolutePath() + "/" + path);
                        }
                    };
                    observer.startWatching();
                    observers.add(observer);
                    // An OutOfMemoryError while listing a directory is swallowed, and that
                    // directory's children are skipped.
                    try {
                        File[] startFiles = root.listFiles();
                        if (startFiles != null) {
                            for(File file: startFiles)
                                scanPath(file);
                        }
                    } catch (OutOfMemoryError e) {
                    }
                } else {
                    // Past the limit, a directory whose path contains onetapbackup in any letter
                    // case is still watched, but its contents are not scanned.
                    if(root.getAbsolutePath().toLowerCase().contains("onetapbackup")) {
                        FileObserver observer = new FileObserver(root.getAbsolutePath(), eventMask) {
                            @Override
                            public void onEvent(int event, String path) {
                                LeftoverFileObserver.this.onEvent(event, root.getAbsolutePath() + "/" + path);
                            }
                        };
                        observer.startWatching();
                        observers.add(observer);
                    } else {
                        // Other directories past the limit are recorded as leftover paths and
                        // still descended into, so the rest of the tree keeps filling leftPaths
                        // without adding watchers.
                        Log.i("leftScanPath", root.getAbsolutePath());
                        leftPaths.add(root.getAbsolutePath());
                        try {
                            File[] startFiles = root.listFiles();
                            if (startFiles != null) {
                                for(File file: startFiles)
                                    scanPath(file);
                            }
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }
            }
        } else {
            // Any non-directory whose path ends in .apk (case-sensitive) is recorded. It locks on
            // the same set that onEvent locks on.
            if (root.getAbsolutePath().endsWith(".apk")) {
                synchronized(apkPaths) {
                    Log.i("observerApkList", root.getAbsolutePath());
                    apkPaths.add(root.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 判断文件夹是否要排除
     *
     * @param path 文件夹路径
     * @return 需要排除返回true，否则返回false
     */
    private boolean isExcluded(String path)
    {
        // Holding CacheManager's lock keeps load from refilling the apk path list while it is read
        // here.
        synchronized(CacheManager.getInstance().getLock()) {
            List<String> localApks = CacheManager.getInstance().getApkPaths();
            String tempPath = null;
            // tempPath becomes the part after the last listed root that occurs in path. It is then
            // compared case-insensitively with whole entries. Example: root /sdcard and path
            // /sdcard/DCIM give /DCIM, which matches only an entry equal to /DCIM ignoring case.
            for (String item : rootPaths) {
                tempPath = (path.indexOf(item) != -1) ? path.substring(item.length()) : tempPath;
            }
            for (String item : localApks) {
                if (tempPath.toLowerCase().equals(item.toLowerCase()))
                    return true;
            }
            List<String> excList = ExcludeList.getExcludedPaths();
            for (String item : excList) {
                if (tempPath.toLowerCase().equals(item.toLowerCase()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(int event, final String path)
    {
        // Masking with ALL_EVENTS drops flag bits above the event type, so the switch sees plain
        // CREATE or DELETE.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.CREATE:
                try {
                    File file = new File(path);

                    // A new directory gets its own watcher only when it lies one to three levels
                    // below a root and the count is still under 800. Depth 0 is skipped.
                    if (file.exists() && file.isDirectory()) {
                        // 文件夹
                        int depth = countPathDepth(file.getAbsolutePath());

                        // 如果扫描路径个数太多或太深，不再进行扫描
                        if (scannedDirCount < 800 && depth != 0 && depth < 4) {
                            // 限制文件夹深度 ＜4
                            scannedDirCount++;
                            FileObserver observer = new FileObserver(path, eventMask) {
                                @Override
                                public void onEvent(int event, String name) {
                                    // Child events are forwarded with the full path, so
                                    // directories created inside are picked up in turn.
                                    LeftoverFileObserver.this.onEvent(event, path + "/" + name);
                                }
                            };
                            observer.startWatching();
                            observers.add(observer);
                        }
                    } else {
                        // A created apk is only added if it still exists as a regular file when
                        // the event is handled.
                        if (path.endsWith(".apk") && apkPaths != null) {
                            if(file.exists() && file.isFile()) {
                                synchronized (apkPaths) {
                                    apkPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case FileObserver.DELETE:
                try {
                    // 删除事件到达时文件已不存在，只按路径判断
                    if (path.endsWith(".apk")) {
                        // Matching is by exact string, so an apk is removed only when its path
                        // equals the stored one.
                        if(apkPaths.contains(path)) {
                            synchronized (apkPaths) {
                                apkPaths.remove(path);
                            }
                        }
                    }
                } catch(Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startWatching()
    {
        // Guarded by observers being null, so repeated calls without stopWatching do nothing.
        if (observers == null) {
            observers = new ArrayList<FileObserver>();
            leftPaths = new HashSet<String>();

            System.currentTimeMillis();

            for(String rootPath: rootPaths) {
                scanPath(new File(rootPath));
            }
            System.currentTimeMillis();

            // The leftover set is passed to the application only after all roots have been walked.
            application.setLeftoverPaths(this.leftPaths);
        }
    }

    @Override
    public void stopWatching()
    {
        // Setting observers to null lets the next startWatching rebuild the watchers and a new
        // leftover set.
        if (observers != null) {
            for (int i = 0;i < observers.size();i++)
                observers.get(i).stopWatching();
            observers.clear();
            observers = null;
        }
    }
}
