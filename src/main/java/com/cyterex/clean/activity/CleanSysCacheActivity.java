/*
 * Runs the system-cache cleaning screen in three phases: scanning, showing the results, and then
 * the accessibility-driven clean. When the last clean is old enough, the cache list is either
 * filled by a background CacheScanner or replayed from the list the application kept from an
 * earlier scan. Both sources post their list and progress messages to WeakActivityHandler, which
 * updates the list and then enables the clean button. startClean opens the storage settings page,
 * covers it with a copy of this layout as a system overlay and ticks the overlay list down. The
 * clean ends either when the service broadcast arrives or when a 7000 ms timeout fires; both paths
 * open CleanResultActivity.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.CacheScanner;
import com.cyterex.clean.model.adapter.AppInfoAdapter;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppList;
import com.cyterex.clean.model.event.AccessibilityRequestEvent;
import com.cyterex.clean.model.event.ScanProgress;
import com.cyterex.clean.model.event.SettingsReturnEvent;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.JunkProgressBar;
import com.cyterex.clean.view.dialog.ConfirmDialog;
import com.cyterex.clean.view.dialog.ConfirmListener;
import com.cyterex.util.CacheCleaner;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统清理过程页面
 * Run系统垃圾清理页
 */
public class CleanSysCacheActivity extends BaseActivity implements ConfirmListener {

    /**
     * Codes for uiHandler only; it also handles the literal 2, which is the timeout finish.
     * WeakActivityHandler reads its own codes 0 to 3, which have different meanings.
     */
    private static final int MSG_SCAN_FINISH = 1;
    private static final int MSG_CLEAN_FINISH = 3;

    private TextView sizeText;
    private ListView listView;
    private ApplicationEx app;
    private TextView cleanButton;
    private TextView levelText;
    /**
     * One list backs both listAdapter and overlayAdapter, so every change to it is followed by
     * notifyDataSetChanged on the adapter that is currently shown; it is changed only from
     * main-looper handlers.
     */
    private List<AppItem> items;
    private ProgressBar loadingBar;
    private JunkProgressBar progressBar;
    /**
     * Receives the scan messages: 0 is a partial list, 1 is the final list, 2 is progress and 3
     * hides the loading bar.
     */
    private WeakActivityHandler handler = new WeakActivityHandler(this);
    private TextView statusText;
    private CacheScanner scanner;

    private long cleanedSize;
    private boolean backEnabled;
    private AppInfoAdapter listAdapter;

    private ViewGroup overlayView;

    private WindowManager windowManager;

    /**
     * Set only by the service broadcast; the 7000 ms timeout thread reads it to decide whether it
     * must finish the clean itself.
     */
    private boolean broadcastReceived;

    /**
     * Item count captured when the clean starts, so the overlay's "done / total" text stays fixed
     * while items shrinks.
     */
    private int totalCount;

    private TextView overlaySizeText;
    private TextView overlayLevelText;
    private TextView overlayStatusText;
    private AppInfoAdapter overlayAdapter;
    private ListView overlayListView;
    private ProgressBar overlayLoadingBar;

    /**
     * Set true when a scan starts and kept true into the clean; the tick thread in startClean
     * loops on it, so any path that sets it false stops the ticks.
     */
    private boolean scanning;

    /**
     * Set at the end of startClean and read by the receiver to enforce a minimum visible clean
     * time.
     */
    private long startTime = 0;

    /**
     * Registered with PowerAccessibilityService in onCreate and removed in onDestroy; null
     * arguments are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg0 != null && arg1 != null) {
                broadcastReceived = true;
                // Pads the clean to at least 4000 ms after startTime: with delta 1500 the finish
                // is posted 2500 ms later, and with delta 5000 it is posted at once.
                final long delta = (System.currentTimeMillis() - startTime);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = MSG_SCAN_FINISH;
                        uiHandler.sendMessage(message);
                    }
                }, delta > 4000 ? 0 : (4000 - delta));
            }
        }
    };

    /**
     * Bound to the main looper, so the background tick, timeout and receiver runnables can touch
     * views only through these messages.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SCAN_FINISH: {
                    // * 结果页面
                    resetOverlay();
                    // 1024 is the request code of the storage settings activity opened in
                    // startClean, so this closes that page before the result screen opens.
                    finishActivity(1024);
                    CacheCleaner.restoreExternalCache();
                    openResultActivity();
                    removeOverlayDelayed();
                }
                break;
                // Timeout finish sent by the 7000 ms thread when no broadcast came; unlike the
                // broadcast path it also tells the service that cleaning is over.
                case 2: {
                    PowerAccessibilityService.setCleaning(CleanSysCacheActivity.this, false);
                    resetOverlay();
                    finishActivity(1024);
                    CacheCleaner.restoreExternalCache();
                    openResultActivity();
                    removeOverlayDelayed();
                }
                break;
                // Sent about every 50 ms while scanning is true; each tick drops one row so the
                // overlay list drains as a progress animation.
                case MSG_CLEAN_FINISH: {
                    String unit = getResources().getString(R.string.f8);
                    String label = getResources().getString(R.string.ga, totalCount);
                    if (items != null && items.size() > 0) {
                        updateSelectedSize();
                        // Head removal: with totalCount 5 and two ticks done, items has 3 left and
                        // the status reads 2 of 5. Once the list is empty the else branch clears
                        // scanning, which ends the tick thread.
                        items.remove(0);
                        if (overlayAdapter != null) {
                            overlayAdapter.notifyDataSetChanged();
                        }
                        int progress = totalCount - items.size();
                        overlayStatusText.setText(unit + ":" + progress + " / " + label);
                    } else {
                        int progress = totalCount;
                        scanning = false;
                        overlayStatusText.setText(unit + ":" + progress + " / " + label);
                    }
                }
                break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        app = (ApplicationEx) getApplication();
        // Registered before any clean can start so the finish broadcast is never missed.
        PowerAccessibilityService.addReceiver(CleanSysCacheActivity.this, receiver);
        AQuery viewFinder = new AQuery(this);
        // The scanner is given the weak handler, so scan results take the same message path as the
        // cached replay below.
        scanner = new CacheScanner(this, handler);
        viewFinder.id(R.id.cn).text(R.string.sx);
        viewFinder.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(-1)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanSysCacheActivity.this.finish();
            }
        });
        // cleanedSize:扫描到的缓存大小
        cleanedSize = 0;
        cleanButton = (TextView) findViewById(R.id.eq);
        sizeText = (TextView) findViewById(R.id.ej);
        levelText = (TextView) findViewById(R.id.ek);
        listView = (ListView) findViewById(R.id.ep);
        statusText = (TextView) findViewById(R.id.en);
        progressBar = (JunkProgressBar) findViewById(R.id.eo);
        progressBar.setMaxProgress(100);
        loadingBar = (ProgressBar) findViewById(R.id.em);
        items = new ArrayList<AppItem>();
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startClean();
            }
        });
        // The clean button stays hidden and inert until showCleanResult reveals it, so startClean
        // cannot run on a partial list.
        cleanButton.setClickable(false);
        cleanButton.setVisibility(View.GONE);
        backEnabled = true;
        // 距上次清理超过半小时
        if ((System.currentTimeMillis() - app.getLastCleanTime()) > 1800000) {
            // 1800000 ms is the half-hour threshold; a newer clean skips scanning and goes to the
            // animated result branch.
            listAdapter = new AppInfoAdapter(this, items);
            listView.setAdapter(listAdapter);
            scanning = true;
            // 有缓存的扫描结果时直接展示，否则重新扫描
            final List<AppItem> cached = app.getCacheList();
            if (cached == null || cached.size() <= 0) {
                Thread scanThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        scanner.scan();
                    }
                };
                scanThread.start();
            } else {
                hideLoading();
                // Replays the cached list as if it were a live scan, sleeping 10 ms per item and
                // sending progress (2), then the growing list (0), and finally the full list (1).
                Thread showThread = new Thread(new Runnable() {
                    private long total = 0;
                    private List<AppItem> temp = new ArrayList<AppItem>();

                    @Override
                    public void run() {
                        try {
                            for (int index = 0; index < cached.size(); index++) {
                                AppItem item = cached.get(index);
                                temp.add(item);
                                total += item.folderCount;
                                SystemClock.sleep(10);
                                ScanProgress progress = new ScanProgress(index, cached.size(), cached.get(index).version);
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = progress;
                                handler.sendMessage(msg);
                                AppList list = new AppList(temp, total);
                                Message globalMessage = Message.obtain();
                                globalMessage.what = 0;
                                globalMessage.obj = list;
                                handler.sendMessage(globalMessage);
                            }
                        } catch (Exception e) {
                            // An exception ends the replay without the final message 1, so the
                            // clean button stays hidden.
                            return;
                        }
                        AppList list = new AppList(temp, total);
                        Message globalMessage = Message.obtain();
                        globalMessage.what = 1;
                        globalMessage.obj = list;
                        handler.sendMessage(globalMessage);
                    }
                });
                showThread.start();
            }
            // The overlay inflates the same layout a second time, so the same ids give a separate
            // set of views that can sit above the settings page.
            overlayView = (ViewGroup) getLayoutInflater().inflate(R.layout.a7, null);
            overlaySizeText = (TextView) overlayView.findViewById(R.id.ej);
            overlayLevelText = (TextView) overlayView.findViewById(R.id.ek);
            overlayListView = (ListView) overlayView.findViewById(R.id.ep);
            overlayStatusText = (TextView) overlayView.findViewById(R.id.en);
            overlayLoadingBar = (ProgressBar) overlayView.findViewById(R.id.em);
            TextView titleText = (TextView) overlayView.findViewById(R.id.cn);
            titleText.setText(getResources().getString(R.string.sx));
        } else {
            // * 结果页面
            backEnabled = false;
            loadingBar.setVisibility(View.GONE);
            // Recent-clean path: a fake 0 to 100 progress over 800 ms, then the result page opens
            // with cleanedSize still 0; back is disabled during the animation.
            ValueAnimator animator = ValueAnimator.ofInt(0, 100);
            animator.setDuration(800);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openResultActivity();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    progressBar.setProgress((int) (100 * animator.getAnimatedFraction()));
                }
            });
        }
    }

    /**
     * 更新扫描时的进度
     */
    private void onProgressUpdate(ScanProgress progress) {
        // Converts the index into a percentage of progressBar's max of 100, e.g. index 3 of 12
        // gives 25. A total of 0 throws ArithmeticException, which the handler's catch swallows.
        int max = progress.getTotal();
        int value = progress.getIndex();
        String title = progress.getName();
        progressBar.setProgress(value * 100 / max);
        String label = getResources().getString(R.string.qb);
        statusText.setText(label + ":" + title);
    }

    // * handler处理函数
    private class WeakActivityHandler extends Handler {
        private WeakReference<CleanSysCacheActivity> activityRef;

        public WeakActivityHandler(CleanSysCacheActivity activity) {
            activityRef = new WeakReference<CleanSysCacheActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Messages are dropped once the activity is gone or finishing, and any exception in
            // the update is swallowed.
            final CleanSysCacheActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    switch (message.what) {
                        case 0: {
                            AppList list = (AppList) message.obj;
                            updateScanList(list.getApps(), list.getTotalSize());
                        }
                        break;
                        case 1: {
                            AppList list = (AppList) message.obj;
                            showCleanResult(list.getApps(), list.getTotalSize());
                        }
                        break;
                        case 2: {
                            // * 更新进度条、文本
                            onProgressUpdate((ScanProgress) message.obj);
                        }
                        break;
                        case 3: {
                            activity.hideLoading();
                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 更新列表
     */
    private void updateScanList(List<AppItem> apps, long total) {
        // Partial-list update during scanning: it refreshes the size and level texts and re-sorts,
        // but leaves the clean button untouched.
        if (apps != null) {
            sizeText.setText(FileSizeFormatter.formatSizeShort(total));
            // The level text depends only on which size unit the total falls in: indexes 2 and 3
            // each have their own string and every other index shares a third.
            switch (FileSizeFormatter.getSizeUnitIndex(total)) {
                case 2:
                    levelText.setText(R.string.z6);
                    break;
                case 3:
                    levelText.setText(R.string.yc);
                    break;
                default:
                    levelText.setText(R.string.yr);
                    break;
            }
            items.clear();
            items.addAll(apps);
            // 排序
            Collections.sort(items, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem lhs, AppItem rhs) {
                    int result = 0;
                    // Sorts descending by folderCount, so sizes 10, 50, 30 show as 50, 30, 10;
                    // equal sizes compare as 0 and keep no promised order.
                    if (lhs.folderCount > rhs.folderCount) {
                        result = -1;
                    } else if (lhs.folderCount < rhs.folderCount) {
                        result = 1;
                    } else if (lhs.folderCount == rhs.folderCount) {
                        result = 0;
                    }
                    return result;
                }
            });
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupOverlayList() {
        // Called at the start of a clean: the overlay list is disabled for input and its size text
        // is filled from the items that are about to be cleaned.
        overlayAdapter = new AppInfoAdapter(this, items);
        overlayListView.setEnabled(false);
        overlayListView.setAdapter(overlayAdapter);
        overlayLoadingBar.setVisibility(View.VISIBLE);
        updateSelectedSize();
        String label = getResources().getString(R.string.ba);
        String value = getResources().getString(R.string.ga, items.size());
        overlayStatusText.setText(label + " " + value);
    }

    /**
     * 显示扫描结果
     */
    private void showCleanResult(List<AppItem> apps, long total) {
        // Final scan result: it stores total as cleanedSize for the result page and makes the
        // clean button visible and clickable.
        if (apps != null) {
            progressBar.setProgress(100);
            sizeText.setText(FileSizeFormatter.formatSizeShort(total));
            String label = getResources().getString(R.string.ba);
            String value = getResources().getString(R.string.ga, apps.size());
            statusText.setText(label + " " + value);
            cleanedSize = total;
            switch (FileSizeFormatter.getSizeUnitIndex(total)) {
                case 2:
                    levelText.setText(R.string.z6);
                    break;
                case 3:
                    levelText.setText(R.string.yc);
                    break;
                default:
                    levelText.setText(R.string.yr);
                    break;
            }
            SharedPreferences sp = ApplicationEx.getPrefs(this);
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton.setClickable(true);
            cleanButton.setTextColor(getResources().getColor(R.color.ez));
            // The theme preference is stored as a string; a value that is not numeric makes
            // parseInt throw, the handler swallows it, and the button, list and cache are left as
            // they were before the switch.
            switch (Integer.parseInt(sp.getString("theme", "0"))) {
                case 0:
                    cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ea));
                    break;
                case 1:
                    cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e1));
                    break;
                case 2:
                    cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e5));
                    break;
                case 3:
                    cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e9));
                    break;
                default:
                    cleanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.e_));
                    break;
            }
            items.clear();
            items.addAll(apps);
            // The copy is taken before sorting, so the application keeps the list in scan order
            // for the replay path in onCreate.
            app.setCacheList(new ArrayList<AppItem>(items));
            Collections.sort(items, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem lhs, AppItem rhs) {
                    int result = 0;
                    if (lhs.folderCount > rhs.folderCount) {
                        result = -1;
                    } else if (lhs.folderCount < rhs.folderCount) {
                        result = 1;
                    } else if (lhs.folderCount == rhs.folderCount) {
                        result = 0;
                    }
                    return result;
                }
            });
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openResultActivity() {
        Intent resultIntent = new Intent();
        // CLEAR_TOP drops activities above an existing result page, and finish() below closes this
        // screen, so back does not return here.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        resultIntent.setClass(getApplicationContext(), CleanResultActivity.class);
        resultIntent.putExtra("result_mode", ToolType.CleanSysCache.toString());
        resultIntent.putExtra("results", cleanedSize);
        startActivity(resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1586 is the only request code handled here; it retries the clean and announces the
        // return from settings. The 1024 settings result is ignored because the finish comes from
        // the broadcast or the timeout instead.
        if (requestCode == 1586) {
            startClean();
            EventBus.getDefault().post(new SettingsReturnEvent());
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void startClean() {
        // The clean depends on the accessibility service; without it a confirm dialog is shown and
        // onConfirmed leads the user to enable the service.
        if (PowerAccessibilityService.isEnabled(getApplicationContext())) {
            app.setLastCleanTime(System.currentTimeMillis());
            // Recording the time and clearing the shared cache list makes the next visit within
            // half an hour skip scanning, and makes a later one scan afresh.
            app.getCacheList().clear();
            backEnabled = false;
            broadcastReceived = false;
            // Captured before any tick removes rows, so the count stays fixed as the total.
            totalCount = items.size();
            PowerAccessibilityService.setCleaning(CleanSysCacheActivity.this, true);
            Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
            intent.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
            overridePendingTransition(0, 0);
            // Request code 1024 is reused by finishActivity in both finish paths.
            startActivityForResult(intent, 1024);
            setupOverlayList();
            // 在系统设置页之上覆盖清理进度
            try {
                windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // A full-screen TYPE_PHONE overlay with FLAG_NOT_FOCUSABLE covers the settings
                // page without taking key focus. If addView throws, the exception is swallowed and
                // the clean continues without the overlay.
                windowManager.addView(
                        overlayView,
                        new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                                WindowManager.LayoutParams.FILL_PARENT,
                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
                );
            } catch (Exception e) {
            }
            // Posts one tick every 50 ms until scanning turns false, either when the list empties
            // or when resetOverlay or removeOverlayDelayed runs.
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (scanning) {
                        SystemClock.sleep(50);
                        Message message = new Message();
                        message.what = MSG_CLEAN_FINISH;
                        uiHandler.sendMessage(message);
                    }
                }
            });
            updateThread.start();
            // External cache is cleared here and restored in both finish paths before the result
            // page opens.
            CacheCleaner.clearExternalCache();
            // 超时未收到完成广播时结束清理
            Thread finishThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Timeout fallback: if no broadcast has arrived 7000 ms after this thread
                    // starts, message 2 finishes the clean and clears the service's cleaning
                    // state.
                    SystemClock.sleep(7000);
                    if (!broadcastReceived) {
                        Message finishMessage = new Message();
                        finishMessage.what = 2;
                        uiHandler.sendMessage(finishMessage);
                    }
                }
            });
            finishThread.start();
            startTime = System.currentTimeMillis();
        } else {
            // The dialog's confirm button calls back into onConfirmed through ConfirmListener.
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.cn));
            dialog.setListener(this);
            dialog.show();
        }
    }

    @Override
    public void onConfirmed() {
        // The request event is posted only when openSettings returns true, and only after a 1000
        // ms delay.
        if (PowerAccessibilityService.openSettings(CleanSysCacheActivity.this)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AccessibilityRequestEvent());
                }
            }, 1000);
        }
    }

    private void updateSelectedSize() {
        // Sums folderCount over the remaining rows, e.g. 300 and 200 give 500; with one row left
        // the shown size is forced to 0, and an empty list leaves the texts unchanged.
        if (items.size() > 0) {
            long total = 0;
            for (AppItem item : items) {
                total += item.folderCount;
            }
            if (items.size() == 1) {
                total = 0;
            }
            overlaySizeText.setText(FileSizeFormatter.formatSizeShort(total));
            switch (FileSizeFormatter.getSizeUnitIndex(total)) {
                case 2:
                    overlayLevelText.setText(R.string.z6);
                    break;
                case 3:
                    overlayLevelText.setText(R.string.yc);
                    break;
                default:
                    overlayLevelText.setText(R.string.yr);
                    break;
            }
        }
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void resetOverlay() {
        // Stops the tick loop first, then empties the list and shows the full count, so the
        // overlay reads complete even when the timeout beat the ticks.
        scanning = false;
        if (items != null && overlayAdapter != null) {
            items.clear();
            overlayAdapter.notifyDataSetChanged();
            String unit = getResources().getString(R.string.f8);
            String label = getResources().getString(R.string.ga, totalCount);
            int progress = totalCount;
            overlayStatusText.setText(unit + ":" + progress + " / " + label);
        }
    }

    private void removeOverlayDelayed() {
        scanning = false;
        // Removal waits 200 ms so the reset overlay can draw first; removeView errors, such as
        // when the view was never added, are swallowed.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayView != null && windowManager != null) {
                    try {
                        windowManager.removeView(overlayView);
                    } catch (Exception e) {
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a clean or the recent-clean animation is running, because both set
        // backEnabled to false.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the weak handler's queue so no scan message reaches a destroyed screen; posts
        // already queued on uiHandler are not removed here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        PowerAccessibilityService.removeReceiver(CleanSysCacheActivity.this, receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume counts one view of this screen under the class's simple name.
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }
}
