/*
 * Recycle bin for files. moveToRecycle copies a file to Recycle/<date>/dat_<n> under the backup
 * directory and records its original path in a SharedPreferences file named by the date string
 * under key n, with nextIndex handing out n. restoreFiles reads that key back from the suffix
 * after the last underscore of the bin path, moves the file home and posts progress on the
 * EventBus; deleteFiles removes bin files and their keys.
 */
package com.cyterex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import de.greenrobot.event.EventBus;

import com.cyterex.clean.model.event.PairInt;
import com.cyterex.clean.model.event.FlagSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class FileUtils {
    /**
     * Returns the stored counter and saves it plus one, so the first call for a date gives 0;
     * apply writes asynchronously.
     */
    public static int nextIndex(Context context, String dateString) {
        SharedPreferences sp = context.getSharedPreferences(dateString,
                Context.MODE_MULTI_PROCESS);
        int index = sp.getInt("index", 0);
        sp.edit().putInt("index", index + 1).apply();
        return index;
    }

    public static String getStringPref(Context context, String dateString, String index) {
        SharedPreferences sp = context.getSharedPreferences(dateString,
                Context.MODE_MULTI_PROCESS);
        // Empty string when the key is missing.
        return sp.getString(index, "");
    }

    public static boolean isImageFile(String extension) {
        // Case-insensitive suffix check on the whole string, so a full path such as a/b.JPG also
        // passes.
        if (extension.toLowerCase().endsWith(".jpg")
                || extension.toLowerCase().endsWith(".jpeg")
                || extension.toLowerCase().endsWith(".png")
                || extension.toLowerCase().endsWith(".bmp")) {
            return true;
        }
        return false;
    }

    public static void deleteFiles(Context context, List<com.cyterex.clean.model.entry.FileRecycle> fileList) {
        for (com.cyterex.clean.model.entry.FileRecycle data : fileList) {
            try {
                File file = new File(data.getPath());
                // A direct delete, then a shell rm -r on the quoted path, which also removes a
                // non-empty directory the first call leaves behind.
                file.delete();
                ShellUtils.runShellAsync("rm -r " + shellQuote(data.getPath()));

                // The part after the last underscore is the pref key: a bin path ending dat_7
                // gives 7.
                String[] index = data.getPath().split("_");
                // data.getName() serves as the prefs file name; an error on one item is swallowed
                // so the rest of the list still runs.
                removePref(context, data.getName(), index[index.length - 1]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies in 8 KB chunks and returns false on any exception, after printing it. If the output
     * cannot be opened the input is closed before rethrowing, and once copying starts both streams
     * close in the finally block.
     */
    static boolean copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out;
            try {
                out = new FileOutputStream(dst);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into close, escaped
        // quote, reopen: it's becomes 'it'\''s', which the shell reads as one literal word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private static void removePref(Context context, String dateString, String index) {
        SharedPreferences sp = context.getSharedPreferences(dateString,
                Context.MODE_MULTI_PROCESS);
        sp.edit().remove(index).apply();
    }

    public static void restoreFiles(Context context, List<com.cyterex.clean.model.entry.FileRecycle> fileList) {
        // Counts only successful restores and is posted as the first value of each PairInt, with
        // the list size as the second.
        int current = 1;
        for (com.cyterex.clean.model.entry.FileRecycle data : fileList) {
            File file = new File(data.getPath());
            String[] index = data.getPath().split("_");
            String originPath = FileUtils.getStringPref(context, data.getName(),
                    index[index.length - 1]);
            // The original path comes from the pref written by moveToRecycle; missing parent
            // directories are recreated.
            File oldFile = new File(originPath);
            File dir = oldFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // Moved back to where it was; a copy when the rename fails (another volume). When
                // neither works the file stays in the bin.
                if (!file.renameTo(oldFile) && !copyFile(file, oldFile)) {
                    continue;
                }
                // Asks the media scanner to index the restored file at its original location.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + oldFile.getPath())));
                // The bin copy and its key are removed only after the file is back in place.
                file.delete();
                removePref(context, data.getName(), index[index.length - 1]);

                PairInt progressInfo = new PairInt();
                progressInfo.setFirst(current);
                progressInfo.setSecond(fileList.size());
                EventBus.getDefault().post(progressInfo);
                current++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted once after the loop, whether or not any file was restored.
        EventBus.getDefault().post(new FlagSetter());
    }

    public static boolean moveToRecycle(Context context, String path) {
        File srcFile = new File(path);
        String dateString = DensityUtil.getDateString();
        // The index is taken before copying, so a failed copy still uses up a number.
        int index = FileUtils.nextIndex(context, dateString);
        String recycleDir = AppLists.onetapBackupDir + "Recycle" + File.separator + dateString;
        String datName = "dat_" + index;
        String dstPath = recycleDir + File.separator + datName;
        File dir = new File(recycleDir);
        if (false == dir.exists()) {
            dir.mkdirs();
        }
        // On copy failure nothing is recorded and false is returned; the source file is left in
        // place either way.
        if (!copyFile(srcFile, new File(dstPath))) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(dateString,
                Context.MODE_MULTI_PROCESS);
        // Key is the index as text and value the original path, matching what restoreFiles looks
        // up.
        sp.edit().putString(String.valueOf(index), path).apply();
        return true;
    }
}
