/*
 * Keeps open SQLite handles in a map keyed by file name, under the app's databases directory. The
 * shared instance is built on the first getInstance call, and its constructor opens the database
 * file "onetapigoredb" at version 1. openDatabase opens a file that already exists directly by
 * path. Only a file that does not exist yet goes through the helper, which creates both tables.
 * Every open error is swallowed, and getDatabase then returns null for that name.
 */
package com.cyterex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class IgnoreDatabaseManager {
    private static IgnoreDatabaseManager instance = null;
    private String dataPath = "";
    /**
     * Only names whose open succeeded are added; a name that failed to open has no entry.
     */
    private Map<String, SQLiteDatabase> databases = new HashMap<>();

    private class IgnoreDbHelper extends SQLiteOpenHelper {
        public IgnoreDbHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        /**
         * Opening by path skips the helper's onCreate and onUpgrade, so an existing file is used
         * as it stands, whatever tables it has.
         */
        public synchronized SQLiteDatabase openDatabaseFile(String name) {
            return SQLiteDatabase.openDatabase(IgnoreDatabaseManager.this.dataPath + name, null, 0);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE ON CONFLICT REPLACE means inserting a pkgname that is already present
            // replaces that row rather than failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS userigorelist (id INTEGER PRIMARY KEY autoincrement, pkgname varchar NOT NULL, state INTEGER NOT NULL, UNIQUE (pkgname) ON CONFLICT REPLACE);");
            db.execSQL("CREATE TABLE IF NOT EXISTS junkwhitelist (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name VARCHAR( 255 ),  package  VARCHAR( 255 ),  descript VARCHAR( 255 ),   patch  VARCHAR( 255 ), type  INTEGER );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public IgnoreDatabaseManager(Context context) {
        this.dataPath = context.getApplicationInfo().dataDir + "/databases/";
        openDatabase(context, "onetapigoredb", 1);
    }

    /**
     * The context is used only on the first call; later calls return the same instance, whatever
     * context they pass.
     */
    public static synchronized IgnoreDatabaseManager getInstance(Context context) {
        IgnoreDatabaseManager ignoreDatabaseManager;
        synchronized (IgnoreDatabaseManager.class) {
            if (instance == null) {
                instance = new IgnoreDatabaseManager(context);
            }
            ignoreDatabaseManager = instance;
        }
        return ignoreDatabaseManager;
    }

    public final SQLiteDatabase getDatabase(String name) {
        // Returns null for a name that was never opened or failed to open.
        return this.databases.get(name) != null ? this.databases.get(name) : null;
    }

    public void openDatabase(Context context, String dbName, int version) {
        SQLiteDatabase db = null;
        IgnoreDbHelper dbHelper = new IgnoreDbHelper(context, dbName, version);
        try {
            if (new File(this.dataPath + dbName).exists()) {
                db = dbHelper.openDatabaseFile(dbName);
            } else {
                db = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
        }
        if (db != null) {
            // Opening the same name again replaces its entry in the map.
            this.databases.put(dbName, db);
        }
    }
}
