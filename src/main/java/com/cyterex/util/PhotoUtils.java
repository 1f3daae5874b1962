/*
 * Finds groups of similar photos and helps decode images. initSimilarCache must run first: it
 * creates the hasher, loads cached gray arrays from the image_grayArray_list prefs into grayCache,
 * clears that file and starts SimilarScanThread. The thread collects JPEG and PNG media that carry
 * an EXIF time, sorts them by that time, chains neighbours taken within 90 seconds into runs, and
 * inside each run compares gray arrays from getGrayArray to form similar lists. getGrayArray
 * writes each array back to the prefs file, so the cache is rebuilt as the scan goes; totals land
 * in the app prefs.
 */
package com.cyterex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ScanGroup;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PhotoUtils {

    /**
     * Created by initSimilarCache; getGrayArray and the scan thread use it, so they need that call
     * first.
     */
    static ImageHasher hasher;
    /**
     * Raw prefs snapshot keyed by path for the digit string and by path plus definition for the
     * definition value.
     */
    private static HashMap grayCache;

    public static int getExifOrientation(String path) {
        // -1 when the file cannot be read; a readable file without the tag gives
        // ORIENTATION_UNDEFINED.
        int exifOrientation = -1;
        try {
            ExifInterface exif = new ExifInterface(path);
            exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
        }

        return exifOrientation;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotationAngleDegree);
        // The matrix rotates about the origin and createBitmap sizes the result to the rotated
        // bounds, so 90 degrees turns 400x300 into 300x400; filtering is on.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Decodes bounds first, then the pixels. Only when the width exceeds maxWidth is a sample size
     * set, to 1 + width / maxWidth + extraScale: width 4000, maxWidth 1000 and extraScale 0 give
     * 5. A null or empty path, or any Throwable including running out of memory, gives null.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int extraScale) {
        Bitmap retVal = null;
        try {
            if (TextUtils.isEmpty(path) == false) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int height = options.outHeight;
                if (options.outWidth > maxWidth) {
                    options.inSampleSize = 1 + options.outWidth / maxWidth + extraScale;
                    options.outWidth = maxWidth;
                    options.outHeight = height / options.inSampleSize;
                }
                options.inJustDecodeBounds = false;
                retVal = BitmapFactory.decodeFile(path, options);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return retVal;
    }

    public static void initSimilarCache(Context context) {
        hasher = new ImageHasher();
        grayCache = new HashMap();
        SharedPreferences sp = ApplicationEx.getPrefs();
        SharedPreferences sp2 = context.getSharedPreferences("image_grayArray_list", Context.MODE_PRIVATE);
        // The snapshot replaces the empty map above; the file is then cleared, so only arrays
        // computed or reused in this scan are written back.
        grayCache = (HashMap) sp2.getAll();
        sp2.edit().clear().apply();
        // The scan writes its results into the app prefs, not the cache file.
        new SimilarScanThread(context, sp).start();
    }

    /**
     * Background scan; any exception inside run is swallowed, so results from that point on are
     * not written.
     */
    static final class SimilarScanThread extends Thread {
        final Context context;
        final SharedPreferences prefs;

        SimilarScanThread(Context context, final SharedPreferences prefs) {
            this.context = context;
            this.prefs = prefs;
        }
        @Override
        public final void run() {
            String path;
            long createTime;
            long size;
            try {
                long imageSize = 0;
                int similarFrequency = 0;
                // Sorted here by DATE_TAKEN, but re-sorted below by EXIF time.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN);
                if (cursor != null) {
                    ArrayList imageList = new ArrayList();
                    while (cursor.moveToNext()) {
                        path = cursor.getString(cursor.getColumnIndex("_data"));
                        createTime = getExifTime(path);
                        size = (long) cursor.getInt(cursor.getColumnIndex("_size"));
                        // Images without an EXIF date (time 0) or without a path are left out; the
                        // _size byte count is stored through setDuration and summed later.
                        if (0 != createTime && path != null) {
                            ImageItem taskEntry = new ImageItem();
                            taskEntry.setModifiedTime(createTime);
                            taskEntry.setPath(path);
                            taskEntry.setDuration(size);
                            imageList.add(taskEntry);
                        }
                    }
                    cursor.close();
                    if (imageList.size() > 0) {
                        // Ascending EXIF time, so the time difference later passed to isSimilar is
                        // zero or negative.
                        Collections.sort(imageList, new Comparator<ImageItem>() {
                            public final int compareByModifiedTime(ImageItem item1, ImageItem item2) {
                                long len = item1.getModifiedTime() - item2.getModifiedTime();
                                return len > 0L ? 1 : (len < 0L ? -1 : 0);
                            }

                            @Override
                            public int compare(ImageItem item1, ImageItem item2) {
                                return compareByModifiedTime(item1, item2);
                            }
                        });
                        // group images taken within 90 seconds of each other
                        LinkedHashMap pathListMap = new LinkedHashMap();
                        // Each image is compared with the previous one, not the run's first; key
                        // stays the run head while gaps are 90 s or less and moves to the current
                        // image after a longer gap. Times 0, 60, 130 and 300 s give one run of
                        // three, and the image at 300 s is not in the map.
                        ImageItem key = (ImageItem) imageList.get(0);
                        long cacheTime = key.getModifiedTime();
                        int nIndex = 1;
                        while (nIndex < imageList.size()) {
                            ImageItem entry = (ImageItem) imageList.get(nIndex);
                            long entryTime = entry.getModifiedTime();
                            if (Math.abs(cacheTime - entryTime) <= 90000) {
                                if (pathListMap.containsKey(key)) {
                                    ((List) pathListMap.get(key)).add(entry);
                                    // Setting entry to key keeps the run head as key for the next
                                    // step.
                                    entry = key;
                                } else {
                                    List valueList = new ArrayList();
                                    valueList.add(key);
                                    valueList.add(entry);
                                    pathListMap.put(key, valueList);
                                    entry = key;
                                }
                            }
                            nIndex++;
                            key = entry;
                            cacheTime = entryTime;
                        }
                        ScanGroup bigFileDetailGroup = new ScanGroup();
                        for (Object entryObj : pathListMap.entrySet()) {
                            Map.Entry pathListEntry = (Map.Entry) entryObj;
                            List pathList = (List) pathListMap.get((ImageItem) pathListEntry.getKey());
                            // Marks images already placed in a similar list so they are not reused
                            // as seeds or matched twice.
                            boolean[] originSeeds = new boolean[pathList.size()];
                            for (int j = 0; j < pathList.size(); j++) {
                                if (originSeeds[j] == false) {
                                    ImageItem seedItem = (ImageItem) pathList.get(j);
                                    int[] seedGray = getGrayArray(seedItem, context);
                                    List similarList = new ArrayList();
                                    similarList.add(seedItem);
                                    // Each later unmarked image is compared with the most recent
                                    // match, starting from the seed; a match is marked, added and
                                    // becomes the new reference, a miss keeps the old one.
                                    int falseJ = j + 1;
                                    while (falseJ < pathList.size()) {
                                        ImageItem seedTemp;
                                        int[] temGray;
                                        if (originSeeds[falseJ] == false) {
                                            seedTemp = (ImageItem) pathList.get(falseJ);
                                            temGray = getGrayArray(seedTemp, context);
                                            if (hasher.isSimilar(seedGray, temGray, seedItem.getModifiedTime() - seedTemp.getModifiedTime())) {
                                                originSeeds[falseJ] = true;
                                                similarList.add(seedTemp);
                                            } else {
                                                seedTemp = seedItem;
                                                temGray = seedGray;
                                            }
                                        } else {
                                            seedTemp = seedItem;
                                            temGray = seedGray;
                                        }
                                        falseJ++;
                                        seedGray = temGray;
                                        seedItem = seedTemp;
                                    }
                                    // Only lists of two or more count: their sizes add to
                                    // imageSize and their lengths to similarFrequency.
                                    if (similarList.size() >= 2) {
                                        ImageItem imageItem;
                                        for (Object similarListObj : similarList) {
                                            imageItem = (ImageItem) similarListObj;
                                            imageSize += imageItem.getDuration();
                                        }
                                        // Each qualifying list is passed to the one ScanGroup,
                                        // whose items are read back after the loop.
                                        bigFileDetailGroup.setItems(similarList);
                                        similarFrequency = similarList.size() + similarFrequency;
                                    }
                                }
                            }
                        }
                        List items = bigFileDetailGroup.getItems();
                        if (items != null && items.size() > 0) {
                            // Writes paths under image_path_result_card0 to card3; the break after
                            // index 3 caps it at four.
                            for (int k = 0; k < items.size(); k++) {
                                prefs.edit().putString(("image_path_result_card" + k), ((ImageItem) items.get(k)).getPath()).apply();
                                if (k >= 3) {
                                    break;
                                }
                            }
                        }
                        // Totals are written even when no similar list was found, as 0.
                        prefs.edit().putLong("similar_picture_total_size", imageSize).apply();
                        prefs.edit().putInt("similar_picture_frequency", similarFrequency).apply();
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns the 64-value array for an image: the one already on the item, else the cached
     * digits, else a fresh hash from the bitmap. A cached or fresh array is written back to the
     * prefs file and stored on the item. An empty path gives 64 zeros and an unloadable bitmap 64
     * threes, neither cached.
     */
    static int[] getGrayArray(ImageItem seedTemp, Context context) {
        int i;
        double d = 0.0;
        int[] grayArray = seedTemp.getPixels();
        if (grayArray == null || grayArray.length <= 0) {
            grayArray = new int[64];
            String path = seedTemp.getPath();
            if (!(TextUtils.isEmpty(path) || path.equals(""))) {
                // Both keys are needed; a path with only one of them is recomputed.
                if (grayCache.containsKey(path) && grayCache.containsKey(path + "definition")) {
                    char[] charArray = ((String) grayCache.get(path)).toCharArray();
                    for (i = 0; i < charArray.length; i++) {
                        // Each character is one digit: the string 0123 yields 0, 1, 2, 3.
                        grayArray[i] = charArray[i] - '0';
                    }
                    try {
                        d = Double.parseDouble((String) grayCache.get(path + "definition"));
                    } catch (Exception e) {
                    }
                } else {
                    Bitmap bitmap = hasher.loadBitmap(path);
                    if (bitmap == null) {
                        i = 0;
                        while (i < 64) {
                            grayArray[i] = 3;
                            i++;
                        }
                        return grayArray;
                    }
                    d = hasher.computeDefinition(bitmap);
                    grayArray = hasher.computeHash(bitmap);
                }
                SharedPreferences.Editor editor = context.getSharedPreferences("image_grayArray_list", Context.MODE_PRIVATE).edit();
                String entryPixels = "";
                for (int pix : grayArray) {
                    // Values are joined with no separator and read back one character each, so the
                    // round trip holds for single-digit values.
                    entryPixels = entryPixels + pix;
                }
                editor.putString(path, entryPixels);
                editor.putString(path + "definition", String.valueOf(d));
                editor.apply();
                seedTemp.setPixels(grayArray);
            }
        }
        return grayArray;
    }

    /**
     * Parses the EXIF DateTime tag in the default time zone; a missing tag or an unreadable or
     * unparsable file gives 0, which the scan treats as no date.
     */
    public static long getExifTime(String path) {
        try {
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            ExifInterface exif = new ExifInterface(path);
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (date != null) {
                return mFormat.parse(date).getTime();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
