/*
 * Stands in for the device's media store: a content provider created under the "media" authority
 * that serves rows from the static list rows. Its helpers write real JPEG files and add a row for
 * each. Tests call install() first, which empties rows and the recycle bin folder and registers
 * the provider. photo() then writes and lists images, and the program's queries and deletes go
 * through query() and delete(). listed() lets a test check whether a deleted file's row is gone.
 */
package com.cyterex.clean.files;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's photos for the files tests: JPEG files under the external storage with an EXIF
 * DateTime, and the "media" provider that lists them (_id, _data, _size, bucket) and deletes rows
 * by "_id = n".
 */
public class MediaFiles extends ContentProvider {

    /**
     * Each row holds its values in COLUMNS order; query and delete synchronize on this list.
     */
    static final List<Object[]> rows = new ArrayList<Object[]>();
    /**
     * A name's position here is the index of its value in every row, which query uses to map a
     * projection onto the stored rows.
     */
    private static final String[] COLUMNS = {"_id", "_data", "_size", "_display_name", "title", "bucket_display_name"};

    /** Registers the provider with no rows. */
    static void install() {
        rows.clear();
        clearRecycleBin();
        // Because the provider is registered after the clear, it serves only photos written from
        // here on.
        Robolectric.buildContentProvider(MediaFiles.class).create("media");
    }

    /**
     * Writes a 256 x 256 JPEG into DCIM/bucket, taken at the given time; "pattern" 0 is a smooth
     * gradient, 1 the same with fine noise (sharper), 2 the gradient inverted. Lists it.
     */
    static File photo(String bucket, String name, long taken, int pattern) throws Exception {
        int[] pixels = new int[256 * 256];
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // Pattern 2 runs from bright to dark across x: for x = 100 the level is 155
                // instead of 100.
                int level = pattern == 2 ? 255 - x : x;
                // The noise is an 8 x 8 checkerboard of blocks. At x = 100, y = 0, (12 + 0) % 2 ==
                // 0, so the level rises from 100 to 140. The min caps x = 230 at 255 rather than
                // 270.
                if (pattern == 1 && (x / 8 + y / 8) % 2 == 0) {
                    level = Math.min(255, level + 40);
                }
                pixels[y * 256 + x] = Color.rgb(level, level, level);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        // SimpleDateFormat uses the default time zone, so the stored DateTime follows whichever
        // zone is default when the photo is written.
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(taken)));
        exif.saveAttributes();
        // The id is one more than the list size, so after install() the photos get 1, 2, 3 in the
        // order written. The length is read after the EXIF save, so it is the size of the
        // rewritten file.
        rows.add(new Object[]{(long) rows.size() + 1, file.getPath(), file.length(), name, name, bucket});
        return file;
    }

    /** Empties the recycle bin folder, which a reused sandbox keeps between tests. */
    static void clearRecycleBin() {
        delete(new File(com.cyterex.util.AppLists.onetapBackupDir + "Recycle"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first because File.delete fails on a non-empty folder. listFiles gives null
        // for a plain file or a missing path, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static boolean listed(File file) {
        for (Object[] row : rows) {
            // The match is on the exact path string, so a path spelled differently counts as
            // unlisted.
            if (row[1].equals(file.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A null projection returns every column in COLUMNS order.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (rows) {
            for (Object[] row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A requested column not found in COLUMNS stays null in the returned row.
                    for (int c = 0; c < COLUMNS.length; c++) {
                        if (COLUMNS[c].equals(columns[i])) {
                            values[i] = row[c];
                        }
                    }
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only the first "_id = n" in the selection counts. args are ignored, and any other
        // selection deletes nothing and returns 0.
        Matcher m = Pattern.compile("_id\\s*=\\s*(\\d+)").matcher(selection);
        int n = 0;
        if (m.find()) {
            synchronized (rows) {
                // Walking backwards keeps the remaining indexes valid while rows are removed.
                for (int i = rows.size() - 1; i >= 0; i--) {
                    // row[0] was boxed as a Long, so equals against the parsed Long matches; an
                    // Integer there would never match.
                    if (rows.get(i)[0].equals(Long.parseLong(m.group(1)))) {
                        rows.remove(i);
                        n++;
                    }
                }
            }
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts and updates are not stored, and getType reports no type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
