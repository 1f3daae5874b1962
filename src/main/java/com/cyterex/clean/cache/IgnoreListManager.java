/*
 * Keeps the lists that decide which packages and paths cleanup leaves alone. The package lists are
 * a whitelist from a bundled asset database, AppLists.systemPackages, and the user's choices in a
 * writable database, where userigorelist state 1 means ignore and state 2 means do not ignore. The
 * junkwhitelist table holds paths (type 1), package entries (type 2) and description entries (type
 * 3). The constructor loads the package sets once, and the add methods then keep the in-memory
 * user sets in step with the database. After register, EventBus async events bring in changes, and
 * a Counter event is answered with a FilterConfig built by getIgnoreList.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyterex.clean.database.AssetDatabaseLoader;
import com.cyterex.clean.model.event.AppInfo;
import com.cyterex.clean.model.event.Counter;
import com.cyterex.clean.model.event.FilterConfig;
import com.cyterex.clean.model.event.LabelItem;
import com.cyterex.clean.model.event.TextBox;
import com.cyterex.clean.model.entry.KeyValueEntry;
import com.cyterex.util.IgnoreDatabaseManager;
import com.cyterex.util.AppLists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IgnoreListManager {
    private static IgnoreListManager instance = null;
    private SQLiteDatabase defaultDb = null;
    private SQLiteDatabase ignoreDb = null;
    /**
     * Cursor field shared by loadDefaultWhitelist and several junkwhitelist getters, which are all
     * synchronized, so only one of them uses it at a time.
     */
    private Cursor cursor = null;
    /**
     * Package names from Pwhitelist rows whose IsUserList is not 1.
     */
    private Set<String> defaultPkgs;
    /**
     * Refers to AppLists.systemPackages directly rather than to a copy.
     */
    private Set<String> systemWhitelist;
    private Set<String> userIgnored;
    /**
     * The add methods move a package from one user set to the other, so a package they touch ends
     * up in just one of these two sets.
     */
    private Set<String> userNotIgnored;

    /**
     * The databases are opened before the loads because each loader returns an empty set when its
     * database is null. Calling this constructor directly gives an instance separate from the one
     * getInstance returns.
     */
    public IgnoreListManager(Context context) {
        defaultDb = new AssetDatabaseLoader(context).openDatabase("ignoreonetapdefdb");
        ignoreDb = IgnoreDatabaseManager.getInstance(context).getDatabase("onetapigoredb");

        defaultPkgs = loadDefaultWhitelist();

        systemWhitelist = AppLists.systemPackages;

        userIgnored = loadUserIgnoreSet();

        userNotIgnored = loadUserNotIgnoreSet();
    }

    public static synchronized IgnoreListManager getInstance(Context context) {
        if (instance == null) {
            instance = new IgnoreListManager(context);
        }
        return instance;
    }

    /**
     * Deleting before inserting keeps at most one type 2 row per patch and package pair, however
     * often the pair is saved.
     */
    private synchronized void saveWhitelistPackage(String patch, String pkg, String descript) {
        try {
            if (ignoreDb != null) {
                ignoreDb.execSQL("delete from junkwhitelist where patch=? and package=? and type=2;", new Object[]{patch, pkg});
                ignoreDb.execSQL("insert into junkwhitelist(patch,package,descript,type) values(?,?,?,2);commit;", new Object[]{patch, pkg, descript});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The in-memory sets change only after execSQL returns; if it throws, both sets stay as they
     * were.
     */
    private synchronized void addUserIgnore(String packageName) {
        if (ignoreDb != null && packageName != null) {
            try {
                ignoreDb.execSQL("insert or replace into userigorelist(pkgname,state) values(?,1);commit;", new Object[]{packageName});
                userIgnored.add(packageName);
                userNotIgnored.remove(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same delete-then-insert as type 2, stored as type 3.
     */
    private synchronized void saveWhitelistDescript(String patch, String pkg, String descript) {
        try {
            if (ignoreDb != null) {
                ignoreDb.execSQL("delete from  junkwhitelist where patch=? and package=? and type=3;", new Object[]{patch, pkg});
                ignoreDb.execSQL("insert into junkwhitelist(patch,package,descript,type) values(?,?,?,3);commit;", new Object[]{patch, pkg, descript});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 rows are keyed on patch alone, so saving a path twice leaves one row.
     */
    private synchronized void saveWhitelistPath(String patch) {
        try {
            if (ignoreDb != null) {
                ignoreDb.execSQL("delete from  junkwhitelist where patch=? and type=1;", new Object[]{patch});
                ignoreDb.execSQL("insert into junkwhitelist(patch,type) values(?,1);commit;", new Object[]{patch});

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addUserIgnore with state 2; the package moves from userIgnored to userNotIgnored.
     */
    private synchronized void addUserNotIgnore(String packageName) {
        if (ignoreDb != null && packageName != null) {
            try {
                ignoreDb.execSQL("insert or replace into userigorelist(pkgname,state) values(?,2);commit;", new Object[]{packageName});
                userIgnored.remove(packageName);
                userNotIgnored.add(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads getCount rows starting from the first one; an empty table gives 0 rows and an empty
     * set. The id desc order is lost in the HashSet.
     */
    private synchronized Set<String> loadDefaultWhitelist() {
        Set<String> items = new HashSet<String>();
        try {
            if (defaultDb != null) {
                cursor = defaultDb.query("Pwhitelist", new String[]{"Package_Name"},
                        "IsUserList!=?", new String[]{"1"}, null, null, "id desc", null);
                int n = cursor.getCount();
                cursor.moveToFirst();

                for (int i = 0; i < n; i++) {
                    items.add(cursor.getString(cursor.getColumnIndex("Package_Name")));
                    cursor.moveToNext();
                }

                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Unlike the Set loader, this keeps the newest-first order and any duplicates, for the
     * FilterConfig posted on a Counter event.
     */
    private synchronized List<String> loadUserIgnoreList() {
        List<String> items = new ArrayList<String>();
        try {
            if (ignoreDb != null) {
                Cursor cursor = ignoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
                while (cursor.moveToNext()) {
                    items.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Same query as loadUserIgnoreList, collected into a set that seeds userIgnored.
     */
    private synchronized Set<String> loadUserIgnoreSet() {
        Set<String> items = new HashSet<String>();
        try {
            if (ignoreDb != null) {
                Cursor cursor = ignoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
                while (cursor.moveToNext()) {
                    items.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    private synchronized List<String> loadUserNotIgnoreList() {
        List<String> items = new ArrayList<String>();
        try {
            if (ignoreDb != null) {
                Cursor cursor = ignoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
                while (cursor.moveToNext()) {
                    items.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Registers only if not already registered, so repeated calls do not add the instance twice.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only the database row is removed; paths are not cached in memory.
     */
    public synchronized void removeWhitelistPath(String patch) {
        try {
            if (ignoreDb != null) {
                ignoreDb.execSQL("delete from  junkwhitelist where patch=? and type=1;", new Object[]{patch});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void removeWhitelistPackage(String patch, String packageName) {
        try {
            if (ignoreDb != null)
                ignoreDb.execSQL("delete from  junkwhitelist where patch=? and package=? and type=2;", new Object[]{patch, packageName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list from user-ignored, default and system packages, then removes every user "not
     * ignore" entry, so that choice overrides the other lists. For example, a package in
     * defaultPkgs and userNotIgnored is left out. A package found in several sources appears more
     * than once. If an exception is thrown, the list returns with whatever was added before it.
     */
    public synchronized List<String> getIgnoreList() {
        ArrayList<String> items = new ArrayList<String>();
        try {

            items.addAll(userIgnored);
            items.addAll(defaultPkgs);
            items.addAll(systemWhitelist);
            items.removeAll(userNotIgnored);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Matches on descript rather than on the package column.
     */
    public synchronized void removeWhitelistDescript(String patch, String label) {
        try {
            if (ignoreDb != null) {
                ignoreDb.execSQL("delete from  junkwhitelist where patch=? and descript=? and type=3;", new Object[]{patch, label});

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each type 1 patch in the order the database gives.
     */
    public synchronized List<String> getWhitelistPaths() {
        List<String> result = new ArrayList<String>();
        try {
            if (ignoreDb != null) {
                cursor = ignoreDb.query("junkwhitelist", new String[]{"patch"}, "type=?", new String[]{"1"}, null, null, null, null);
                while (cursor.moveToNext()) {
                    String patch = cursor.getString(cursor.getColumnIndex("patch"));
                    result.add(patch);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized List<String> getWhitelistPathList() {
        List<String> result = new ArrayList<String>();
        try {
            if (ignoreDb != null) {
                cursor = ignoreDb.query("junkwhitelist", new String[]{"patch"}, "type=?",
                        new String[]{"1"}, null, null, null, null);
                cursor.getCount();
                while (cursor.moveToNext()) {
                    String patch = cursor.getString(cursor.getColumnIndex("patch"));
                    result.add(patch);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps each type 2 row to name = package, value = patch, label = descript, sorted by package.
     */
    public synchronized List<KeyValueEntry> getPackageWhitelistItems() {
        List<KeyValueEntry> result = new ArrayList<KeyValueEntry>();
        try {
            if (ignoreDb != null) {
                cursor = ignoreDb.rawQuery("select package,patch,descript from junkwhitelist where type=2 order by package", null);
                cursor.getCount();
                while (cursor.moveToNext()) {
                    KeyValueEntry model = new KeyValueEntry();
                    String packageName = cursor.getString(cursor.getColumnIndex("package"));
                    String patch = cursor.getString(cursor.getColumnIndex("patch"));
                    String label = cursor.getString(cursor.getColumnIndex("descript"));

                    model.label = label;
                    model.value = patch;
                    model.name = packageName;
                    result.add(model);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns only the patch column of type 2 and type 3 rows, sorted by package, and keeps
     * duplicates.
     */
    public synchronized List<String> getAllWhitelistPaths() {
        List<String> result = new ArrayList<String>();
        try {
            if (ignoreDb != null) {
                cursor = ignoreDb.rawQuery("select package,patch,descript from junkwhitelist where type in(2,3) order by package", null);
                while (cursor.moveToNext()) {
                    String patch = cursor.getString(cursor.getColumnIndex("patch"));
                    result.add(patch);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public synchronized List<KeyValueEntry> getDescriptWhitelistItems() {
        List<KeyValueEntry> result = new ArrayList<KeyValueEntry>();
        try {
            if (ignoreDb != null) {
                cursor = ignoreDb.rawQuery("select  package,patch,descript from  junkwhitelist where type=3  order by package", null);
                cursor.getCount();

                while (cursor.moveToNext()) {
                    KeyValueEntry model = new KeyValueEntry();
                    String packageName = cursor.getString(cursor.getColumnIndex("package"));
                    String patch = cursor.getString(cursor.getColumnIndex("patch"));
                    String label = cursor.getString(cursor.getColumnIndex("descript"));
                    model.label = label;
                    model.value = patch;
                    model.name = packageName;
                    result.add(model);
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Seeds userNotIgnored in the constructor; newest-first order is lost in the HashSet.
     */
    public synchronized Set<String> loadUserNotIgnoreSet() {
        Set<String> items = new HashSet<String>();
        try {
            if (ignoreDb != null) {
                Cursor cursor = ignoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
                while (cursor.moveToNext()) {
                    items.add(cursor.getString(0));
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public void unregister() {
        // After this, TYPE_A events are no longer saved, because onEventAsync(AppInfo) checks
        // defaultDb. ignoreDb is left as is.
        defaultDb = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The event's text is recorded as a package to ignore.
     */
    public void onEventAsync(TextBox event) {
        try {

            addUserIgnore(event.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each flag is checked on its own. For TYPE_B and TYPE_C, the event's label goes into the
     * package column and its description into descript.
     */
    public void onEventAsync(AppInfo event) {

        if (AppInfo.TYPE_A == event.getFlags() && defaultDb != null) {
            saveWhitelistPath(event.getPath());
        }

        if (AppInfo.TYPE_B == event.getFlags()) {
            saveWhitelistPackage(event.getPath(), event.getLabel(), event.getDescription());
        }

        if (AppInfo.TYPE_C == event.getFlags()) {
            saveWhitelistDescript(event.getPath(), event.getLabel(), event.getDescription());
        }
    }

    /**
     * The event's label is recorded as a package not to ignore.
     */
    public void onEventAsync(LabelItem event) {
        try {
            addUserNotIgnore(event.getLabel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At initialValue, the not-ignore list is posted with MODE_INCLUDE; at fallbackValue, the
     * ignore list is posted with MODE_EXCLUDE. Both lists are read fresh from the database, newest
     * first, and any other counter value posts nothing.
     */
    public void onEventAsync(Counter event) {
        if (Counter.getCounter() == Counter.initialValue) {
            EventBus.getDefault().post(new FilterConfig(getIgnoreList(), systemWhitelist, loadUserNotIgnoreList(), FilterConfig.MODE_INCLUDE));
        }

        if (Counter.getCounter() == Counter.fallbackValue) {
            EventBus.getDefault().post(new FilterConfig(getIgnoreList(), systemWhitelist, loadUserIgnoreList(), FilterConfig.MODE_EXCLUDE));
        }
    }
}
