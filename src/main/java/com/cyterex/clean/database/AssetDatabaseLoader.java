/*
 * Copies a database file from the app's assets into a "database" folder under the app's files
 * directory and opens the copy with SQLite. openDatabase copies on every call, overwriting any
 * earlier copy, and keeps each opened database in a map keyed by file name.
 */
package com.cyterex.clean.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetDatabaseLoader
{
    /**
     * Static, so each new loader rewrites it and all instances share the last value.
     */
    private static String databaseDir;
    private Context context;
    private Map<String, SQLiteDatabase> openedDatabases = new HashMap<String, SQLiteDatabase>();

    public AssetDatabaseLoader(Context context)
    {
        this.context = context;
        databaseDir = context.getFilesDir().getAbsolutePath().toString() + "/database";
    }

    private String getDatabaseDir()
    {
        return String.format(databaseDir, context.getApplicationInfo().packageName);
    }

    /**
     * Copies the asset in 1 KB chunks to toDir, which is a full file path; returns true only if
     * the whole copy ran without an exception. The finally block closes both streams on failure
     * too, and closing an already closed stream again has no effect.
     */
    private boolean copyAsset(String fileName, String toDir)
    {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fo = null;

        try
        {
            is = context.getAssets().open(fileName);
            fo = new FileOutputStream(toDir);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0)
            {
                fo.write(buffer, 0, len);
            }

            is.close();
            fo.close();
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(is);
            closeQuietly(fo);
        }

        return result;
    }

    private static void closeQuietly(Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public SQLiteDatabase openDatabase(String fileName)
    {
        SQLiteDatabase result = null;
        if (context != null)
        {
            File dir;
            String destDir = getDatabaseDir();
            String destFile = getDatabaseDir() + "/" + fileName;

            dir = new File(destDir);
            // mkdirs also creates missing parent folders; if the folder can't be made, null is
            // returned.
            if (dir.exists() || dir.mkdirs())
            {
                if (copyAsset(fileName, destFile))
                {
                    // Opened read-write, since OPEN_READONLY is not among the flags, and without
                    // localized collators.
                    result = SQLiteDatabase.openDatabase(destFile, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    if (result != null)
                    {
                        // A second call with the same name replaces the earlier map entry.
                        openedDatabases.put(fileName, result);
                    }
                }
            }
        }

        return result;
    }
}
