/*
 * Finds groups of similar photos among the device's JPEG and PNG images and lets the user delete
 * the unwanted ones. A background thread reads MediaStore, orders the images by EXIF time, splits
 * them into runs taken close together, hashes each image with ImageHasher and sends each group of
 * similar images to messageHandler, which updates the list and header on the main thread. The
 * groups list is shared by the adapter, the selection helpers, the detail-screen receiver and
 * deleteImages. Deletion runs on its own thread and reports back through EventBus progress events
 * and a final handler message that opens the result screen. Hashes and definition scores are
 * cached in the image_grayArray_list preferences between scans.
 */
package com.cyterex.clean.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.CategoryListAdapter;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ScanGroup;
import com.cyterex.clean.model.bean.ToggleItem;
import com.cyterex.clean.model.event.PairInt;
import com.cyterex.clean.model.event.ToggleRecord;
import com.cyterex.clean.view.JunkProgressBar;
import com.cyterex.clean.view.dialog.CleanConfirmDialog2;
import com.cyterex.clean.view.dialog.CleanConfirmListener;
import com.cyterex.clean.view.dialog.ProgressCountDialog;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.FileUtils;
import com.cyterex.util.ImageHasher;
import com.cyterex.util.PhotoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PicSimilarActivity extends BaseActivity {

	/**
	 * Shown only while three or more images are being deleted; message 2 dismisses it.
	 */
	private ProgressCountDialog progressDialog;
    /**
     * Shared with the delete thread, which synchronizes on it around each MediaStore delete.
     */
    ContentResolver resolver;
    /**
     * Groups shown by the adapter, with later-published groups first; each holds at least two
     * images, both when published and after deleteImages prunes it.
     */
    private ArrayList<ScanGroup> groups;
    /**
     * Runs scanImages; onDestroy interrupts it, and the scan and grouping loops check the flag to
     * stop early.
     */
    private Thread scanThread;
    private CategoryListAdapter adapter;
    private AQuery rootViewHolder;
    private ListView listView;
    private JunkProgressBar progressBar;
    private TextView summaryText;
    private TextView sizeText;
    private TextView unitText;
    private TextView statusText;
	/**
	 * Checked images captured when the clean button is tapped; the confirm dialog and deleteImages
	 * both use this list.
	 */
	private List selectedItems;
	private ImageHasher imageHasher;
    /**
     * Snapshot of the hash cache taken at scan start: a path maps to its hash as a digit string,
     * and the path plus "definition" maps to its score text.
     */
    private HashMap grayCache;
    private SharedPreferences preferences;
    private Button cleanButton;
    private AQuery headerViewHolder;

	/**
	 * Receives selection changes from the detail screen: "image_intent" carries a ToggleItem whose
	 * name is matched against image paths, and "image_title_time" picks groups by title. Every
	 * group with that title is searched, because titles are minute-precise and two groups can
	 * share one.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent s) {
            ToggleItem item = (ToggleItem) s.getSerializableExtra("image_intent");
            if (groups != null && groups.size() > 0) {
                for (final ScanGroup group : groups) {
                    if (group.getTitle().equals(s.getStringExtra("image_title_time"))) {
                        for (ImageItem image : group.getItems()) {
                            if (item.getName().equals(image.getPath())) {
                                image.setChecked(item.isEnabled());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        updateSelectedSize();
                        updateButtonColor();
                    }
                }
                // Refreshes once more after the loop, so the list, button label and colour follow
                // the checked state even when no title matched.
                adapter.notifyDataSetChanged();
                updateSelectedSize();
                updateButtonColor();
            }
        }
    };

    /**
     * Built with the default constructor while the activity is constructed, so it handles messages
     * on the main thread. The scan and delete threads reach the UI only through these codes: 1 new
     * group, 2 deletion done, 3 scan finished, 4 scan progress.
     */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Inserted at index 0, so groups published later in the time-ordered scan
                    // appear above earlier ones; the scanning view R.id.nv is hidden once a group
                    // arrives.
                    groups.add(0, (ScanGroup) msg.obj);
                    if (groups == null || groups.size() <= 0) {
                        cleanButton.setVisibility(View.GONE);
                    } else {
                        // 更新界面，一组图片已经重复扫描完了
                        rootViewHolder.id(R.id.nv).visibility(View.GONE);
                        updateSizeLabel(PicSimilarActivity.this, getTotalSize());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Sent by deleteImages when its thread finishes; obj is the summed size of the
                // deleted images, passed to CleanResultActivity as "results". By then groups is
                // already pruned, so the count and size shown here describe what is left.
                case 2:
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    summaryText.setText(getString(R.string.ba) + " " + countImages() + " " + getString(R.string.o0));

                    updateSizeLabel(PicSimilarActivity.this, getTotalSize());
                    adapter.notifyDataSetChanged();
                    // The button returns to the idle colour and plain label because the images
                    // that were checked when it was tapped are gone.
                    cleanButton.setBackgroundColor(getResources().getColor(R.color.bo));
                    cleanButton.setText(getString(R.string.h8));

                    long s = (long) msg.obj;

                    Intent resultIntent = new Intent(PicSimilarActivity.this, CleanResultActivity.class);
                    resultIntent.putExtra("result_mode", ToolType.PicSimilar.toString());
                    resultIntent.putExtra("results", s);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(resultIntent);
                    break;
                // Sent when grouping ends, when no usable image was found, when the cursor is
                // null, or when the scan throws. Forcing the bar to its maximum covers the gap
                // left by grouping, which counts only images inside close-in-time runs.
                case 3:
                    // 扫描结束
                    rootViewHolder.id(R.id.nv).visibility(View.GONE);
                    statusText.setText(getString(R.string.tf));
                    progressBar.setProgress(progressBar.getMaxProgress());
                    updateSizeLabel(PicSimilarActivity.this, getTotalSize());
                    if (groups == null || groups.size() == 0) {
                        rootViewHolder.id(R.id.nt).visible();
                        summaryText.setText(getString(R.string.ba) + " " + 0 + " " + getString(R.string.o0));
                        cleanButton.setVisibility(View.GONE);
                    } else {
                        summaryText.setText(getString(R.string.ba) + " " + countImages() + " " + getString(R.string.o0));
                        cleanButton.setVisibility(View.VISIBLE);
                    }
                    // Both select buttons stay disabled from onCreate until this point, so the
                    // selection cannot be bulk-changed while groups are still arriving.
                    rootViewHolder.id(R.id.ny).enabled(true);
                    headerViewHolder.id(R.id.a46).enabled(true);
                    // The ToggleRecord event makes onEventMainThread recompute the checked size
                    // and the button colour.
                    EventBus.getDefault().post(new ToggleRecord());
                    break;
                // Progress from groupSimilarImages: obj is the path being examined and arg1 is the
                // running count of examined images.
                case 4:
                    String lastScanPath = (String) msg.obj;
                    summaryText.setText(lastScanPath);
                    progressBar.setProgress(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Sums the duration field, which scanImages fills from the MediaStore SIZE column, over every
     * grouped image, checked or not; for example, two images of 2 MB and 3 MB give 5 MB.
     */
    private long getTotalSize() {
        long size = 0;
        if (groups != null && groups.size() > 0) {
            for (ScanGroup group : groups) {
                for (ImageItem image : group.getItems()) {
                    size = size + image.getDuration();
                }
            }
        }
        return size;
    }


    /**
     * Collects every checked image across all groups, in group order; each group's best image
     * starts unchecked, so by default it is left out.
     */
    static List getSelectedItems(PicSimilarActivity activity) {
        List list = new ArrayList();
        for (ScanGroup group : activity.groups) {
            for (ImageItem image : group.getItems()) {
                if (image.isChecked()) {
                    list.add(image);
                }
            }
        }
        return list;
    }

    /**
     * Shows the short size text and picks the unit string from FileSizeFormatter's unit index; any
     * index other than 2 or 3 falls through default into case 1 and uses R.string.yr.
     */
    static void updateSizeLabel(PicSimilarActivity activity, long size) {
        activity.sizeText.setText(FileSizeFormatter.formatSizeShort(size));
        switch (FileSizeFormatter.getSizeUnitIndex(size)) {
            default:
            case 1:
                activity.unitText.setText(R.string.yr);
                break;
            case 2:
                activity.unitText.setText(R.string.z6);
                break;
            case 3:
                activity.unitText.setText(R.string.yc);
        }
    }


    /**
     * Runs on the main thread from the confirm listener. It first removes the given images from
     * the shared groups and drops any group left with fewer than two images, the same minimum that
     * grouping used when publishing. The file and MediaStore work then runs on a new thread that
     * ends by sending message 2.
     */
    static void deleteImages(final PicSimilarActivity activity, final List<ImageItem> list) {
        if (list != null && activity.groups != null) {
            Iterator<ScanGroup> it = activity.groups.iterator();
            while (it.hasNext()) {
                ScanGroup group = it.next();
                for (final ImageItem image : list) {
                    group.getItems().remove(image);
                }
                // Iterator.remove lets the list shrink while it is being walked.
                if (group.getItems().size() < 2) {
                    it.remove();
                }
            }
        }
        // The dialog appears only for more than two images; for example, deleting 2 images shows
        // no dialog and goes straight to the result screen.
        if (list.size() > 2 && !activity.isFinishing()) {
            // 弹出进度提示框
            activity.progressDialog = new ProgressCountDialog(activity, 2);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
        }
        new Thread() {
            @Override
            public final void run() {
                long size = 0;
                Message message;
                // One PairInt is reused and posted after each image, with first set to the number
                // handled so far and second to the total, so a subscriber that keeps the object
                // sees later values.
                PairInt pairInt = new PairInt();
                pairInt.setSecond(list.size());
                for (int i = 0; i < list.size(); i++) {
                    ImageItem image = (ImageItem) list.get(i);
                    File file = new File(image.getPath());
                    if (file.exists()) {
                        // When trashEnabled is set, the path goes to FileUtils.moveToRecycle
                        // before the MediaStore row and the file are removed; the confirm dialog
                        // sets this flag.
                        if (activity.trashEnabled) {
                            FileUtils.moveToRecycle(activity, file.getPath());
                        }
                        try {
                            // The row is deleted by its _id, which scanImages stored in the rank
                            // field; locking on the resolver serializes these deletes with other
                            // code that locks it.
                            synchronized (activity.resolver) {
                                activity.resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id = " + image.getRank(), null);
                            }
                            // The file may already be gone after the recycle or MediaStore step,
                            // so it is deleted only if still present; any exception skips the rest
                            // of the work for this image.
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // A missing file still has its MediaStore row removed, so the stale row
                        // goes as well.
                        synchronized (activity.resolver) {
                            activity.resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id = " + image.getRank(), null);
                        }
                    }
                    // Size is added whether or not the deletes succeeded, so the reported total is
                    // the sum of the selected sizes.
                    size += image.getDuration();
                    pairInt.setFirst(i + 1);
                    EventBus.getDefault().post(pairInt);
                }
                message = new Message();
                message.what = 2;
                message.obj = Long.valueOf(size);
                activity.messageHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Needs a non-empty list sorted by time, oldest first. It splits the list into runs of images
     * each taken within 90 seconds of the one before. Inside each run it builds groups of similar
     * images by hash and publishes every group of two or more through message 1, then sends
     * message 3 unless the thread was interrupted.
     */
    private void groupSimilarImages(List list) {
        int countGroup;
        List list2;
        LinkedHashMap intervalImagesMap = new LinkedHashMap();
        // The maximum is the total image count, but only images inside runs advance the bar.
        progressBar.setMaxProgress(list.size());
        // 与前一张拍摄时间相差90秒以内的图片归为一组
        ImageItem imageItem = (ImageItem) list.get(0);
        long k = imageItem.getModifiedTime();
        for (int h = 1; h < list.size(); h++) {
            ImageItem imageItem2 = (ImageItem) list.get(h);
            long k2 = imageItem2.getModifiedTime();
            // imageItem is the first image of the current run and its map key, while k is the time
            // of the previous image, so each gap is measured to the neighbour and not to the run
            // start. With times of 0, 60, 130 and 300 seconds, 60 and 130 join the run keyed by
            // the image at 0 (gaps of 60 and 70 s), while 300 is 170 s after 130 and starts
            // afresh.
            if (Math.abs(k - k2) <= 90000) {
                if (intervalImagesMap.containsKey(imageItem)) {
                    ((List) intervalImagesMap.get(imageItem)).add(imageItem2);
                } else {
                    List arrayList = new ArrayList();
                    arrayList.add(imageItem);
                    arrayList.add(imageItem2);
                    intervalImagesMap.put(imageItem, arrayList);
                }
                // Swapping in the run's first image makes the assignment below keep the same key;
                // when the gap is too large, the new image becomes the next possible key.
                imageItem2 = imageItem;
            }
            k = k2;
            imageItem = imageItem2;
        }
        countGroup = 0;
        // LinkedHashMap keeps insertion order, so runs are handled from oldest to newest.
        for (Map.Entry entry : (Set<Map.Entry>) intervalImagesMap.entrySet()) {
            list2 = (List) intervalImagesMap.get(entry.getKey());
            // Marks images already placed in a group, so they neither start a new group nor are
            // added twice.
            boolean[] imageSelector = new boolean[list2.size()];
            for (int i4 = 0; i4 < list2.size(); i4++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // countGroup counts examined images across all runs and feeds the progress bar.
                countGroup++;
                Message message = new Message();
                message.obj = ((ImageItem) list2.get(i4)).getPath();
                message.arg1 = countGroup;
                message.what = 4;
                messageHandler.sendMessage(message);
                // An unmarked image starts a candidate group and is compared with every later
                // unmarked image in the run.
                if (!imageSelector[i4]) {
                    ImageItem imageItem2 = (ImageItem) list2.get(i4);
                    int[] hash = getImageHash(imageItem2);
                    ScanGroup scanGroup = new ScanGroup();
                    List list3 = new ArrayList();
                    list3.add(imageItem2);
                    for (int i5 = i4 + 1; i5 < list2.size(); i5++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        if (!imageSelector[i5]) {
                            ImageItem imageItem5 = (ImageItem) list2.get(i5);
                            int[] candidateHash = getImageHash(imageItem5);
                            // The run is in ascending time order, so the time difference passed
                            // here is zero or negative.
                            if (imageHasher.isSimilar(hash, candidateHash, imageItem2.getModifiedTime() - imageItem5.getModifiedTime())) {
                                imageSelector[i5] = true;
                                list3.add(imageItem5);
                                // 后续图片与最近一张相似图片比较
                                imageItem2 = imageItem5;
                                hash = candidateHash;
                            }
                        }
                    }
                    // Only groups of two or more images are published. imageItem3 keeps the image
                    // with the highest score seen so far, so it is non-null when setSelected is
                    // called.
                    if (list3.size() >= 2) {
                        ImageItem imageItem3 = (ImageItem) list3.get(0);
                        for (int i6 = 0; i6 < list3.size(); i6++) {
                            ImageItem imageItem6 = (ImageItem) list3.get(i6);
                            if (imageItem6.getScore() > imageItem3.getScore()) {
                                imageItem3 = imageItem6;
                            }
                            try {
                                // EXIF orientations 3, 6 and 8 mark rotated images. For those, the
                                // orientation is stored through setColorCount and a scaled
                                // thumbnail is decoded; a failed EXIF read only skips this step
                                // for that image.
                                int attributeInt = new ExifInterface(imageItem6.getPath()).getAttributeInt("Orientation", 0);
                                if (attributeInt == 6 || attributeInt == 3 || attributeInt == 8) {
                                    imageItem6.setColorCount(attributeInt);
                                    imageItem6.setThumbnail(PhotoUtils.decodeScaledBitmap(imageItem6.getPath(), 140, 0));
                                }
                            } catch (Exception e) {
                            }
                        }
                        scanGroup.setItems(list3);
                        // The title is the first image's time to the minute; the detail-screen
                        // receiver finds groups by this text.
                        scanGroup.setTitle(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((ImageItem) list3.get(0)).getModifiedTime())));
                        // The highest-scored image is kept unchecked and marked selected, so it is
                        // left out of the default deletion while the rest stay checked from
                        // scanImages; toggleSelection restores this same state.
                        imageItem3.setChecked(false);
                        imageItem3.setSelected(true);

                        Message message1 = new Message();
                        message1.what = 1;
                        message1.obj = scanGroup;
                        messageHandler.sendMessage(message1);
                        try {
                            // When hashes were cached by an earlier scan, each published group is
                            // followed by a pause: 400 ms for up to five images, otherwise 60 ms
                            // per image, so 8 images wait 480 ms.
                            if (grayCache != null && grayCache.size() > 0) {
                                if (list3.size() <= 5) {
                                    Thread.sleep(400);
                                } else {
                                    Thread.sleep(list3.size() * 60);
                                }
                            }
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                            // Catching InterruptedException clears the flag, so it is set again
                            // here for the isInterrupted checks to end the loops.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        }

        // Not reached when the loops return on interruption, so no end message is sent then.
        messageHandler.sendEmptyMessage(3);
    }

	/**
	 * Returns the image's 64-value hash. Stored pixels are used first, then the preference cache,
	 * and otherwise a hash of the decoded bitmap. A cached or computed result is written back to
	 * preferences and onto the image together with its definition score, which becomes the score
	 * used to pick each group's best image.
	 */
	private int[] getImageHash(ImageItem image) {
        int[] imageHash;
        String path;
        double blur;
        imageHash = image.getPixels();
        // The assignment inside the condition always yields a non-null array, so an image with no
        // pixels and no usable path gets a fresh zero-filled array of 64 values, and nothing is
        // cached.
        if ((imageHash == null || imageHash.length <= 0) && (imageHash = new int[64]) != null && (image.getPath() != null && !TextUtils.isEmpty(image.getPath()) && !image.getPath().equals(""))) {
            // Decoding is skipped only when both the hash and its definition entry are cached.
            if (!grayCache.containsKey(image.getPath()) || !grayCache.containsKey(image.getPath() + "definition")) {
                Bitmap powerOperationEntryIcon = imageHasher.loadBitmap(image.getPath());
                // If the bitmap cannot be loaded, the hash is 64 threes and the method returns
                // before caching or setting the image's fields, so a later call tries again.
                if (powerOperationEntryIcon == null) {
                    for (int i2 = 0; i2 < 64; i2++) {
                        imageHash[i2] = 3;
                    }
                    return imageHash;
                }
                Bitmap d = imageHasher.preprocess(powerOperationEntryIcon);
                imageHash = imageHasher.computeHash(d);
                blur = imageHasher.computeDefinition(d);
            } else {
                path = image.getPath();
                // Each character of the cached string becomes one hash value, so "0110" gives 0,
                // 1, 1, 0; this matches the writer below only while every value is a single digit.
                char[] toCharArray = ((String) grayCache.get(path)).toCharArray();
                for (int i3 = 0; i3 < toCharArray.length; i3++) {
                    imageHash[i3] = toCharArray[i3] - '0';
                }
                // A missing or unparsable score leaves 0.0.
                blur = 0.0D;
                try {
                    blur = Double.parseDouble((String) grayCache.get(path + "definition"));
                } catch (Exception e) {
                }
            }
            // scanImages cleared these preferences at scan start, so after a scan they hold only
            // images hashed during that scan.
            SharedPreferences shared = getSharedPreferences("image_grayArray_list", 0);
            SharedPreferences.Editor edit = shared.edit();
            path = "";
            // Values are written as concatenated decimal text; for example, 1, 0, 1 becomes "101".
            for (int aHash1 : imageHash) {
                path = path + aHash1;
            }
            edit.putString(image.getPath(), path);
            edit.putString(image.getPath() + "definition", String.valueOf(blur));
            edit.apply();
            // Once pixels are stored, later calls for this image return them at once.
            image.setPixels(imageHash);
            image.setScore(blur);
        }
        return imageHash;
    }

    /**
     * Counts images in all groups; any exception while iterating gives 0.
     */
    private int countImages() {
        int i=0;
       try {
           for (ScanGroup group: this.groups) {
               for (Object anA : (group).getItems()) {
                   ++i;
               }
           }
        } catch (Exception e) {
           i = 0;
        }
        return i;
    }


    /**
     * Decides whether deleted files go through FileUtils.moveToRecycle; the confirm dialog sets it
     * before each deletion.
     */
    boolean trashEnabled = true;

    /**
     * Shows the confirm dialog for selectedItems unless the activity is finishing. On confirm, the
     * dialog's boolean becomes trashEnabled, and selectedItems is deleted rather than the list the
     * dialog passes back.
     */
    static void showConfirmDialog(final PicSimilarActivity pictueAty) {
         CleanConfirmDialog2 d = new CleanConfirmDialog2(pictueAty, pictueAty.selectedItems);
        try {
            if (!pictueAty.isFinishing()) {
                d.show();
            }
        } catch (Exception e) {
        }
        d.setListener(new CleanConfirmListener() {
            @Override
            public void onConfirm(List f, boolean batteryMode) {
                pictueAty.trashEnabled = batteryMode;
                deleteImages(pictueAty, pictueAty.selectedItems);
            }
        });
    }


    /**
     * Sums the sizes of checked images and appends the formatted total to the clean button label
     * when it is positive; the returned total also drives updateButtonColor.
     */
    private long updateSelectedSize() {
        long j = 0;
        if (groups != null && groups.size() > 0) {
            for (ScanGroup group : groups) {
                for (ImageItem image : group.getItems()) {
                    if (image.isChecked()) {
                        j += image.getDuration();
                    }
                }
            }
        }
        if (j > 0) {
            cleanButton.setText(getString(R.string.h8) + " " + FileSizeFormatter.formatSizeWithUnit(j));
        } else {
            cleanButton.setText(getString(R.string.h8));
        }
        return j;
    }


    /**
     * Runs on scanThread. It snapshots and clears the hash cache, reads every JPEG and PNG row
     * from MediaStore, keeps those with an EXIF time, sorts them and hands them to
     * groupSimilarImages. An empty result, a null cursor or any exception sends message 3 instead,
     * and the finally block closes any cursor that was opened.
     */
    static void scanImages(final PicSimilarActivity activity) {
        List images;
        List groups;
        SharedPreferences shared = activity.getSharedPreferences("image_grayArray_list", 0);
        activity.grayCache = (HashMap) shared.getAll();
        SharedPreferences.Editor edit = shared.edit();
        // getImageHash refills the cleared preferences, so entries for images not examined in this
        // scan drop out.
        edit.clear();
        edit.apply();
        Cursor cursor = null;
        try {
            cursor = activity.resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.ImageColumns.DATE_TAKEN);
            if (cursor != null) {
                images = new ArrayList();

                long taken;

                // Reading stops early when the thread is interrupted.
                while (cursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                    String s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    long size = (long) cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    taken = PhotoUtils.getExifTime(s);
                    // Images without an EXIF time or a path are skipped; each kept image starts
                    // checked, so everything is selected until groupSimilarImages unchecks the
                    // best image of each group.
                    if (0 != taken && s != null) {
                        ImageItem image = new ImageItem();
                        image.setModifiedTime(taken);
                        image.setDuration(size);
                        image.setPath(s);
                        image.setRank(id);
                        image.setChecked(true);
                        images.add(image);
                    }
                }

                if (images.size() <= 0) {
                    activity.messageHandler.sendEmptyMessage(3);
                } else {
                    // Grouping compares each image with its neighbour, so it needs EXIF-time
                    // order; the query's DATE_TAKEN order can differ from it.
                    Collections.sort(images, new Comparator() {
                        @Override
                        public final int compare(Object obj, Object obj2) {
                            return Long.compare(((ImageItem) obj).getModifiedTime(), ((ImageItem) obj2).getModifiedTime());
                        }
                    });
                    groups = images;
                    activity.groupSimilarImages(groups);
                }
            } else {
                activity.messageHandler.sendEmptyMessage(3);
            }

        } catch (Exception e) {
            activity.messageHandler.sendEmptyMessage(3);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Acts only when groups exist. A positive checked size picks the colour for the stored "theme"
     * number 0 to 4, with any other number using the theme 0 colour; a checked size of zero gives
     * R.color.bo.
     */
    private void updateButtonColor() {
        if (groups != null && groups.size() > 0) {
            if (updateSelectedSize() > 0) {
                int theme = Integer.parseInt(preferences.getString("theme", "0"));
                switch (theme) {
                    case 0:
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.cl));
                        break;
                    case 1:
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.cm));
                        break;
                    case 2:
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.cn));
                        break;
                    case 3:
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.co));
                        break;
                    case 4:
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.cp));
                        break;
                    default:
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.cl));
                }
            } else {
                cleanButton.setBackgroundColor(getResources().getColor(R.color.bo));
            }
        }
    }
    //全选与全不选
    static void clearSelection(PicSimilarActivity activity) {
        // Unchecks every image, including each group's best, and shows the R.drawable.lz icon in
        // both the title bar and the header.
        if (activity.groups != null && activity.groups.size() > 0) {
            for (ScanGroup group : activity.groups) {
                for (ImageItem image : group.getItems()) {
                    image.setChecked(false);
                }
            }
            activity.adapter.notifyDataSetChanged();
        }
        activity.rootViewHolder.id(R.id.nz).image(R.drawable.lz);
        activity.headerViewHolder.id(R.id.a47).image(R.drawable.lz);
    }

    /**
     * Sets each image's checked state to the opposite of its selected flag, so every image except
     * each group's best is checked again, matching the state the scan produced.
     */
    static void toggleSelection(PicSimilarActivity activity) {
        if (activity.groups != null && activity.groups.size() > 0) {
            for (ScanGroup group : activity.groups) {
                for (ImageItem image : group.getItems()) {
                    if (image.isSelected()) {
                        image.setChecked(false);
                    } else {
                        image.setChecked(true);
                    }
                }
            }
            activity.adapter.notifyDataSetChanged();
        }
        activity.rootViewHolder.id(R.id.nz).image(R.drawable.m0);
        activity.headerViewHolder.id(R.id.a47).image(R.drawable.m0);
    }

    /**
     * Builds the list with two header views, wires the buttons, starts scanThread and resets two
     * stored values; the select buttons stay disabled until message 3.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onEventMainThread receives ToggleRecord only through this registration; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        DetailSimilarImageActivity.registerPictureReceiver(this, changeReceiver);

        setContentView(R.layout.b2);

        imageHasher = new ImageHasher();

        listView = (ListView) findViewById(R.id.nw);
        resolver = this.getContentResolver();

        // The adapter holds this same list, so the list view updates by changing groups and
        // calling notifyDataSetChanged.
        groups =  new ArrayList<>();
        adapter = new CategoryListAdapter(this, groups, listView);

        cleanButton = (Button) findViewById(R.id.fh);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The checked images are captured here; the later deletion uses this snapshot.
                selectedItems = getSelectedItems(PicSimilarActivity.this);
                if (selectedItems == null || selectedItems.size() == 0) {
                    Toast.makeText(PicSimilarActivity.this, R.string.qm, Toast.LENGTH_LONG).show();
                } else {
                    showConfirmDialog(PicSimilarActivity.this);
                }
            }
        });

        View dashboard = View.inflate(this, R.layout.fq, null);
        // Both headers are added before the adapter, so list positions 0 and 1 are the headers.
        listView.addHeaderView(dashboard);

        View viewHeader = View.inflate(this, R.layout.fr, null);
        listView.addHeaderView(viewHeader);

        listView.setAdapter(adapter);

        summaryText = (TextView) dashboard.findViewById(R.id.a45);
        progressBar = (JunkProgressBar) dashboard.findViewById(R.id.a44);
        progressBar.setProgress(0);
        sizeText = (TextView) dashboard.findViewById(R.id.a41);
        unitText = (TextView) dashboard.findViewById(R.id.a42);
        statusText = (TextView) dashboard.findViewById(R.id.a43);

        // 自定义标题栏
        rootViewHolder = new AQuery(this);
        headerViewHolder = new AQuery(viewHeader);

        // The clean button stays hidden until message 3 finds groups, and R.id.nv stays visible
        // until a group or the end message arrives.
        rootViewHolder.id(R.id.fh).visibility(View.GONE);
        rootViewHolder.id(R.id.nv).visible();

        rootViewHolder.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        rootViewHolder.id(R.id.d6).clicked(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(PicSimilarActivity.this, FileRecycleActivity.class));
            }
        });

        rootViewHolder.id(R.id.nu).clicked(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(PicSimilarActivity.this, JunkClearActivity.class));
                finish();
            }
        });

        rootViewHolder.id(R.id.d7).image(DrawableLoader.load(
                this, R.xml.af));

        scanThread = new Thread() {
            @Override
            public final void run() {
                groups.clear();
                scanImages(PicSimilarActivity.this);
            }
        };
        scanThread.start();

        preferences = ApplicationEx.getPrefs(this);
        // Resets the stored similar-picture total and card flag each time this screen is created.
        preferences.edit().putLong("similar_picture_total_size", 0).apply();
        preferences.edit().putBoolean("isShouldShowSimilarPictureCard", false).apply();

        rootViewHolder.id(R.id.nz).image(R.drawable.m0);
        headerViewHolder.id(R.id.a47).image(R.drawable.m0);
        rootViewHolder.id(R.id.ny).clicked(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                rootViewHolder.id(R.id.ny).enabled(false);
                // The stored chooseBestPicture flag, true by default, decides the action: true
                // unchecks everything and stores false; false re-checks all but each group's best
                // and stores true. The button is disabled while this runs, and a ToggleRecord then
                // refreshes the label and colour.
                if (preferences.getBoolean("chooseBestPicture", true)) {
                    preferences.edit().putBoolean("chooseBestPicture", false).apply();
                    clearSelection(PicSimilarActivity.this);
                }else{
                    preferences.edit().putBoolean("chooseBestPicture", true).apply();
                    toggleSelection(PicSimilarActivity.this);
                }
                EventBus.getDefault().post(new ToggleRecord());
                rootViewHolder.id(R.id.ny).enabled(true);
            }
        }).enabled(false);
        headerViewHolder.id(R.id.a46).clicked(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                headerViewHolder.id(R.id.a46).enabled(false);
                // Same handling as the title-bar button, for the copy in the list header.
                if (preferences.getBoolean("chooseBestPicture", true)) {
                    preferences.edit().putBoolean("chooseBestPicture", false).apply();
                    clearSelection(PicSimilarActivity.this);
                }else{
                    preferences.edit().putBoolean("chooseBestPicture", true).apply();
                    toggleSelection(PicSimilarActivity.this);
                }
                EventBus.getDefault().post(new ToggleRecord());
                headerViewHolder.id(R.id.a46).enabled(true);
            }
        }).enabled(false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem,
                                       int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the headers, so R.id.nx appears once the dashboard
                // header has scrolled off.
                if (firstVisibleItem > 0) {
                    rootViewHolder.id(R.id.nx).visible();
                } else {
                    rootViewHolder.id(R.id.nx).visibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanThread != null) {
            // Interrupting scanThread lets the scan and grouping loops stop; removing all handler
            // messages drops queued updates from background threads.
            scanThread.interrupt();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        DetailSimilarImageActivity.unregisterPictureReceiver(this, changeReceiver);
        preferences.edit().putBoolean("CheckBestClicked", false).apply();
    }

    /**
     * Called on the main thread for each ToggleRecord and refreshes the button label and colour.
     */
    public void onEventMainThread(ToggleRecord obj) {
        updateSelectedSize();
        updateButtonColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Analytics.getInstance().logNormalEvent(getClass().getSimpleName());
            // When the scan has ended with no groups, R.id.nv is gone and the empty view R.id.nt
            // is shown again; errors here are ignored.
            if (groups != null && groups.size() == 0 && findViewById(R.id.nv).getVisibility() == View.GONE) {
                rootViewHolder.id(R.id.nt).visible();
                cleanButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

}
