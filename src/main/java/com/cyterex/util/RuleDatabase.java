/*
 * Provides the rules database, which ships as the asset "ruledb" and is copied to the app's
 * database path. Later downloads can replace it. getDatabase runs prepareDatabaseFile once, then
 * copies the asset if no file is left, then opens the file and caches the handle. Installed and
 * pending versions, the pending file path and its expected length live in app preferences. A
 * download must set path, length and version before the first getDatabase call; after that, the
 * cached handle is returned and pending entries are not read again.
 */
package com.cyterex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class RuleDatabase {
    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    private static RuleDatabase instance = new RuleDatabase();
    /**
     * Once set, getDatabase returns it without checking files or versions again.
     */
    private SQLiteDatabase db = null;
    private String databaseName = "ruledb";
    /**
     * Version of the bundled asset; an installed file recorded below this is dropped and replaced
     * by a fresh copy of the asset.
     */
    private int version = 2;

    private class RuleDbHelper extends SQLiteOpenHelper {
        RuleDbHelper(Context context, String dbName, int version) {
            super(context, dbName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static synchronized RuleDatabase getInstance() {
        RuleDatabase ruleDatabase;
        synchronized (RuleDatabase.class) {
            ruleDatabase = instance;
        }
        return ruleDatabase;
    }

    private boolean copyAssetToFile(Context context, String name, File file) {
        boolean result = false;
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            in = context.getAssets().open(name);
            fileOutputStream = new FileOutputStream(file);
            // Copies 1 KB at a time; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            in.close();
            fileOutputStream.close();
            // The bundled version is recorded only after the whole copy succeeded; on any failure
            // the method returns false.
            saveVersion(this.version);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    private long getStoredLength(Context context) {
        return ApplicationEx.getPrefs(context).getLong("ruledb_new_length", 0);
    }

    private void saveVersion(int savedVersion) {
        ApplicationEx.getPrefs().edit().putInt("ruledb_version", savedVersion).apply();
    }

    /**
     * Drops the installed database when the bundled version is newer, or swaps in a
     * downloaded one whose recorded length matches, then clears the pending entries.
     */
    private File prepareDatabaseFile(Context context) {
        File file = context.getDatabasePath(this.databaseName);
        int storedVersion = getVersion();
        int newVersion = getPendingVersion();
        // Example: stored version 1 and bundled version 2 delete the file and record 0, and
        // getDatabase then copies the asset and records 2.
        if (this.version > storedVersion) {
            if (file.exists()) {
                file.delete();
                saveVersion(0);
            }
        } else if (newVersion > storedVersion) {
            File newFile = getPendingFile();
            // The file must exist and its size in bytes must equal the recorded length exactly;
            // otherwise nothing changes, and the pending entries are still cleared below, so that
            // download is not tried again.
            if (newFile != null && newFile.exists() && getStoredLength(context) == newFile.length()) {
                if (file.exists()) {
                    file.delete();
                    saveVersion(0);
                }
                // If the rename fails, the old file is already gone and version 0 is recorded, so
                // getDatabase falls back to copying the asset.
                if (newFile.renameTo(file)) {
                    saveVersion(newVersion);
                    Analytics.getInstance().logNormalEvent("Rule_" + newVersion + "_Updated");
                }
            }
        }
        // Runs on every call, whichever branch was taken.
        clearPending();
        return file;
    }

    private File getPendingFile() {
        String path = ApplicationEx.getPrefs().getString("ruledb_new_path", null);
        // A missing or empty path means there is no pending file.
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        return null;
    }

    SQLiteDatabase getDatabase(Context context) {
        if (this.db == null) {
            File file = prepareDatabaseFile(context);
            // The asset is copied only when no file is left; the || stops the copy when one
            // exists.
            if (file.exists() || copyAssetToFile(context, this.databaseName, file)) {
                try {
                    // The helper's version 1 is separate from the version field; its callbacks are
                    // empty, so the copied file's tables are used unchanged.
                    this.db = new RuleDbHelper(context, this.databaseName, 1).getReadableDatabase();
                } catch (Exception e) {
                    // Deleting a file that fails to open leaves db null, so this call returns null
                    // and the next call copies the asset again.
                    file.delete();
                }
            }
        }
        return this.db;
    }

    public void setPendingVersion(int pendingVersion) {
        // Used only if it is higher than the recorded version when the database is first prepared.
        ApplicationEx.getPrefs().edit().putInt("ruledb_new_version", pendingVersion).apply();
    }

    public void setPendingLength(long length) {
        // Compared with the pending file's size in bytes before it is swapped in.
        ApplicationEx.getPrefs().edit().putLong("ruledb_new_length", length).apply();
    }

    public void setPendingPath(String path) {
        // Read as a file path; an empty string counts as no pending file.
        ApplicationEx.getPrefs().edit().putString("ruledb_new_path", path).apply();
    }

    public int getVersion() {
        // 0 means nothing has been recorded yet, so the bundled version always counts as newer.
        return ApplicationEx.getPrefs().getInt("ruledb_version", 0);
    }

    public int getPendingVersion() {
        return ApplicationEx.getPrefs().getInt("ruledb_new_version", 0);
    }

    public void clearPending() {
        // Path and length are removed only when a pending version was stored, so a path or length
        // set on its own stays.
        if (ApplicationEx.getPrefs().contains("ruledb_new_version")) {
            ApplicationEx.getPrefs().edit().remove("ruledb_new_version").apply();
            ApplicationEx.getPrefs().edit().remove("ruledb_new_path").apply();
            ApplicationEx.getPrefs().edit().remove("ruledb_new_length").apply();
        }
    }
}
