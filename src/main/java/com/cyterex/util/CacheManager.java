/*
 * Holds an in-memory copy of four tables from the rule database: cache rows grouped by package
 * name into advised and non-advised lists, app rows grouped by path, custom folders keyed by their
 * entry's packageName, and a plain list of apk paths. getInstance returns one shared instance.
 * load fills that instance, and the getters hand out the live collections. load refills everything
 * while holding the object returned by getLock, so readers that take the same lock never see a
 * half-built set. apkPaths is a plain ArrayList, so reading it while a refill may run needs that
 * lock.
 */
package com.cyterex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyterex.clean.model.bean.PackageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    /**
     * Shared instance. getInstance sets it under instanceLock, or the first constructor call sets
     * it if it is still null.
     */
    private static CacheManager instance = null;

    private static final Object instanceLock = new Object();

    /**
     * Guards refills in load. getLock hands it out so other classes can read the collections
     * without racing a refill.
     */
    private final Object lock = new Object();

    /**
     * Cache rows whose advice column is 1, grouped by their pkgname value, which is held in
     * RecordInfo.path.
     */
    private Map<String, List<RecordInfo>> adviceEntries;

    /**
     * App rows grouped by their path column, which is held in AppInfo.detail. Several rows may
     * share one path.
     */
    private Map<String, List<AppInfo>> appEntries;

    /**
     * Cache rows with any advice value other than 1, grouped the same way as adviceEntries.
     */
    private Map<String, List<RecordInfo>> nonAdviceEntries;

    private Map<String, PackageEntry> customFolders;

    /**
     * Paths from the apkpath table, in query order with duplicates kept. Unlike the maps, this is
     * not a concurrent collection.
     */
    private List<String> apkPaths;

    public CacheManager()
    {
        super();

        // Any constructed instance becomes the shared one if none exists yet. A direct constructor
        // call before getInstance therefore decides what getInstance later returns.
        if(instance == null) {
            instance = this;
        }

        adviceEntries = new ConcurrentHashMap<String, List<RecordInfo>>();
        appEntries = new ConcurrentHashMap<String, List<AppInfo>>();
        nonAdviceEntries = new ConcurrentHashMap<String, List<RecordInfo>>();
        customFolders = new ConcurrentHashMap<String, PackageEntry>();
        apkPaths = new ArrayList<String>();
    }

    public static CacheManager getInstance()
    {
        // Only the check-and-create is locked. The return after the block reads the field that was
        // just set.
        synchronized(instanceLock) {
            if(instance == null) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * Rebuilds all five collections from the database. If getDatabase returns null, nothing is
     * cleared and the previous contents stay. Each table is read in its own try block, so a
     * failure in one table (a missing table or column) is printed and the remaining tables still
     * load. Rows read before such a failure are kept.
     */
    public void load(Context context)
    {
        synchronized(lock) {
            SQLiteDatabase database = RuleDatabase.getInstance().getDatabase(context);
            if (database != null) {
                adviceEntries.clear();
                appEntries.clear();
                nonAdviceEntries.clear();
                customFolders.clear();
                apkPaths.clear();

                Cursor cursor = null;
                try {
                    cursor = database.query(
                            "cache",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);

                    // Each row becomes one RecordInfo, and its columns land in fields with other
                    // names. For example, the pkgname column goes to path, which is the grouping
                    // key below.
                    while (cursor.moveToNext()) {
                        RecordInfo record = new RecordInfo();
                        record.path = cursor.getString(cursor.getColumnIndex("pkgname")); // pkgname
                        record.title = cursor.getString(cursor.getColumnIndex("apkname")); // apkname
                        record.author = cursor.getString(cursor.getColumnIndex("type")); // 类型
                        record.description = cursor.getString(cursor.getColumnIndex("path")); // 路径
                        record.width = cursor.getInt(cursor.getColumnIndex("advice")); // 建议
                        record.height = cursor.getInt(cursor.getColumnIndex("reg")); // 正则
                        // Example: two rows with pkgname X, one with advice 1 and one with advice
                        // 0, give one record under X in adviceEntries and one under X in
                        // nonAdviceEntries.
                        if (record.width == 1) {
                            if (adviceEntries.keySet().contains(record.path)) {
                                adviceEntries.get(record.path).add(record);
                            } else {
                                List<RecordInfo> records = new ArrayList<RecordInfo>();
                                records.add(record);
                                adviceEntries.put(record.path, records);
                            }
                        } else {
                            if (nonAdviceEntries.keySet().contains(record.path)) {
                                nonAdviceEntries.get(record.path).add(record);
                            } else {
                                List<RecordInfo> records = new ArrayList<RecordInfo>();
                                records.add(record);
                                nonAdviceEntries.put(record.path, records);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                try {
                    // App rows are keyed by their path column, so two apps stored under the same
                    // path end up in one list.
                    cursor = database.query("app", null, null, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        AppInfo record = new AppInfo();
                        record.label = cursor.getString(cursor.getColumnIndex("name"));
                        record.path = cursor.getString(cursor.getColumnIndex("pkgname"));
                        record.detail = cursor.getString(cursor.getColumnIndex("path"));
                        if (appEntries.keySet().contains(record.detail)) {
                            appEntries.get(record.detail).add(record);
                        } else {
                            List<AppInfo> records = new ArrayList<AppInfo>();
                            records.add(record);
                            appEntries.put(record.detail, records);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                try {
                    cursor = database.query("customfolder", null, null, null, null, null, null, null);
                    while(cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex("name"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        PackageEntry packageEntry = new PackageEntry(path, title);
                        // Keyed by the entry's packageName, so a later row with the same key
                        // replaces the earlier one.
                        customFolders.put(packageEntry.packageName, packageEntry);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                try {
                    cursor = database.query("apkpath", null, null, null, null, null, null, null);
                    while(cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        apkPaths.add(path);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }
    }

    /**
     * Each getter returns the live collection rather than a snapshot, so a later load changes what
     * callers hold. Callers that iterate should hold getLock.
     */
    public List<String> getApkPaths() { return apkPaths;}

    public Map<String, List<RecordInfo>> getAdviceEntries() { return adviceEntries; }

    public Map<String, List<AppInfo>> getAppEntries() { return appEntries; }

    public Object getLock() { return lock; }

    public Map<String, PackageEntry> getCustomFolders() { return customFolders; }
}
