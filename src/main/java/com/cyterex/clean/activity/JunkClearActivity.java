/*
 * Runs the junk scan and clean screen. It starts the scan service and turns the scan results that
 * arrive as EventBus events into messages for ActivityHandler, which files each result on the main
 * thread into one of five sections of junkGroups shown by JunkListAdapter. While scanning,
 * junkTotal, the progress bar and a color animation grow with every result. Once every scanner
 * reports done, onScanComplete swaps the scan view for the checkable list and turns the bottom
 * button from stop (buttonState 1) into clean (buttonState 2). A recent result cached in
 * ApplicationEx is replayed with animation instead of a new scan. Per-item dialogs ignore, delete
 * or inspect entries, unchecked names are stored through JunkCheckDao, and cleaning posts
 * ModelState events and then opens CleanResultActivity, sometimes after a detour through storage
 * settings behind a full-screen overlay.
 */
package com.cyterex.clean.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.CacheCleaner;
import com.cyterex.clean.cache.OverlayMessenger;
import com.cyterex.clean.model.adapter.JunkAdapter;
import com.cyterex.clean.model.adapter.JunkListAdapter;
import com.cyterex.clean.model.adapter.OnChildClickListener;
import com.cyterex.clean.model.adapter.OnGroupClickListener;
import com.cyterex.clean.model.adapter.SectionClickListener;
import com.cyterex.clean.model.adapter.SectionedAdapter;
import com.cyterex.clean.model.adapter.SubPinnedHeaderListView;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.NamedCount;
import com.cyterex.clean.model.entry.CacheType;
import com.cyterex.clean.model.entry.CleanAction;
import com.cyterex.clean.model.entry.DisplayMode;
import com.cyterex.clean.model.entry.FileGroup;
import com.cyterex.clean.model.entry.JunkCategory;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.JunkItem;
import com.cyterex.clean.model.entry.JunkList;
import com.cyterex.clean.model.entry.PathNode;
import com.cyterex.clean.model.entry.PlainNode;
import com.cyterex.clean.model.entry.SizeTracker;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.event.BaseEntity;
import com.cyterex.clean.model.event.CacheScanDoneEvent;
import com.cyterex.clean.model.event.CleanDoneEvent;
import com.cyterex.clean.model.event.CountHolder2;
import com.cyterex.clean.model.event.EntityRequestEvent;
import com.cyterex.clean.model.event.IdHolder;
import com.cyterex.clean.model.event.AppInfo;
import com.cyterex.clean.model.event.ItemGroup;
import com.cyterex.clean.model.event.ModelBase;
import com.cyterex.clean.model.event.ModelState;
import com.cyterex.clean.model.event.NameBox;
import com.cyterex.clean.model.event.ModelRef;
import com.cyterex.clean.model.event.ProcessInfoHolder;
import com.cyterex.clean.model.event.ScanResetEvent;
import com.cyterex.clean.model.event.ServicePingEvent;
import com.cyterex.clean.model.event.SourceHolder;
import com.cyterex.clean.model.event.StartScanEvent;
import com.cyterex.clean.model.event.StartProcessScanEvent;
import com.cyterex.clean.model.event.StopProcessScanEvent;
import com.cyterex.clean.model.event.StopScanEvent;
import com.cyterex.clean.model.event.TextBox;
import com.cyterex.clean.model.event.TextHolder2;
import com.cyterex.clean.model.event.UnregisterEvent;
import com.cyterex.clean.quietnotifications.database.JunkCheckDao;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.JunkProgressBar;
import com.cyterex.clean.view.JunkScanGroupList;
import com.cyterex.clean.view.dialog.ActionListener;
import com.cyterex.clean.view.dialog.ItemInfoDialog2;
import com.cyterex.clean.view.dialog.ItemActionListener;
import com.cyterex.clean.view.dialog.AppStatusDialog;
import com.cyterex.clean.view.dialog.PathListDialog;
import com.cyterex.clean.view.dialog.IndexedItemListener;
import com.cyterex.clean.view.dialog.CacheItemDialog;
import com.cyterex.clean.view.dialog.CacheActionListener;
import com.cyterex.clean.view.dialog.DescriptionDialog;
import com.cyterex.clean.view.dialog.BeanIndexListener;
import com.cyterex.clean.view.dialog.ConfirmDialog2;
import com.cyterex.clean.view.dialog.ConfirmListener2;
import com.cyterex.clean.view.dialog.ItemDetailDialog;
import com.cyterex.clean.view.dialog.ItemDecisionListener;
import com.cyterex.clean.view.dialog.FileListDialog2;
import com.cyterex.clean.view.dialog.ItemCountListener;
import com.cyterex.clean.view.dialog.FileListDialog;
import com.cyterex.clean.view.dialog.FileDetailDialog;
import com.cyterex.clean.view.dialog.FileDetailListener;
import com.cyterex.clean.view.dialog.JunkCleanDialog;
import com.cyterex.clean.view.dialog.LogFolderDialog;
import com.cyterex.clean.view.dialog.LogFolderListener;
import com.cyterex.clean.view.dialog.MediaActionListener;
import com.cyterex.clean.view.dialog.MediaActionDialog;
import com.cyterex.clean.view.dialog.FileDetailDialog2;
import com.cyterex.clean.view.dialog.DetailActionListener;
import com.cyterex.clean.view.dialog.FileListListener;
import com.cyterex.clean.view.dialog.FileSizeDialog;
import com.cyterex.clean.view.dialog.FileSizeListener;
import com.cyterex.rating.RatePrefs;
import com.cyterex.util.ApkUtils;
import com.cyterex.util.AppLists;
import com.cyterex.util.ColorInterpolator;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.PathUtils;
import com.cyterex.util.ProcessUtils;
import com.cyterex.util.ShellUtils;
import com.cyterex.util.StringCallback;
import com.cyterex.util.badge.JunkDotHelper;
import com.cyterex.util.DrawableLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JunkClearActivity extends BaseActivity {

    private AQuery viewFinder;
    private JunkListAdapter junkAdapter;
    /**
     * Queue walked by the step-by-step clean in showNextItem and cleanMemoryItems; the first entry
     * is the next one handled.
     */
    private JunkAdapter memoryAdapter;

    /**
     * Five sections in a fixed order, addressed by index everywhere: 0 takes handler case 2
     * results, 1 takes case 3, 2 takes the case 8 PathNodes, 3 takes case 16 and 4 takes the case
     * 7 entries that are merged by key. The list is either built empty in onCreate or taken from
     * ApplicationEx.getScanResult when that result is younger than getScanValidity. onDestroy sets
     * it to null.
     */
    private List<JunkList> junkGroups = null;
    private ListView listView;

    private Button totalSizeButton;

    private JunkProgressBar progressBar;
    private TextView scanPathText;

    private ApplicationEx appContext = null;

    private View bottomLayout;
    private View detailAppView;

    private ButtonFlat resultActionButton;
    private TextView detailHintText;
    private TextView detailStatusText;

    private View detailDialogView;
    private View detailDialogLayout;
    private Dialog detailDialog;

    private ImageView detailIcon;
    private TextView detailTitle;
    private TextView detailSubtitle;
    private View upgradeLayout;
    private ButtonFlat upgradeButton;

    /**
     * 0, 1 or 2, set from the running total in handler case 1. animateProgress keeps chaining
     * color steps while animStep is not above this level, so a larger total plays more steps.
     */
    private int sizeLevel = 0;
    /**
     * Index of the next color step animateProgress plays. It is only ever increased, never reset,
     * so each of the three steps plays at most once per activity instance.
     */
    private int animStep = 0;
    /**
     * True while an animateProgress chain is running, so handler case 1 does not start a second
     * chain on top of it. It is set false when the chain stops at its level.
     */
    private boolean animationRunning = false;
    private AppStatusDialog progressDialog;

    /**
     * Running byte total shown on screen. It is summed from every result during the scan, replaced
     * by junkAdapter.getTotalBytes when the scan ends, and lowered by each item the user ignores
     * or deletes from a dialog.
     */
    private long junkTotal = 0L;
    /**
     * Created by a field initializer while the activity is constructed on the main thread, so
     * messages sent from scan threads, animators and EventBus callbacks are all handled on the
     * main looper.
     */
    private ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * idReceived and scanFinished form one completion path. The IdHolder with id 2 and the
     * CacheScanDoneEvent may arrive in either order, and whichever arrives second calls
     * sendScanDone.
     */
    private boolean idReceived = false;

    /**
     * Read from the KEY_COME_FROM_STATUS_BAR_BUTTON extra; it only selects an analytics event in
     * onCreate.
     */
    boolean fromStatusBar = false;

    /**
     * Bytes reported to CleanResultActivity as cleaned. Each item removed through a list dialog
     * adds to it, and startClean overwrites it with the checked size before the result screen
     * opens.
     */
    private long cleanBytes = 0L;
    private boolean scanFinished = false;
    /**
     * Set by CountHolder2 counts 1 to 5: count n sets step flag n, while the scan group list marks
     * a different row done (count 1 marks the third). When all five flags are true the scan is
     * treated as complete.
     */
    private boolean stepOneDone = false;
    private boolean stepTwoDone = false;
    private boolean stepThreeDone = false;
    private boolean stepFourDone = false;
    private boolean stepFiveDone = false;

    /**
     * Grouped list shown while scanning; the handler cases add each result to its row here, and
     * the list is hidden once the scan or the replay ends.
     */
    private JunkScanGroupList scanGroupList;
    /**
     * Checkable result list that replaces scanGroupList after the scan; its clicks go to
     * posItemSelect.
     */
    private SubPinnedHeaderListView pinnedListView;

    /**
     * fromDeviceInfo, fromWarning and toMain are read from the launching intent and forwarded
     * unchanged to CleanResultActivity.
     */
    private int fromDeviceInfo = 0;
    private int fromWarning;
    private int toMain;

    /**
     * Set by stopScan; while true, ProcessInfoHolder results are dropped.
     */
    private Boolean scanStopped = false;
    private boolean scanDone = false;

    /**
     * 1 while scanning: the bottom button stops the scan and updateSummary does nothing. 2 after
     * onScanComplete or onScanRestart: the button starts the clean and updateSummary shows the
     * checked size.
     */
    private int buttonState = 1;
    /**
     * Set when the user stops an app from the showJunkDetail sheet. The next onResume runs
     * processPendingMemoryItems once, which clears it.
     */
    private boolean memoryCheckPending = false;

    /**
     * Gates the step-by-step clean flow: the delayed step in showNextItem acts only while it is
     * true, startStorageAccessFlow runs only while it is true, and back asks for confirmation
     * instead of leaving. startStorageAccessFlow clears it first, so that flow runs once.
     */
    private boolean processing = false;
    /**
     * Set when the user presses stop. After that, path, source and file-name events are dropped,
     * and onScanComplete clears the cached result instead of storing a partial one.
     */
    private boolean userStopped = false;
    /**
     * Set by handler cases 21 and 22 so the 10 second watchdog in startCleaning does not dismiss
     * the progress dialog a second time.
     */
    private boolean progressFinished = false;
    /**
     * Set by restartActivity after the settings detour; onResume then opens the result screen, and
     * the result openers remove the overlay.
     */
    private boolean isReturningFromSettings;
    /**
     * entityReady and modelBaseReady are set by the BaseEntity and ModelBase events; the thread in
     * startScan keeps pinging the service until both are true.
     */
    private boolean entityReady = false;
    private boolean modelBaseReady = false;
    /**
     * Set in onDestroy so the polling thread in startScan stops without posting the start events.
     */
    private boolean destroyed = false;
    /**
     * True once sendItemStatus has found the app for the current detail sheet. Tapping the app row
     * needs it and clears it, so the second dialog opens once per lookup.
     */
    private boolean hasItem = false;
    /**
     * Set by startScan so the R.string.bu toast shows only on the first uncheck after a scan.
     */
    private boolean showLimitToast = false;
    /**
     * Set by onReturn. It keeps onScanComplete from caching the result and keeps the empty-result
     * redirect in startScan from opening the result screen after the user has left.
     */
    private boolean returned = false;
    /**
     * dialogShowing is true while the leave-confirmation dialog is open. A CleanDoneEvent arriving
     * then sets pendingRefresh instead of advancing the queue, and handler case 15 replays it as
     * case 11 once the dialog closes.
     */
    private boolean dialogShowing = false;
    private boolean pendingRefresh = false;
    /**
     * Set by the 6 second fallback thread in startStorageAccessFlow and cleared by
     * settingsReceiver, so the fallback skips its restart when the receiver has already handled
     * the return.
     */
    private boolean isAwaitingReturn;
    /**
     * True when the looked-up app is not marked important. It picks the action button text and
     * hint, and startCleaning passes its negation to killProcesses.
     */
    private boolean notImportant = false;
    /**
     * True only when the root_switcher preference is on and appHelper.hasRoot reports root; it
     * decides which buttons updateButtonVisibility shows.
     */
    private boolean rootEnabled = false;

    /**
     * Shared helper for storage paths, app lists, process and service checks, the junk threshold
     * and the clean-size records; created in onCreate and set to null in onDestroy.
     */
    private IconLoader appHelper;

    /**
     * Receives every progress and result message, whether sent from EventBus callbacks, worker
     * threads or animators, and applies it to the views and junkGroups on the main thread. The
     * activity is reached through a SoftReference, and a message is dropped once that reference is
     * empty or the activity is finishing.
     */
    class ActivityHandler extends Handler {
        SoftReference<JunkClearActivity> activityRef;

        public ActivityHandler(JunkClearActivity activity) {
            activityRef = new SoftReference<JunkClearActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued while the activity finishes are dropped here, before any view
            // or section is touched.
            if (activityRef == null || activityRef.get() == null ||
                    activityRef.get().isFinishing() || msg == null) {
                return;
            }

            JunkClearActivity activity = activityRef.get();

            // Set only by case 11, which must not run the adapter refresh at the end because it
            // may be deferred.
            boolean bypassNotify = false;

            switch (msg.what) {
            // Case 1: the running total changed. The size text is refreshed from junkTotal, and
            // msg.obj (the same total) picks sizeLevel. For example 80MB gives level 1, so the
            // color chain plays the 0 to 60 step and then the 60 to 90 step.
            case 1:
                if (msg.obj != null) {
                    long bytes = (Long) msg.obj;
                    activity.updateJunkSize(activity.junkTotal, false);

                    if (bytes < 52428800L) // below 50MB
                    {
                        activity.sizeLevel = 0;
                    }
                    else if (bytes <= 104857600L && bytes >= 52428800L) // 50MB to 100MB
                    {
                        activity.sizeLevel = 1;
                    }
                    else // above 100MB
                    {
                        activity.sizeLevel = 2;
                    }

                    // A chain that already stopped at a lower level restarts here from the next
                    // step. Because animStep is not reset, a total that rises from level 0 to
                    // level 1 plays only the 60 to 90 step.
                    if (!activity.animationRunning) {
                        activity.animateProgress();
                    }
                }
                break;
            // Case 2: a result for section 0. A single result becomes one PlainNode; any other
            // becomes a FileGroup merged into the section. Either way junkTotal grows by the
            // result's size.
            case 2:
                if (msg.obj != null && activity.scanGroupList != null) {
                    JunkInfo junkInfo = (JunkInfo) msg.obj;
                    if (junkInfo.valid) {
                        activity.scanGroupList.addFirstGroupItem(junkInfo);
                        if (junkInfo.groupType == DisplayMode.Single) {
                            TreeNode treeNode = new PlainNode();
                            boolean notSystem = true;
                            // The check state is restored from names the user unchecked earlier,
                            // which are stored as type 0 and loaded into cachePackages. The name
                            // is compared with the label the renaming below gives, which is the
                            // name that was stored.
                            String storedLabel = junkInfo.label;
                            if (junkInfo.cacheType == CacheType.AppCache
                                    || junkInfo.cacheType == CacheType.SystemCache) {
                                storedLabel = activity.getString(R.string.sx);
                            } else if (junkInfo.cacheType == CacheType.UserJunk) {
                                storedLabel = activity.getString(R.string.gz);
                            }
                            // notSystem ends false if any stored name matches. The loop does not
                            // stop early, so duplicate stored names change nothing.
                            for (String packageName : activity.cachePackages) {
                                if (packageName.equals(storedLabel)) {
                                    notSystem = false;
                                }
                            }

                            treeNode.setData(junkInfo);
                            // The node is checked unless the user unchecked this name in an
                            // earlier run.
                            treeNode.setSelected(notSystem);
                            // App and system cache results are renamed to R.string.sx and put
                            // first. User junk is renamed to R.string.gz and goes second when a
                            // cache entry already holds index 0, otherwise first. A single result
                            // of any other cache type only shows in the scan view and adds to the
                            // total.
                            if (activity.junkGroups != null && activity.junkGroups.size() > 0) {
                                if (junkInfo.cacheType == CacheType.AppCache
                                        || junkInfo.cacheType == CacheType.SystemCache) {
                                    junkInfo.key = activity.getString(R.string.sx);
                                    junkInfo.label = activity.getString(R.string.sx);
                                    activity.junkGroups.get(0).addChildAt(treeNode, 0);
                                } else if (junkInfo.cacheType == CacheType.UserJunk) {
                                    junkInfo.key = activity.getString(R.string.gz);
                                    junkInfo.label = activity.getString(R.string.gz);
                                    if (activity.junkGroups.get(0).getChildren().size() == 0) {
                                        activity.junkGroups.get(0).addChild(treeNode);
                                    } else if (((JunkInfo) ((TreeNode) activity.junkGroups.get(0).getChildren().get(0)).getData()).cacheType == CacheType.AppCache
                                            || ((JunkInfo) ((TreeNode) activity.junkGroups.get(0).getChildren().get(0)).getData()).cacheType == CacheType.SystemCache) {
                                        // keep the system cache entry first
                                        activity.junkGroups.get(0).addChildAt(treeNode, 1);
                                    } else {
                                        activity.junkGroups.get(0).addChildAt(treeNode, 0);
                                    }
                                }
                            }
                        } else {
                            // Non-single results become an expandable FileGroup. For app cache
                            // there is one checked JunkItem per app in junkInfo.appItems.
                            FileGroup fileGroup = new FileGroup();
                            // Only app cache gets one child per app and the R.string.sx name;
                            // other grouped results keep their label and are merged as they are.
                            if (junkInfo.cacheType == CacheType.AppCache) {
                                junkInfo.label = activity.getString(R.string.sx);
                                junkInfo.key = activity.getString(R.string.sx);
                                for (AppItem appItem : junkInfo.appItems) {
                                    fileGroup.addFile(JunkClearActivity.this.toJunkItem(appItem));
                                }
                            }

                            // Compared after any renaming, so an app cache group matches a stored
                            // R.string.sx entry.
                            boolean notSystem = true;
                            for (String packageName : activity.cachePackages) {
                                if (packageName.equals(junkInfo.label)) {
                                    notSystem = false;
                                }
                            }
                            fileGroup.setData(junkInfo);
                            fileGroup.setSelected(notSystem);
                            if (activity.junkGroups != null && activity.junkGroups.size() > 0) {
                                activity.junkGroups.get(0).mergeGroup(fileGroup);
                            }
                        }

                        // The total grows for every valid result, whether or not a node was added
                        // to a section.
                        activity.junkTotal = activity.junkTotal + junkInfo.size;
                        activity.sendProgressMessage(activity.junkTotal);
                    }
                }
                break;
            // Case 3: a result for section 1. It is always checked and appended at the end, and
            // counts toward junkTotal only when section 1 exists.
            case 3:
                if (msg.obj != null && activity.scanGroupList != null) {
                    JunkInfo junkInfo = (JunkInfo) msg.obj;
                    if (junkInfo.valid) {
                        activity.scanGroupList.addSecondGroupItem(junkInfo);
                        TreeNode treeNode = new PlainNode();
                        treeNode.setData(junkInfo);
                        treeNode.setSelected(true);
                        if (activity.junkGroups != null && activity.junkGroups.size() > 1) {
                            activity.junkGroups.get(1).addChild(treeNode);

                            activity.junkTotal = activity.junkTotal + junkInfo.size;
                            activity.sendProgressMessage(activity.junkTotal);
                        }
                    }
                }
                break;
            // Case 5: a scanned path or app title. Each one advances the progress bar by one step
            // out of 500, until the end of the scan sets it full.
            case 5:
                if (msg.obj != null) {
                    activity.incrementProgress();
                    activity.showScanningPath((String) msg.obj);
                }
                break;
            // Case 6 is sent by sendScanDone from either completion path.
            case 6:
                activity.onScanComplete();
                break;
            // Case 7: an entry for section 4, from ProcessInfoHolder or the clipboard check. An
            // entry whose key matches existing children is folded into them: each matching child's
            // size and the section's SizeTracker grow, and no node is added. For example two
            // processes of one package reporting 10MB and then 5MB leave one child of 15MB. A new
            // hidden entry goes first, others are appended.
            case 7:
                if (msg.obj != null && activity.scanGroupList != null) {
                    JunkInfo junkInfo = (JunkInfo) msg.obj;

                    // The key is needed for merging by key, so entries without one are skipped
                    // entirely.
                    if (junkInfo.key != null && junkInfo.valid) {
                        activity.scanGroupList.addFifthGroupItem(junkInfo);
                        TreeNode treeNode = new PlainNode();
                        treeNode.setData(junkInfo);
                        treeNode.setSelected(true);
                        if (activity.junkGroups != null && activity.junkGroups.size() > 4) {
                            boolean replace = false;
                            // Every child with the same key is grown, not only the first match.
                            for (TreeNode temp : activity.junkGroups.get(4).children) {
                                if (((JunkInfo) temp.getData()).key.equals(junkInfo.key)) {
                                    ((JunkInfo) temp.getData()).size += junkInfo.size;
                                    replace = true;
                                }
                            }
                            if (replace) {
                                ((SizeTracker) activity.junkGroups.get(4).getData()).addSize(junkInfo.size);
                            } else if (((JunkInfo) treeNode.getData()).hidden) {
                                activity.junkGroups.get(4).addChildAt(treeNode, 0);
                            } else {
                                activity.junkGroups.get(4).addChild(treeNode);
                            }
                            activity.junkTotal = activity.junkTotal + junkInfo.size;
                            activity.sendProgressMessage(activity.junkTotal);
                        }
                    }
                }
                break;
            // Case 8: an entry for section 2, built as a PathNode. It is checked unless its label
            // is among the names stored with type 1.
            case 8:
                if (msg.obj != null && activity.scanGroupList != null) {
                    JunkInfo junkInfo = (JunkInfo) msg.obj;
                    activity.scanGroupList.addThirdGroupItem(junkInfo);
                    PathNode pathNode = new PathNode();
                    boolean notSystem = true;
                    for (String packageName : activity.memoryPackages) {
                        if (packageName.equals(junkInfo.label)) {
                            notSystem = false;
                        }
                    }
                    pathNode.setData(junkInfo);
                    pathNode.setSelected(notSystem);
                    // The path is kept on the node so that "ignore" can post one AppInfo event per
                    // path.
                    pathNode.getPaths().add(junkInfo.packageName);
                    if (activity.junkGroups != null && activity.junkGroups.size() > 2) {
                        activity.junkGroups.get(2).addChild(pathNode);

                        activity.junkTotal = activity.junkTotal + junkInfo.size;
                        activity.sendProgressMessage(activity.junkTotal);
                    }
                }
                break;
            // Case 9 ends a cached-result replay; it is sent by sendScanFinished when the number
            // animation ends.
            case 9:
                activity.onScanRestart();
                break;
            // Case 10: colors for the current animation value. They are also kept in
            // progressColors so the overlay bar in startStorageAccessFlow shows the last colors.
            case 10:
                if (msg.obj != null) {
                    int[] colors = (int[]) msg.obj;
                    if (!activity.isFinishing() && activity.progressBar != null) {
                        activity.progressBar.setProgressColor(colors);
                        activity.progressColors = colors;
                    }
                }
                break;
            // Case 11 advances the clean queue by one item after a CleanDoneEvent. While the leave
            // dialog is open the step is deferred through pendingRefresh.
            case 11:
                if (!activity.dialogShowing) {
                    activity.pendingRefresh = false;
                    activity.showNextItem();
                } else {
                    activity.pendingRefresh = true;
                }
                bypassNotify = true;
                break;
            // Case 12 comes from SourceHolder results with category value 8; it only runs the
            // adapter refresh below.
            case 12:
                break;
            // Case 13 shows the path being cleaned; it is sent by NameBox events and by
            // showNextItem for browser history entries.
            case 13:
                if (msg.obj != null) {
                    activity.showCleaningPath((String) msg.obj);
                }
                break;
            // Case 15: the leave dialog closed, so a deferred case 11 is sent now.
            case 15:
                activity.dialogShowing = false;
                if (activity.pendingRefresh) {
                    sendEmptyMessage(11);
                }
                break;
            // Case 16: a result for section 3. Its check state comes from the names stored with
            // type 2. Only single results get a node; grouped ones still show in the scan view and
            // add to the total.
            case 16:
                if (msg.obj != null && activity.scanGroupList != null) {
                    JunkInfo junkInfo = (JunkInfo) msg.obj;
                    if (junkInfo.valid) {
                        boolean notSystem = true;
                        for (String packageName : activity.residualPackages) {
                            if (packageName.equals(junkInfo.label)) {
                                notSystem = false;
                            }
                        }

                        activity.scanGroupList.addFourthGroupItem(junkInfo);
                        if (junkInfo.groupType == DisplayMode.Single) {
                            TreeNode treeNode = new PlainNode();
                            treeNode.setData(junkInfo);
                            treeNode.setSelected(notSystem);
                            if (activity.junkGroups != null && activity.junkGroups.size() > 0) {
                                activity.junkGroups.get(3).addChild(treeNode);
                            }
                        }

                        activity.junkTotal = activity.junkTotal + junkInfo.size;
                        activity.sendProgressMessage(activity.junkTotal);
                    }
                }
                break;
            // Case 20 carries the lookup result of sendItemStatus for the detail sheet; null means
            // the app was found in neither list.
            case 20:
                if (!activity.isFinishing()) {
                    activity.updateAppStatusText((AppItem) msg.obj);
                }
                break;
            // Cases 21 and 22 end the app-stop progress: 21 when killProcesses returns false, 22
            // from pathCallback. progressFinished keeps the watchdog in startCleaning from
            // dismissing again.
            case 21:
                activity.progressFinished = true;
                if (!activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 22:
                activity.progressFinished = true;
                if (!activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                break;
            default:
                break;
            }

            // Every case except 11 refreshes the list, so the adapter shows the change just made
            // to junkGroups.
            if (!bypassNotify && activity.junkAdapter != null) {
                activity.junkAdapter.notifyDataSetChanged();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Called after every check change. The byte argument is ignored; updateSummary recomputes the
     * checked size from the adapter.
     */
    private ByteCountCallback sizeChangedCallback = new ByteCountCallback() {
        @Override
        public void onBytes(long bytes) {
            updateSummary();
        }
    };

    /**
     * Handles the check boxes of section rows and their children. Checking clears the stored
     * unchecked names of the section and unchecking stores them, so the next scan restores the
     * same states through cachePackages, memoryPackages and residualPackages.
     */
    private OnChildClickListener childClickListener = new OnChildClickListener() {

        @Override
        public void onChildClick(View listItem, JunkListAdapter adapter, int groupIndex, int childIndex) {
            int checkState = ((JunkList) junkAdapter.getChild(groupIndex, -1, -1)).level;
            if (checkState == 0) {
                saveGroupSetting(groupIndex, true);
                saveGroupSelection(groupIndex);
                adapter.setSelected(groupIndex, childIndex);
            } else if (checkState == 1) {
                saveGroupSetting(groupIndex, true);
                saveGroupSelection(groupIndex);
                adapter.setSelected(groupIndex, childIndex);
            } else {
                // The toast is shown at most once per scan; startScan arms it again.
                if (showLimitToast) {
                    Toast.makeText(getApplicationContext(), R.string.bu, Toast.LENGTH_SHORT).show();
                    showLimitToast = false;
                }
                saveGroupSetting(groupIndex, false);
                persistGroupItems(groupIndex);
                adapter.setUnchecked(groupIndex, childIndex);
            }
            refreshGroupCheckState(groupIndex);
            adapter.notifyDataSetChanged();
            sizeChangedCallback.onBytes(0L);
        }

        // A check box change. childIndex -1 means the section header box, which stores or clears
        // the whole section; a single child only inserts or deletes its own label. For example
        // unchecking the child labelled X in section 3 stores X with type 2, and the next scan
        // adds X's result to section 3 unchecked.
        @Override
        public void onChildCheckedClick(View listItem, JunkListAdapter adapter, int groupIndex, int childIndex, boolean isChecked) {
            if (isChecked) {
                if (childIndex == -1) {
                    saveGroupSetting(groupIndex, isChecked);
                    saveGroupSelection(groupIndex);
                } else {
                    saveItemSetting(groupIndex, childIndex);
                }
                adapter.setSelected(groupIndex, childIndex);
            } else {
                if (showLimitToast) {
                    Toast.makeText(getApplicationContext(), R.string.bu, Toast.LENGTH_SHORT).show();
                    showLimitToast = false;
                }
                if (childIndex == -1) {
                    saveGroupSetting(groupIndex, isChecked);
                    persistGroupItems(groupIndex);
                } else {
                    removeChildSetting(groupIndex, childIndex);
                }
                adapter.setUnchecked(groupIndex, childIndex);
            }
            refreshGroupCheckState(groupIndex);
            adapter.notifyDataSetChanged();

            sizeChangedCallback.onBytes(0L);
        }
    };

    /**
     * Shared by the CustomFolder and UserJunk detail dialogs. It posts ModelState for the node,
     * drops the node from its section and moves its size from junkTotal to cleanBytes.
     * updateSummary runs before junkTotal changes, which is fine because it reads the checked size
     * from the adapter.
     */
    private FileDetailListener folderDeleteListener = new FileDetailListener() {
        @Override
        public void onDetailAction(TreeNode node, int groupIndex, int childIndex) {
            ModelState event = new ModelState();
            event.setTarget(node);
            EventBus.getDefault().post(event);
            junkGroups.get(groupIndex).removeChild(node);
            junkAdapter.notifyDataSetChanged();
            updateSummary();
            junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
            cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
            updateTotalSize(junkTotal);
        }
    };

    /**
     * Click handling for the pinned list: onChildClick for a file inside a FileGroup, onGroupClick
     * for a child of a section, onSectionClick for a section header. Every exception is caught, so
     * a click on a row of an unexpected type only logs or does nothing.
     */
    private SectionClickListener posItemSelect = new SectionClickListener() {
        @Override
        public void onChildClick(AdapterView<?> view, View itemView, int groupIndex, int childIndex, int subIndex, long id) {
            try {
                FileGroup fileGroup = (FileGroup) junkAdapter.getChild(groupIndex, childIndex, -1);
                JunkItem junkItem = (JunkItem) junkAdapter.getChild(groupIndex, childIndex, subIndex);
                if (junkItem.expandable) {
                    ItemDetailDialog dialog = new ItemDetailDialog(JunkClearActivity.this, fileGroup, junkItem, groupIndex);
                    dialog.setListener(new ItemDecisionListener() {
                        @Override
                        public void onItemAccepted(FileGroup group, JunkItem item, int index) {
                            // Ignoring a directory item uses its extraInfo. Ignoring a file
                            // item (below) uses its owner.
                            EventBus.getDefault().post(new AppInfo(item.extraInfo,
                                    ((JunkInfo) group.getData()).key, item.name, AppInfo.TYPE_B));
                            group.removeFile(item);
                            JunkList junkList = junkGroups.get(index);
                            if (group.getFiles().isEmpty()) {
                                junkList.removeChild(group);
                            }
                            ((SizeTracker) junkList.getData()).subtractSize(item.size);
                            junkAdapter.notifyDataSetChanged();
                            updateSummary();
                            junkTotal = junkTotal - item.size;
                            cleanBytes = cleanBytes + item.size;
                            updateTotalSize(junkTotal);
                        }

                        @Override
                        public void onItemRejected(FileGroup group, JunkItem item, int index) {
                            ModelRef event = new ModelRef();
                            FileGroup singleGroup = new FileGroup();
                            singleGroup.setData(group.getData());
                            singleGroup.addFile(item);
                            event.setRef(singleGroup);
                            EventBus.getDefault().post(event);
                            group.removeFile(item);
                            JunkList junkList = junkGroups.get(index);
                            if (group.getFiles().isEmpty()) {
                                junkList.removeChild(group);
                            }
                            ((SizeTracker) junkList.getData()).subtractSize(item.size);
                            junkAdapter.notifyDataSetChanged();
                            updateSummary();
                            junkTotal = junkTotal - item.size;
                            cleanBytes = cleanBytes + item.size;
                            updateTotalSize(junkTotal);
                        }
                    });
                    if (!isFinishing()) {
                        try {
                            dialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    CacheItemDialog dialog = new CacheItemDialog(JunkClearActivity.this, fileGroup, junkItem, groupIndex);
                    dialog.setListener(new CacheActionListener() {
                        @Override
                        public void onPrimaryAction(FileGroup group, JunkItem item, int index) {
                            EventBus.getDefault().post(new AppInfo(item.owner,
                                    ((JunkInfo) group.getData()).key, item.name, AppInfo.TYPE_B));
                            group.removeFile(item);
                            JunkList junkList = junkGroups.get(index);
                            if (group.getFiles().isEmpty()) {
                                junkList.removeChild(group);
                            }
                            ((SizeTracker) junkList.getData()).subtractSize(item.size);
                            junkAdapter.notifyDataSetChanged();
                            updateSummary();
                            junkTotal = junkTotal - item.size;
                            cleanBytes = cleanBytes + item.size;
                            updateTotalSize(junkTotal);
                        }

                        @Override
                        public void onSecondaryAction(FileGroup group, JunkItem item, int index) {
                            if (((JunkInfo) group.getData()).cacheType == CacheType.AppCache) {
                                OverlayMessenger.getInstance(JunkClearActivity.this);
                                ApplicationEx.openAppDetails(JunkClearActivity.this, item.path, 8);
                            } else {
                                ModelRef event = new ModelRef();
                                FileGroup singleGroup = new FileGroup();
                                singleGroup.setData(group.getData());
                                singleGroup.addFile(item);
                                event.setRef(singleGroup);
                                EventBus.getDefault().post(event);
                                group.removeFile(item);
                                JunkList junkList = junkGroups.get(index);
                                if (group.getFiles().isEmpty()) {
                                    junkList.removeChild(group);
                                }
                                ((SizeTracker) junkList.getData()).subtractSize(item.size);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - item.size;
                                cleanBytes = cleanBytes + item.size;
                                updateTotalSize(junkTotal);
                            }
                        }
                    });
                    if (!isFinishing()) {
                        try {
                            dialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onGroupClick(AdapterView<?> view, View itemView, int groupIndex, int childIndex, long id) {
            try {
                TreeNode treeNode = (TreeNode) junkAdapter.getChild(groupIndex, childIndex, -1);
                if (treeNode != null) {
                    JunkInfo junkInfo = (JunkInfo) treeNode.getData();
                    if (treeNode instanceof FileGroup) {
                        FileGroup fileGroup = (FileGroup) treeNode;
                        if (fileGroup.isFilterEnabled()) {
                            fileGroup.setFilterEnabled(false);
                        } else {
                            fileGroup.setFilterEnabled(true);
                        }
                    } else if (junkInfo.category == JunkCategory.APK) {
                        ItemInfoDialog2 dialog = new ItemInfoDialog2(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(new ItemActionListener() {
                            @Override
                            public void onPrimaryAction(TreeNode node, int index, int child) {
                                ModelState event = new ModelState();
                                event.setTarget(node);
                                EventBus.getDefault().post(event);
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                updateTotalSize(junkTotal);
                            }

                            @Override
                            public void onSecondaryAction(TreeNode node, int index, int child) {
                                try {
                                    // Reads the package name inside the APK and removes every APK
                                    // of that package from the section, walking from the end so
                                    // removals do not shift indexes not yet visited. For example
                                    // three APKs of one app at 5MB each cut junkTotal by 15MB and
                                    // raise cleanBytes by 15MB. A TYPE_A AppInfo then carries the
                                    // package name.
                                    String packageName = ApkUtils.getPackageName(((JunkInfo) node.getData()).packageName);
                                    if (packageName != "") {
                                        List<TreeNode> children = junkGroups.get(index).getChildren();
                                        // drop every APK of the same package
                                        for (int i = children.size() - 1; i >= 0; i--) {
                                            TreeNode other = children.get(i);
                                            if (ApkUtils.getPackageName(((JunkInfo) other.getData()).packageName).equals(packageName)) {
                                                junkTotal = junkTotal - ((JunkInfo) other.getData()).size;
                                                cleanBytes = cleanBytes + ((JunkInfo) other.getData()).size;
                                                junkGroups.get(index).removeChild(other);
                                            }
                                        }
                                        junkAdapter.notifyDataSetChanged();
                                        updateSummary();
                                        updateTotalSize(junkTotal);
                                        EventBus.getDefault().post(new AppInfo(packageName, AppInfo.TYPE_A));
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.category != JunkCategory.SimpleFileJunk
                            && junkInfo.category != JunkCategory.Folder) {
                        if (junkInfo.category == JunkCategory.MemoryJunk) {
                            // A hidden memory entry is the clipboard entry made in CountHolder2
                            // case 1; its action clears the clipboard instead of posting an event.
                            if (junkInfo.hidden) {
                                DescriptionDialog dialog = new DescriptionDialog(JunkClearActivity.this, groupIndex, treeNode);
                                dialog.setListener(new BeanIndexListener() {
                                    @Override
                                    public void onBeanAt(int index, AppItem appItem) {
                                    }

                                    @Override
                                    public void onItemAt(int index, TreeNode node) {
                                        clearClipboard();
                                        junkGroups.get(index).removeChild(node);
                                        junkAdapter.notifyDataSetChanged();
                                        updateSummary();
                                        long size = ((JunkInfo) node.getData()).size;
                                        junkTotal = junkTotal - size;
                                        cleanBytes = size + cleanBytes;
                                        updateTotalSize(junkTotal);
                                    }
                                });
                                if (!isFinishing()) {
                                    dialog.show();
                                }
                            } else {
                                // Non-hidden memory entries open the bottom sheet, which works on
                                // section 4 through its own listeners.
                                showJunkDetail(treeNode, groupIndex, childIndex);
                            }
                        } else if (junkInfo.category == JunkCategory.ResidualJunk) {
                            // The secondary action casts the node to PathNode, which is the node
                            // type handler case 8 builds.
                            MediaActionDialog dialog = new MediaActionDialog(JunkClearActivity.this, treeNode, groupIndex);
                            dialog.setListener(new MediaActionListener() {
                                @Override
                                public void onConfirm(TreeNode node, int index) {
                                    ModelState event = new ModelState();
                                    event.setTarget(node);
                                    EventBus.getDefault().post(event);
                                    junkGroups.get(index).removeChild(node);
                                    junkAdapter.notifyDataSetChanged();
                                    updateSummary();
                                    junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                    cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                    updateTotalSize(junkTotal);
                                }

                                @Override
                                public void onSecondary(TreeNode node, int index) {
                                    JunkInfo info = (JunkInfo) node.getData();
                                    List<String> paths = ((PathNode) node).getPaths();
                                    if (paths.size() > 0) {
                                        for (int i = 0; i < paths.size(); i++) {
                                            EventBus.getDefault().post(new AppInfo(paths.get(i),
                                                    info.key, info.label, AppInfo.TYPE_C));
                                        }
                                    } else {
                                        EventBus.getDefault().post(new AppInfo(info.packageName,
                                                info.key, info.label, AppInfo.TYPE_C));
                                    }
                                    junkGroups.get(index).removeChild(node);
                                    junkAdapter.notifyDataSetChanged();
                                    updateSummary();
                                    junkTotal = junkTotal - info.size;
                                    cleanBytes = cleanBytes + info.size;
                                    updateTotalSize(junkTotal);
                                }
                            });
                            if (!isFinishing()) {
                                try {
                                    dialog.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.BrowserHistroy) {
                        PathListDialog dialog = new PathListDialog(JunkClearActivity.this, groupIndex, treeNode);
                        dialog.setListener(new IndexedItemListener() {
                            @Override
                            public void onIndexedItem(int index, TreeNode node) {
                                // Browser history has no file size, so the amount is the total
                                // character count of its paths divided by 1000, and 0 below 1000.
                                // For example paths of 1500 and 1200 characters give 2700 / 1000 =
                                // 2. refreshAdapter runs first and calls showNextItem.
                                long cleaned = 0L;
                                refreshAdapter();
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                long length = 0L;
                                for (String entry : ((JunkInfo) node.getData()).paths) {
                                    length = entry != null ? entry.length() + length : length;
                                }
                                long kiloBytes = length / 1000L;
                                if (kiloBytes >= 1L) {
                                    cleaned = kiloBytes;
                                }
                                junkTotal = junkTotal - cleaned;
                                cleanBytes = cleanBytes + cleaned;
                                updateTotalSize(junkTotal);
                            }
                        });
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } else if (junkInfo.cacheType == CacheType.EmptyFolder) {
                        FileListDialog2 dialog = new FileListDialog2(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(new ItemCountListener() {
                            @Override
                            public void onItemCounted(TreeNode node, int index, int child) {
                                ModelState event = new ModelState();
                                event.setTarget(node);
                                EventBus.getDefault().post(event);
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                updateTotalSize(junkTotal);
                            }
                        });
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.ThumbnailFolder) {
                        FileSizeDialog dialog = new FileSizeDialog(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(new FileSizeListener() {
                            @Override
                            public void onSizeAction(TreeNode node, int index, int child) {
                                ModelState event = new ModelState();
                                event.setTarget(node);
                                EventBus.getDefault().post(event);
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                updateTotalSize(junkTotal);
                            }
                        });
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.CustomFolder) {
                        // packageNames is replaced with those exclude paths that still exist as
                        // regular files, and FileDetailDialog receives the node holding that set.
                        HashSet<String> existing = new HashSet<>();
                        for (String path : junkInfo.excludePaths) {
                            File file = new File(path);
                            if (file.exists() && file.isFile()) {
                                existing.add(path);
                            }
                        }
                        junkInfo.packageNames = existing;
                        FileDetailDialog dialog = new FileDetailDialog(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(folderDeleteListener);
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.SystemCache) {
                        // System cache is filtered against ignoreNames, not excludePaths.
                        HashSet<String> existing = new HashSet<>();
                        for (String path : junkInfo.ignoreNames) {
                            if (new File(path).exists()) {
                                existing.add(path);
                            }
                        }
                        junkInfo.packageNames = existing;
                        FileDetailDialog2 dialog = new FileDetailDialog2(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(new DetailActionListener() {
                            @Override
                            public void onAction(TreeNode node, int index, int child) {
                                ModelState event = new ModelState();
                                event.setTarget(node);
                                EventBus.getDefault().post(event);
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                updateTotalSize(junkTotal);
                            }
                        });
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.UserJunk) {
                        // Same as CustomFolder, but directories also pass because only exists() is
                        // checked.
                        HashSet<String> existing = new HashSet<>();
                        for (String path : junkInfo.excludePaths) {
                            if (new File(path).exists()) {
                                existing.add(path);
                            }
                        }
                        junkInfo.packageNames = existing;
                        FileDetailDialog dialog = new FileDetailDialog(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(folderDeleteListener);
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.LogFolder) {
                        LogFolderDialog dialog = new LogFolderDialog(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(new LogFolderListener() {
                            @Override
                            public void onClean(TreeNode node, int index, int child) {
                                ModelState event = new ModelState();
                                event.setTarget(node);
                                EventBus.getDefault().post(event);
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                updateTotalSize(junkTotal);
                            }
                        });
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (junkInfo.cacheType == CacheType.TempFolder) {
                        FileListDialog dialog = new FileListDialog(JunkClearActivity.this, treeNode, groupIndex, childIndex);
                        dialog.setListener(new FileListListener() {
                            @Override
                            public void onListAction(TreeNode node, int index, int child) {
                                ModelState event = new ModelState();
                                event.setTarget(node);
                                EventBus.getDefault().post(event);
                                junkGroups.get(index).removeChild(node);
                                junkAdapter.notifyDataSetChanged();
                                updateSummary();
                                junkTotal = junkTotal - ((JunkInfo) node.getData()).size;
                                cleanBytes = cleanBytes + ((JunkInfo) node.getData()).size;
                                updateTotalSize(junkTotal);
                            }
                        });
                        if (!isFinishing()) {
                            try {
                                dialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Runs after every branch, including the FileGroup filter toggle, which has no
                    // listener of its own.
                    junkAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> view, View itemView, int groupIndex, long id) {
            try {
                JunkList junkList = (JunkList) junkAdapter.getChild(groupIndex, -1, -1);
                if (junkList != null) {
                    if (junkList.isTracking()) {
                        junkList.disableTracking();
                    } else {
                        junkList.enableTracking();
                    }
                    junkAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Called when a single child is checked. It deletes the child's stored label so the next scan
     * keeps it checked. Sections 0, 2 and 3 map to stored types 0, 1 and 2; sections 1 and 4 store
     * nothing.
     */
    private void saveItemSetting(int groupIndex, int childIndex) {
        if (groupIndex == 0) {
            NamedCount namedCount = new NamedCount();
            namedCount.setName(((JunkInfo) junkGroups.get(groupIndex).children.get(childIndex).getData()).label);
            namedCount.setCount(0);
            quietNotifier.deleteItem(namedCount);
        } else if (groupIndex == 2) {
            NamedCount namedCount = new NamedCount();
            namedCount.setName(((JunkInfo) junkGroups.get(groupIndex).children.get(childIndex).getData()).label);
            namedCount.setCount(1);
            quietNotifier.deleteItem(namedCount);
        } else if (groupIndex == 3) {
            NamedCount namedCount = new NamedCount();
            namedCount.setName(((JunkInfo) junkGroups.get(groupIndex).children.get(childIndex).getData()).label);
            namedCount.setCount(2);
            quietNotifier.deleteItem(namedCount);
        }
    }

    /**
     * Derives the section's check box level from its children: 0 when none are selected, 2 when
     * all are, 1 otherwise. For example 3 of 5 selected gives 1. An empty section matches count 0
     * first and gets 0.
     */
    private void refreshGroupState(int groupIndex, JunkList junkList) {
        List<TreeNode> listTemp = junkGroups.get(groupIndex).children;
        int count = 0;

        for (int i = 0; i < listTemp.size(); i++) {
            if (listTemp.get(i).selected) {
                count++;
            }
        }

        if (count == 0) {
            junkList.setLevel(0);
        } else if (count == listTemp.size()) {
            junkList.setLevel(2);
        } else {
            junkList.setLevel(1);
        }
    }

    /**
     * Stores the section-wide check state under a per-section preference key; section 4 has no key
     * and is skipped.
     */
    private void saveGroupSetting(int groupIndex, boolean isChecked) {
        SharedPreferences.Editor editor = ApplicationEx.getPrefs(this).edit();
        switch (groupIndex) {
            case 0:
                editor.putBoolean("cache_index", isChecked);
                editor.apply();
                break;

            case 1:
                editor.putBoolean("apk_index", isChecked);
                editor.apply();
                break;

            case 2:
                editor.putBoolean("residual_index", isChecked);
                editor.apply();
                break;

            case 3:
                editor.putBoolean("memory_index", isChecked);
                editor.apply();
                break;

            default:
                break;
        }
    }

    /**
     * Takes the node out of the adapter and posts ModelState with index 1 and the node;
     * showNextItem uses it for queue entries that are neither memory nor browser history.
     */
    private void removeJunkItem(TreeNode treeNode) {
        junkAdapter.removeItem(treeNode);
        ModelState event = new ModelState();
        event.setIndex(1);
        event.setTarget(treeNode);
        EventBus.getDefault().post(event);
    }

    /**
     * Looks the section up through the adapter and recomputes its level; indexes outside 0 to 4
     * are ignored.
     */
    private void refreshGroupCheckState(int groupIndex) {
        JunkList junkList = (JunkList) junkAdapter.getChild(groupIndex, -1, -1);

        if (groupIndex == 0) {
            refreshGroupState(groupIndex, junkList);
        } else if (groupIndex == 1) {
            refreshGroupState(groupIndex, junkList);
        } else if (groupIndex == 2) {
            refreshGroupState(groupIndex, junkList);
        } else if (groupIndex == 3) {
            refreshGroupState(groupIndex, junkList);
        } else if (groupIndex == 4) {
            refreshGroupState(groupIndex, junkList);
        }
    }

    /**
     * Counterpart of saveItemSetting for an unchecked child: inserts its label with the section's
     * stored type (0, 1 or 2) so the next scan starts it unchecked.
     */
    private void removeChildSetting(int groupIndex, int childIndex) {
        if (groupIndex == 0) {
            NamedCount namedCount = new NamedCount();
            namedCount.setName(((JunkInfo) junkGroups.get(groupIndex).children.get(childIndex).getData()).label);
            namedCount.setCount(0);
            quietNotifier.insertItem(namedCount);
        } else if (groupIndex == 2) {
            NamedCount namedCount = new NamedCount();
            namedCount.setName(((JunkInfo) ((TreeNode) junkGroups.get(groupIndex).getChildren().get(childIndex)).getData()).label);
            namedCount.setCount(1);
            quietNotifier.insertItem(namedCount);
        } else if (groupIndex == 3) {
            NamedCount namedCount = new NamedCount();
            namedCount.setName(((JunkInfo) ((TreeNode) junkGroups.get(groupIndex).getChildren().get(childIndex)).getData()).label);
            namedCount.setCount(2);
            quietNotifier.insertItem(namedCount);
        }
    }

    /**
     * Queues handler case 1 with the new total rather than updating now, so the size text and
     * color level change after the current message is handled.
     */
    protected void sendProgressMessage(long bytes) {
        Message msg = Message.obtain(null, 1);
        msg.obj = bytes;
        activityHandler.sendMessage(msg);
    }

    /**
     * Shows the total both in the status line after R.string.ba and in the large size text.
     */
    private void updateTotalSize(long bytes) {
        setStatusText(getString(R.string.ba) + " " + FileSizeFormatter.formatSizeWithUnit(bytes));
        updateJunkSize(bytes, true);
    }

    /**
     * True when path lies under <storage>/Android/data/ of a storage path and its first segment
     * there is a package in appContext.getAppLabels. For example with the storage path
     * /storage/emulated/0, the path /storage/emulated/0/Android/data/com.example.app/cache checks
     * com.example.app. An exception ends the check and returns what was found so far.
     */
    private boolean isAppDataPath(String path) {
        boolean matched = false;
        try {
            Iterator<String> iterator = appHelper.getStoragePaths().iterator();
            while (iterator.hasNext()) {
                String prefix = iterator.next() + "/Android/data/";
                // The length check rules out the bare prefix, which would leave an empty package
                // name.
                if (path.startsWith(prefix) && path.length() > prefix.length()) {
                    String packageName = path.substring(prefix.length());
                    if (packageName.indexOf("/") != -1) {
                        if (appContext.getAppLabels().containsKey(packageName.substring(0, packageName.indexOf("/")))) {
                            matched = true;
                        }
                    } else if (appContext.getAppLabels().containsKey(packageName)) {
                        matched = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return matched;
    }

    /**
     * Runs on the thread started by showJunkDetail. It searches appHelper.getApps(0), and
     * getApps(1) only if nothing matched, for items whose message equals the app key. Each match
     * sets groupedPaths to its attributes and sends case 20; with no match a single case 20
     * carrying null is sent.
     */
    private void sendItemStatus(AppItem appItem) {
        boolean found = false;
        List<AppItem> listA = appHelper.getApps(0);
        List<AppItem> listB = appHelper.getApps(1);

        if (listA != null && listA.size() > 0) {
            for (AppItem item : listA) {
                if (item.message.equals(appItem.message)) {
                    // groupedPaths is written from this worker thread and read later by the
                    // startCleaning thread after the user taps the action button.
                    groupedPaths = item.attributes;
                    Message msg = Message.obtain();
                    msg.what = 20;
                    msg.obj = item;
                    activityHandler.sendMessage(msg);
                    found = true;
                }
            }
        }

        if (!found) {
            if (listB != null && listB.size() > 0) {
                for (AppItem item : listB) {
                    if (item.message.equals(appItem.message)) {
                        groupedPaths = item.attributes;
                        Message msg = Message.obtain();
                        msg.what = 20;
                        msg.obj = item;
                        activityHandler.sendMessage(msg);
                        found = true;
                    }
                }
            }

            if (!found) {
                Message msg = Message.obtain();
                msg.what = 20;
                msg.obj = null;
                activityHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Clears stored unchecked names through deleteByType: section 0 clears type 0, section 2
     * type 1, and section 3 passes 3, which deleteByType maps to the stored type 2.
     */
    private void saveGroupSelection(int groupIndex) {
        if (groupIndex == 0) {
            quietNotifier.deleteByType(0);
        } else if (groupIndex == 2) {
            quietNotifier.deleteByType(1);
        } else if (groupIndex == 3) {
            quietNotifier.deleteByType(3);
        }
    }

    /**
     * Fills the detail sheet from the lookup. Null shows R.string.mi and leaves hasItem false.
     * Otherwise hasItem becomes true, notImportant follows the item's important flag, and a new
     * AppStatusDialog is built for the item for showProgressDialog to use.
     */
    private void updateAppStatusText(AppItem appItem) {
        hasItem = true;
        if (appItem == null) {
            detailStatusText.setText(R.string.mi);
            detailStatusText.setTextColor(getResources().getColor(R.color.bo));
            hasItem = false;
        } else {
            if (appItem.important) {
                notImportant = false;
                detailStatusText.setText(R.string.ol);
                detailStatusText.setTextColor(getResources().getColor(R.color.bs));
            } else {
                notImportant = true;
                detailStatusText.setText(R.string.oq);
                detailStatusText.setTextColor(getResources().getColor(R.color.bs));
            }
            detailHintText.setText(R.string.on);
            detailSubtitle.setText(getResources().getString(R.string.d5));
            try {
                progressDialog = new AppStatusDialog(this, appItem);
                if (notImportant) {
                    resultActionButton.setText(getResources().getString(R.string.i5));
                } else {
                    resultActionButton.setText(getResources().getString(R.string.ht));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called when a whole section is unchecked: stores every child's label with the section's
     * type, 0, 1 or 2 for sections 0, 2 and 3. Sections 1 and 4 store nothing.
     */
    private void persistGroupItems(int groupIndex) {
        if (groupIndex == 0) {
            List<TreeNode> listTemp = junkGroups.get(groupIndex).children;
            for (int i = 0; i < listTemp.size(); i++) {
                NamedCount namedCount = new NamedCount();
                namedCount.setName(((JunkInfo) listTemp.get(i).getData()).label);
                namedCount.setCount(0);
                quietNotifier.insertItem(namedCount);
            }
        } else if (groupIndex == 2) {
            List listTemp = junkGroups.get(groupIndex).getChildren();
            for (int i = 0; i < listTemp.size(); i++) {
                NamedCount namedCount = new NamedCount();
                namedCount.setName(((JunkInfo) ((TreeNode) listTemp.get(i)).getData()).label);
                namedCount.setCount(1);
                quietNotifier.insertItem(namedCount);
            }
        } else if (groupIndex == 3) {
            List listTemp = junkGroups.get(groupIndex).getChildren();
            for (int i = 0; i < listTemp.size(); i++) {
                NamedCount namedCount = new NamedCount();
                namedCount.setName(((JunkInfo) ((TreeNode) listTemp.get(i)).getData()).label);
                namedCount.setCount(2);
                quietNotifier.insertItem(namedCount);
            }
        }
    }

    /**
     * Opens AppGoogleSearchActivity with the package in the pkgName extra.
     */
    private void openGoogleSearch(String packageName) {
        Intent intent = new Intent(this, AppGoogleSearchActivity.class);
        intent.putExtra("pkgName", packageName);
        startActivity(intent);
    }

    /**
     * With root the upgrade layout shows and the button text and hint follow notImportant; without
     * root the upgrade button shows instead and only the hint changes. detailSubtitle is hidden in
     * both cases.
     */
    private void updateButtonVisibility() {
        if (rootEnabled) {
            upgradeLayout.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.GONE);
            detailSubtitle.setVisibility(View.GONE);
            if (notImportant) {
                resultActionButton.setText(getResources().getString(R.string.i5));
                detailHintText.setText(R.string.oo);
            } else {
                resultActionButton.setText(getResources().getString(R.string.ht));
                detailHintText.setText(R.string.on);
            }
        } else {
            upgradeLayout.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.VISIBLE);
            detailSubtitle.setVisibility(View.GONE);
            if (notImportant) {
                detailHintText.setText(R.string.om);
            } else {
                detailHintText.setText(R.string.on);
            }
        }
    }

    /**
     * progressDialog is the AppStatusDialog most recently built in showJunkDetail or
     * updateAppStatusText.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops the processes of the looked-up app in two threads. The first is a watchdog: after 10
     * seconds it dismisses the progress dialog unless case 21 or 22 already did. The second calls
     * killProcesses for each key of groupedPaths with its path list, passing !notImportant; the
     * first false return sends case 21 and ends the loop.
     */
    private void startCleaning() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressFinished = false;
                    Thread.sleep(10000L);
                    if (!progressFinished && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String key : groupedPaths.keySet()) {
                    if (!appHelper.killProcesses(pathCallback, (List) groupedPaths.get(key), key, !notImportant)) {
                        activityHandler.sendEmptyMessage(21);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Called by killProcesses with a path; the path is not used, and case 22 only closes the
     * progress dialog.
     */
    private StringCallback pathCallback = new StringCallback() {

        @Override
        public void onResult(String path) {
            Message msg = Message.obtain();
            msg.what = 22;
            activityHandler.sendMessage(msg);
        }
    };

    /**
     * Listener of the leave-confirmation dialog. Positive stays and lets a deferred clean step run
     * through case 15; negative resets the completion flags and leaves through onReturn.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onPositive() {
            dialogShowing = false;
            activityHandler.sendEmptyMessage(15);
        }

        @Override
        public void onNegative() {
            idReceived = false;
            scanFinished = false;
            stepOneDone = false;
            stepFiveDone = false;
            stepThreeDone = false;
            stepFourDone = false;
            onReturn(null);
            dialogShowing = false;
        }
    };

    /**
     * Key to path list of the app chosen in the detail sheet; set by sendItemStatus from the
     * matched item's attributes and walked by startCleaning.
     */
    private Map<String, List<String>> groupedPaths;

    /**
     * Clears isCleaning so back works again, then removes the full-screen overlay; a failed
     * removal, such as for a view that was never added, is ignored.
     */
    private void removeOverlay() {
        isCleaning = false;
        if (overlayView != null && windowManager != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same as showNextItem; the browser history dialog calls it so that removing that entry also
     * advances the queue.
     */
    private void refreshAdapter() {
        showNextItem();
    }

    /**
     * One step of the clean queue in memoryAdapter. The first entry is dropped; if more remain,
     * 100ms later the new first entry is handled by type while processing is still true: memory
     * junk cleans all memory entries at once, browser history shows its label through case 13 and
     * steps again, anything else goes through removeJunkItem. An empty or missing queue goes to
     * startStorageAccessFlow.
     */
    private void showNextItem() {
        if (memoryAdapter != null && memoryAdapter.getCount() > 0) {
            memoryAdapter.removeAt(0);
            memoryAdapter.notifyDataSetChanged();

            if (memoryAdapter.getCount() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (processing) {
                            TreeNode temp = memoryAdapter.getJunkItem(0);
                            if (temp == null) {
                                startStorageAccessFlow();
                            } else if (((JunkInfo) temp.getData()).category == JunkCategory.MemoryJunk) {
                                cleanMemoryItems();
                            } else if (((JunkInfo) temp.getData()).cacheType == CacheType.BrowserHistroy) {
                                String key = ((JunkInfo) temp.getData()).label;
                                Message msg = Message.obtain(null, 13);
                                msg.obj = key;
                                activityHandler.sendMessage(msg);
                                refreshAdapter();
                                junkAdapter.removeItem(temp);
                            } else {
                                removeJunkItem(temp);
                            }
                        }
                    }
                }, 100L);
                return;
            }
        }
        startStorageAccessFlow();
    }

    /**
     * Reads the clipboard text with the API of the running version and returns it trimmed; an
     * empty clipboard or any failure gives an empty string.
     */
    @SuppressLint("NewApi")
    private String readClipboardText() {
        String clipboardText = "";

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasText()) {
                    clipboardText = String.valueOf(clipboard.getText());
                    if (clipboardText == null) {
                        clipboardText = "";
                    }
                }
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasText()) {
                    clipboardText = String.valueOf(clipboard.getText());
                    if (clipboardText == null) {
                        clipboardText = "";
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return clipboardText.trim();
    }

    /**
     * Last step of a clean; processing is cleared at the start so it runs once. The settings
     * detour is taken only when the accessibility service is on, the SDK is above 22, more than
     * one app came with the category value 2 source and the language is neither in nor ar.
     * Otherwise the result screen opens one second later.
     */
    private void startStorageAccessFlow() {
        if (processing) {
            processing = false;
            boolean enabled = PowerAccessibilityService.isEnabled(getApplicationContext());

            List<NamedCount> listTemp = quietNotifier.queryAll();

            for (int i = 0; i < listTemp.size()
                    && !listTemp.get(i).getName().equals(getResources().getString(R.string.sx)); i++) {
            }

            String language = Locale.getDefault().getLanguage();
            boolean showAutoStart = !language.equals("in") && !language.equals("ar");

            if (enabled && Build.VERSION.SDK_INT > 22 && accessibilityPackages != null
                    && accessibilityPackages.size() > 1 && showAutoStart) {
                // While isCleaning is true onBackPressed does nothing, so back cannot leave during
                // the detour.
                isCleaning = true;

                ApplicationEx.getInstance().setLastCleanTime(System.currentTimeMillis());

                // The overlay shows the same size text and unit label that updateJunkSize puts on
                // the main screen.
                overlayTimeText.setText(FileSizeFormatter.formatSizeShort(junkTotal));

                switch (FileSizeFormatter.getSizeUnitIndex(junkTotal)) {
                    case 2:
                        overlayStatusText.setText(R.string.z6);
                        break;
                    case 3:
                        overlayStatusText.setText(R.string.yc);
                        break;
                    default:
                        overlayStatusText.setText(R.string.yr);
                        break;
                }

                // Start of the overlay period; settingsReceiver keeps the overlay up at least 3
                // seconds from this time.
                lastOverlayTime = System.currentTimeMillis();
                overlayTitleText.setText(getResources().getString(R.string.k4));

                overlayProgressBar.setMaxProgress(100);
                overlayProgressBar.setProgress(100);
                overlayProgressBar.setProgressColor(progressColors);
                overlayIcon.setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(-1));

                long currentTime = System.currentTimeMillis();
                if (appContext == null) {
                    appContext = (ApplicationEx) getApplication();
                }
                ApplicationEx.getPrefs(this).edit().putLong("click_system_cache_time", currentTime).apply();

                try {
                    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    // The overlay fills the screen (-1 width and height). If adding it fails, the
                    // flow goes on without it.
                    windowManager.addView(overlayView, new WindowManager.LayoutParams(-1, -1, 2002, 263176, -3));
                } catch (Exception ignored) {
                }

                String startMsg = getResources().getString(R.string.f1) + ":" + getResources().getString(R.string.sx);
                overlayPathText.setText(startMsg);
                setStatusText(startMsg);

                // PowerAccessibilityService is told a clean is running before the storage settings
                // screen opens.
                PowerAccessibilityService.setCleaning(this, true);

                Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
                intent.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
                overridePendingTransition(0, 0);
                startActivity(intent);

                // come back on our own if the accessibility service does not report in time
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isAwaitingReturn = true;
                        // After 6 seconds the activity is restarted only if settingsReceiver has
                        // not already cleared the flag.
                        SystemClock.sleep(6000L);
                        if (isAwaitingReturn) {
                            restartActivity();
                        }
                    }
                }).start();
            } else {
                // Without the detour, the result screen opens after one second.
                openCleanResultDelayed();
            }
        }
    }

    /**
     * Counts one more clean and, when rating is allowed and the language is not in, one more
     * RatePrefs launch time.
     */
    private void updateUsageStats() {
        ApplicationEx.getInstance().increaseCleanCount();
        Locale locale = getResources().getConfiguration().locale;
        if (RatePrefs.isRatingAllowed(this) && !locale.getLanguage().equals("in")) {
            RatePrefs.setLaunchTimes(this, RatePrefs.getLaunchTimes(this) + 1);
        }
    }

    /**
     * Does nothing while scanning (buttonState 1). After the scan it shows R.string.f9 with the
     * checked size from junkAdapter.getSelectedSize, colors the detail clean button by the theme
     * preference (0 to 3, any other value the last color) and logs a view_item analytics event
     * with that size.
     */
    private void updateSummary() {
        if (1 != buttonState) {
            long bytes = junkAdapter.getSelectedSize();
            totalSizeButton.setText(getResources().getString(R.string.f9) + " " + FileSizeFormatter.formatSizeWithUnit(bytes));

            int color = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));
            if (color == 0) {
                detailCleanButton.setBackgroundResource(R.color.cl);
            } else if (color == 1) {
                detailCleanButton.setBackgroundResource(R.color.cm);
            } else if (color == 2) {
                detailCleanButton.setBackgroundResource(R.color.cn);
            } else if (color == 3) {
                detailCleanButton.setBackgroundResource(R.color.co);
            } else {
                detailCleanButton.setBackgroundResource(R.color.cp);
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_id", "v0001");
            bundle.putString("item_name", "JunkScanResult");
            bundle.putDouble("value", bytes);
            Analytics.getInstance().logEvent("view_item", bundle);
        }
    }

    /**
     * Runs from onResume after the user stopped an app from the detail sheet. It removes from
     * section 4 the first child whose key has neither a running process nor a running service and
     * subtracts its size from junkTotal. At most one child is removed per call, and the pending
     * flag is cleared even when the check throws.
     */
    private synchronized void processPendingMemoryItems() {
        List<TreeNode> listTemp;
        if (junkGroups != null && junkGroups.size() > 0) {
            listTemp = junkGroups.get(4).getChildren();
        } else {
            listTemp = null;
        }
        if (memoryCheckPending && listTemp != null) {
            try {
                // the first entry whose app is no longer running gets removed
                TreeNode candidate = null;
                for (TreeNode existing : listTemp) {
                    if (appHelper.isProcessRunning(((JunkInfo) existing.getData()).key)
                            || appHelper.isServiceRunning(((JunkInfo) existing.getData()).key)) {
                        continue;
                    }

                    candidate = existing;
                    break;
                }

                if (candidate != null) {
                    junkGroups.get(4).removeChild(candidate);
                    junkAdapter.notifyDataSetChanged();
                    updateSummary();
                    junkTotal -= ((JunkInfo) candidate.getData()).size;
                    updateTotalSize(junkTotal);
                }
            } catch (Exception ignored) {
            }
            memoryCheckPending = false;
        }
    }

    /**
     * Opens the result screen with the cleaned bytes and the entry extras, counts the clean, stops
     * event delivery, clears the completion flags and finishes; startClean calls it directly.
     */
    private void openCleanResult() {
        Intent intent = new Intent(this, CleanResultActivity.class);
        intent.putExtra("result_mode", ToolType.JunkClean.toString());
        intent.putExtra("results", cleanBytes);
        intent.putExtra("fromDeviceInfo", fromDeviceInfo);
        intent.putExtra("fromWarning", fromWarning);
        intent.putExtra("tomain", toMain);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        updateUsageStats();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        idReceived = false;
        scanFinished = false;
        stepOneDone = false;
        stepFiveDone = false;
        stepThreeDone = false;
        stepFourDone = false;
        // The overlay only exists after the settings detour, so it is removed only then.
        if (isReturningFromSettings) {
            removeOverlay();
        }
        finish();
    }

    /**
     * Same as openCleanResult but one second later on the main thread; used after the settings
     * detour and when the detour is not taken.
     */
    private void openCleanResultDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(JunkClearActivity.this, CleanResultActivity.class);
                intent.putExtra("result_mode", ToolType.JunkClean.toString());
                intent.putExtra("results", cleanBytes);
                intent.putExtra("fromDeviceInfo", fromDeviceInfo);
                intent.putExtra("fromWarning", fromWarning);
                intent.putExtra("tomain", toMain);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                updateUsageStats();

                if (EventBus.getDefault().isRegistered(JunkClearActivity.this)) {
                    EventBus.getDefault().unregister(JunkClearActivity.this);
                }

                idReceived = false;
                scanFinished = false;
                stepOneDone = false;
                stepFiveDone = false;
                stepThreeDone = false;
                stepFourDone = false;
                if (isReturningFromSettings) {
                    removeOverlay();
                }
                finish();
            }
        }, 1000L);
    }

    /**
     * Removes every queued entry from junkAdapter at once: hidden ones clear the clipboard, the
     * others add their key to a single ItemGroup event of type 3. The queue is then emptied and
     * the flow goes on to startStorageAccessFlow.
     */
    private void cleanMemoryItems() {
        List packageNames = new ArrayList<>();

        for (int i = 0; i < memoryAdapter.getCount(); i++) {
            TreeNode treeNode = memoryAdapter.getJunkItem(i);
            if (((JunkInfo) treeNode.getData()).hidden) {
                clearClipboard();
                junkAdapter.removeItem(treeNode);
            } else {
                junkAdapter.removeItem(treeNode);
                packageNames.add(((JunkInfo) memoryAdapter.getJunkItem(i).getData()).key);
            }
        }

        EventBus.getDefault().post(new ItemGroup(packageNames, 3));

        memoryAdapter.clear();
        memoryAdapter.notifyDataSetChanged();

        startStorageAccessFlow();
    }

    /**
     * Starts this activity with CLEAR_TOP and no animation to leave the settings screen;
     * isReturningFromSettings makes onResume open the result.
     */
    private void restartActivity() {
        Intent intent = new Intent(this, JunkClearActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        isReturningFromSettings = true;
        startActivity(intent);
    }

    /**
     * Returns the app's icon from PackageManager, or the system default icon for an empty name or
     * a package that cannot be found.
     */
    protected Drawable loadAppIcon(String pkgName) {
        Drawable drawable = null;
        if (TextUtils.isEmpty(pkgName)) {
            drawable = defaultAppIcon;
        } else {
            try {
                drawable = packageManager.getApplicationIcon(pkgName);
            } catch (Exception ignored) {
            }

            if (drawable == null) {
                drawable = defaultAppIcon;
            }
        }
        return drawable;
    }

    private PackageManager packageManager;

    private Drawable defaultAppIcon;
    private ImageView detailAppIcon;
    private TextView detailName;
    private TextView detailType;
    private TextView detailSize;
    private ImageView detailShareIcon;
    private ImageView detailInfoIcon;
    private ImageView detailDeleteIcon;
    private TextView detailViewButton;
    private TextView detailActionText;

    /**
     * Plays one 2 second color step and, when it ends, calls itself for the next. The steps run 0
     * to 60, 60 to 90 and 90 to 120, and a step plays when animStep is 0 or not above sizeLevel.
     * For level 1, steps 0 and 1 play, then animStep 2 is above 1 and the chain stops with
     * animationRunning false.
     */
    public void animateProgress() {
        int startVal = 90;
        int stopVal = 60;
        if (animStep != 0 && animStep > sizeLevel) {
            animationRunning = false;
        } else {
            animationRunning = true;
            switch (animStep) {
            case 0:
                startVal = 0;
                break;
            case 1:
                startVal = 60;
                stopVal = 90;
                break;
            case 2:
                stopVal = 120;
                break;
            default:
                stopVal = 0;
                startVal = 0;
                break;
            }
            animStep++;
            ValueAnimator animator = ValueAnimator.ofInt(startVal, stopVal);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // The animated value indexes AppLists.colorTable directly, so the table needs
                    // at least 121 entries for the 90 to 120 step.
                    int[] colors = AppLists.colorTable[value];
                    Message msg = Message.obtain();
                    msg.obj = colors;
                    msg.what = 10;
                    activityHandler.sendMessage(msg);

                    // The background fades along colorTransition by value / 120; for example value
                    // 60 is halfway.
                    rootBackgroundView.setBackgroundColor(colorTransition.interpolate((float) (value * 1.0 / 120.0)));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The chain re-reads sizeLevel each time, so a total that grows during a step
                    // extends the chain.
                    animateProgress();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }

            });
            animator.setDuration(2000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    /**
     * The bar's range is 0 to 500, set in onCreate; the call is skipped once the bar is gone.
     */
    public void setScanProgress(int progress) {
        if (!isFinishing() && progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Builds the overlay view in advance, resets every flag, picks cached or fresh sections, wires
     * the list, the button and both detail dialogs, registers for events and package removal,
     * starts MainService and the scan, and then loads the stored unchecked names. Those names are
     * read after startScan, but scan results only reach them through handler messages handled
     * after onCreate returns.
     */
    @Override
    @SuppressLint({"InflateParams", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationEx) getApplication();
        setContentView(R.layout.ap);
        rootBackgroundView = findViewById(R.id.ei);
        overlayView = (ViewGroup) getLayoutInflater().inflate(R.layout.a7, null);
        overlayIcon = (ImageView) overlayView.findViewById(R.id.d0);
        overlayTimeText = (TextView) overlayView.findViewById(R.id.ej);
        overlayContentView = overlayView.findViewById(R.id.bl);
        overlayStatusText = (TextView) overlayView.findViewById(R.id.ek);
        overlayPathText = (TextView) overlayView.findViewById(R.id.en);
        overlayTitleText = (TextView) overlayView.findViewById(R.id.cn);
        overlayProgressBar = (JunkProgressBar) overlayView.findViewById(R.id.eo);
        secondaryBackgroundView = overlayView.findViewById(R.id.ei);

        // settingsReceiver is registered here and removed in onDestroy.
        PowerAccessibilityService.addReceiver(this, settingsReceiver);

        // Table 2 of TableRegistry holds the stored unchecked names; it is released in onDestroy.
        quietNotifier = (JunkCheckDao) TableRegistry.getInstance().getTable(2);

        fromDeviceInfo = getIntent().getIntExtra("fromDeviceInfo", 0);
        fromWarning = getIntent().getIntExtra("fromWarning", 0);
        if (fromWarning == 1) {
            int customCommand = getIntent().getIntExtra("customCommand", 0);
            Analytics.getInstance().logButtonClick(String.format("Notification-JunkClearActivity-%d", customCommand));
        }
        toMain = getIntent().getIntExtra("tomain", 0);

        fromStatusBar = getIntent().getBooleanExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", false);

        if (fromStatusBar) {
            Analytics.getInstance().logButtonClick("StatusBar-JunkClean");
        }

        findViewById(R.id.jv).setVisibility(View.GONE);
        processing = false;
        userStopped = false;
        memoryCheckPending = false;
        dialogShowing = false;
        junkTotal = 0L;
        scanStopped = false;
        entityReady = false;
        modelBaseReady = false;
        destroyed = false;
        isReturningFromSettings = false;
        scanFinished = false;
        idReceived = false;
        AppLists.enabled = false;
        returned = false;
        stepOneDone = false;
        stepFiveDone = false;
        stepThreeDone = false;
        stepFourDone = false;
        isAwaitingReturn = false;
        isCleaning = false;

        viewFinder = new AQuery(this);
        junkGroups = null;

        // A cached result is reused only when its age is below getScanValidity; AppLists.enabled
        // then tells startScan to replay it instead of scanning.
        long scanAge = System.currentTimeMillis() - appContext.getLastScanTime();

        if (appContext.getScanResult() != null && scanAge < appContext.getScanValidity()) {
            AppLists.enabled = true;
            junkGroups = appContext.getScanResult();
        } else {
            AppLists.enabled = false;
            junkGroups = new ArrayList<>();
            // Fresh sections start selected with a reset size; tag holds each section's title
            // string.
            JunkList group0 = new JunkList();
            SizeTracker tracker0 = new SizeTracker();
            tracker0.tag = R.string.eo;
            tracker0.resetSize();
            group0.setData(tracker0);
            group0.setSelected(true);
            group0.enableTracking();
            junkGroups.add(0, group0);

            JunkList group1 = new JunkList();
            SizeTracker tracker1 = new SizeTracker();
            tracker1.tag = R.string.n6;
            tracker1.resetSize();
            group1.setData(tracker1);
            group1.setSelected(true);
            group1.enableTracking();
            junkGroups.add(1, group1);

            JunkList group2 = new JunkList();
            SizeTracker tracker2 = new SizeTracker();
            tracker2.tag = R.string.px;
            tracker2.resetSize();
            group2.setData(tracker2);
            group2.setSelected(true);
            group2.enableTracking();
            junkGroups.add(2, group2);

            JunkList group3 = new JunkList();
            SizeTracker tracker3 = new SizeTracker();
            tracker3.tag = R.string.bp;
            tracker3.resetSize();
            group3.setData(tracker3);
            group3.setSelected(true);
            group3.enableTracking();
            junkGroups.add(3, group3);

            JunkList group4 = new JunkList();
            SizeTracker tracker4 = new SizeTracker();
            tracker4.tag = R.string.lj;
            tracker4.resetSize();
            group4.setData(tracker4);
            group4.setSelected(true);
            // Section 4 starts with tracking off, unlike the other four.
            group4.disableTracking();
            junkGroups.add(4, group4);
        }

        int pressedColor = getResources().getColor(R.color.ez);
        viewFinder.id(R.id.cn).text(R.string.k4);
        viewFinder.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(pressedColor))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.getInstance().logButtonClick("JunkClean-OnBack");
                        if (processing) {
                            dialogShowing = true;
                            ConfirmDialog2 dialog = new ConfirmDialog2(JunkClearActivity.this);
                            dialog.setCancelable(false);
                            dialog.setListener(actionListener);
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            onReturn(view);
                        }
                    }
                });

        progressBar = (JunkProgressBar) findViewById(R.id.ju);
        // 500 steps: case 5 adds one per path, and the end of the scan sets the bar full.
        progressBar.setMaxProgress(500);
        scanPathText = (TextView) findViewById(R.id.jw);
        junkAdapter = new JunkListAdapter(this, junkGroups);
        // A tap on a section header check box follows the same rule as onChildClick, applied to
        // the whole section (childIndex -1).
        junkAdapter.setHeaderProvider(new OnGroupClickListener() {
            @Override
            public void onGroupClick(View collapseButton, SectionedAdapter adapter, int groupIndex) {
                JunkListAdapter junkAdapter = (JunkListAdapter) adapter;
                JunkList junkList = (JunkList) junkAdapter.getChild(groupIndex, -1, -1);
                if (junkList.level == 0) {
                    saveGroupSetting(groupIndex, true);
                    saveGroupSelection(groupIndex);
                    junkAdapter.setSelected(groupIndex, -1);
                } else if (junkList.level == 1) {
                    saveGroupSetting(groupIndex, true);
                    saveGroupSelection(groupIndex);
                    junkAdapter.setSelected(groupIndex, -1);
                } else {
                    if (showLimitToast) {
                        Toast.makeText(getApplicationContext(), R.string.bu, Toast.LENGTH_SHORT).show();
                        showLimitToast = false;
                    }
                    saveGroupSetting(groupIndex, false);
                    persistGroupItems(groupIndex);
                    junkAdapter.setUnchecked(groupIndex, -1);
                }
                refreshGroupState(groupIndex, junkList);
                JunkClearActivity.this.junkAdapter.notifyDataSetChanged();
                sizeChangedCallback.onBytes(0L);
            }
        });
        junkAdapter.setCheckListener(childClickListener);
        scanGroupList = (JunkScanGroupList) findViewById(R.id.jx);
        pinnedListView = (SubPinnedHeaderListView) findViewById(R.id.jy);
        junkAdapter.setListView(pinnedListView);
        pinnedListView.setAdapter(junkAdapter);
        pinnedListView.setOnItemClickListener(posItemSelect);
        totalSizeButton = (Button) findViewById(R.id.k0);
        // The bottom button stops the scan in state 1 and starts the clean in state 2.
        totalSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (1 == buttonState) {
                    userStopped = true;
                    stopScan();
                } else if (2 == buttonState) {
                    boolean notAskAgain = ApplicationEx.getPrefs(JunkClearActivity.this).getBoolean("junkclean_not_ask_again", false);
                    boolean recycleEnabled = ApplicationEx.getPrefs(JunkClearActivity.this).getBoolean("recycle_bin", false);
                    // CacheCleaner.enabled is reset for every clean and set only when the adapter
                    // total reaches 209715200 bytes; onResume resets it too.
                    CacheCleaner.enabled = false;

                    try {
                        if (junkAdapter != null && junkAdapter.getTotalBytes() >= 209715200L) {
                            CacheCleaner.enabled = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // junkclean_not_ask_again skips the dialog; otherwise JunkCleanDialog asks
                    // only when recycle_bin is on.
                    if (notAskAgain) {
                        startClean();
                    } else if (recycleEnabled) {
                        JunkCleanDialog dialog = new JunkCleanDialog(JunkClearActivity.this);
                        dialog.setCallback(new ConfirmListener2() {
                            @Override
                            public void onConfirmed() {
                                startClean();
                            }
                        });
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        startClean();
                    }
                }
            }
        });

        listView = (ListView) findViewById(R.id.jz);
        listView.setVisibility(View.GONE);
        listView.setEnabled(false);
        // AQuery finds onReturn by name through reflection, so it must stay public and take a
        // View.
        viewFinder.id(R.id.e3).clicked(this, "onReturn");
        viewFinder.id(R.id.e4).clicked(this, "onReturn").text(R.string.k4);
        scanGroupList.setVisibility(View.VISIBLE);
        pinnedListView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // Registration is checked because onResume also registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        appHelper = new IconLoader(this);

        // Bottom sheet for memory entries, reused by every showJunkDetail call.
        bottomLayout = View.inflate(this, R.layout.ff, null);
        detailItemDialog = new Dialog(this, R.style.ex);
        detailItemDialog.setContentView(bottomLayout);
        detailItemDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        detailAppView = bottomLayout.findViewById(R.id.a3h);
        ImageView ivStatus = (ImageView) bottomLayout.findViewById(R.id.a3i);

        try {
            if (Build.VERSION.SDK_INT >= 16) {
                ivStatus.setBackground(DrawableLoader.load(this, R.xml.g));
            } else {
                ivStatus.setBackgroundDrawable(DrawableLoader.load(this, R.xml.g));
            }
        } catch (Exception ignore) {}

        detailStatusText = (TextView) bottomLayout.findViewById(R.id.a3j);

        // Second dialog for the looked-up app, opened from the sheet's app row.
        detailDialogView = View.inflate(this, R.layout.cq, null);
        detailDialog = new Dialog(this, R.style.ex);
        detailDialog.setContentView(detailDialogView);
        detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        detailIcon = (ImageView) detailDialogView.findViewById(R.id.tw);
        detailTitle = (TextView) detailDialogView.findViewById(R.id.tx);
        detailHintText = (TextView) detailDialogView.findViewById(R.id.ty);
        resultActionButton = (ButtonFlat) detailDialogView.findViewById(R.id.u2);
        detailSubtitle = (TextView) detailDialogView.findViewById(R.id.tz);
        upgradeButton = (ButtonFlat) detailDialogView.findViewById(R.id.u3);
        upgradeButton.setRippleSpeed(100.0f);
        upgradeLayout = detailDialogView.findViewById(R.id.u0);

        int color = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));
        if (color == 0) {
            resultActionButton.setBackgroundResource(R.color.cl);
            upgradeButton.setBackgroundResource(R.color.cl);
        } else if (color == 1) {
            resultActionButton.setBackgroundResource(R.color.cm);
            upgradeButton.setBackgroundResource(R.color.cm);
        } else if (color == 2) {
            resultActionButton.setBackgroundResource(R.color.cn);
            upgradeButton.setBackgroundResource(R.color.cn);
        } else if (color == 3) {
            resultActionButton.setBackgroundResource(R.color.co);
            upgradeButton.setBackgroundResource(R.color.co);
        } else {
            resultActionButton.setBackgroundResource(R.color.cp);
            upgradeButton.setBackgroundResource(R.color.cp);
        }

        if (notImportant) {
            resultActionButton.setText(getResources().getString(R.string.i5));
            detailHintText.setText(R.string.oo);
        } else {
            resultActionButton.setText(getResources().getString(R.string.ht));
            detailHintText.setText(R.string.on);
        }

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });

        detailCleanButton = (ButtonFlat) bottomLayout.findViewById(R.id.a3l);
        detailCancelButton = (ButtonFlat) bottomLayout.findViewById(R.id.a3k);
        detailAppIcon = (ImageView) bottomLayout.findViewById(R.id.a37);
        detailName = (TextView) bottomLayout.findViewById(R.id.a39);
        detailType = (TextView) bottomLayout.findViewById(R.id.a3_);
        detailSize = (TextView) bottomLayout.findViewById(R.id.a3b);

        detailShareIcon = (ImageView) bottomLayout.findViewById(R.id.a38);
        detailInfoIcon = (ImageView) bottomLayout.findViewById(R.id.a3c);

        try {
            if (Build.VERSION.SDK_INT >= 16) {
                detailInfoIcon.setBackground(DrawableLoader.load(this, R.xml.h));
            } else {
                detailInfoIcon.setBackgroundDrawable(DrawableLoader.load(this, R.xml.h));
            }
        } catch (Exception ignore) {}

        detailDeleteIcon = (ImageView) bottomLayout.findViewById(R.id.a3f);

        try {
            if (Build.VERSION.SDK_INT >= 16) {
                detailDeleteIcon.setBackground(DrawableLoader.load(this, R.xml.i));
            } else {
                detailDeleteIcon.setBackgroundDrawable(DrawableLoader.load(this, R.xml.i));
            }
        } catch (Exception ignore) {}

        detailViewButton = (TextView) bottomLayout.findViewById(R.id.a3d);
        detailActionText = (TextView) bottomLayout.findViewById(R.id.a3g);
        detailDialogLayout = bottomLayout.findViewById(R.id.a3e);

        defaultAppIcon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);

        detailShareIcon.setImageDrawable(DrawableLoader.load(this, R.xml.l));

        packageManager = getPackageManager();

        // Removal broadcasts carry a package: URI; removeUninstalledPackage drops the matching
        // section 0 entry.
        packageRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    removeUninstalledPackage(intent.getDataString());
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, filter);

        // Started before startScan; the scan thread keeps starting it until both ready events
        // arrive.
        startService(new Intent(this, MainService.class));

        if (rootBackgroundView != null) {
            // Assumes the root background is a ColorDrawable. The fade runs from that color to
            // -2470586, the color the end of the scan sets.
            int colorFrom = ((ColorDrawable) rootBackgroundView.getBackground()).getColor();
            colorTransition = new ColorInterpolator(colorFrom, -2470586);
        }

        startScan();

        try {
            ApplicationEx.getPrefs(this).edit().putString("last_junkclean_date", String.valueOf(System.currentTimeMillis())).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored type 0 names feed section 0, type 1 section 2 and type 2 section 3.
        cachePackages = new ArrayList<>();
        memoryPackages = new ArrayList<>();
        residualPackages = new ArrayList<>();
        // Iterates over a copy of the query result.
        for (NamedCount namedCount : new ArrayList<>(quietNotifier.queryAll())) {
            if (namedCount.getCount() == 0) {
                cachePackages.add(namedCount.getName());
            } else if (namedCount.getCount() == 1) {
                memoryPackages.add(namedCount.getName());
            } else if (namedCount.getCount() == 2) {
                residualPackages.add(namedCount.getName());
            }
        }

        if (ApplicationEx.getPrefs(this).getBoolean("isShowJunkCleanDot", false)) {
            ApplicationEx.getPrefs(this).edit().putBoolean("isShowJunkCleanDot", false).apply();
            JunkDotHelper.update(this);
        }
    }

    /**
     * Stops event delivery and drops queued handler messages first, so nothing runs against the
     * fields cleared below. It then recycles the icon bitmaps of all section children, clears
     * references, unregisters the package receiver and destroys the shared shell process.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        activityHandler.removeCallbacksAndMessages(null);
        PowerAccessibilityService.removeReceiver(this, settingsReceiver);
        quietNotifier.release();
        super.onDestroy();
        if (junkGroups != null) {
            for (JunkList group : junkGroups) {
                for (TreeNode childTemp : group.getChildren()) {
                    JunkInfo junkInfo = (JunkInfo) childTemp.getData();
                    if (junkInfo != null && junkInfo.iconBitmap != null && !junkInfo.iconBitmap.isRecycled()) {
                        junkInfo.iconBitmap.recycle();
                        junkInfo.iconBitmap = null;
                    }
                    junkInfo.iconDrawable = null;
                }
            }
        }
        junkGroups = null;
        try {
            detailAppView = null;
            detailStatusText = null;
            progressDialog = null;
            detailHintText = null;
            groupedPaths = null;
            resultActionButton = null;
            detailDialogView = null;
            detailDialog = null;
            detailIcon = null;
            detailTitle = null;
            detailSubtitle = null;
            upgradeLayout = null;
            upgradeButton = null;
            detailDialogLayout = null;
        } catch (Exception ignored) {
        }
        scanGroupList = null;
        pinnedListView = null;
        junkAdapter = null;
        totalSizeButton = null;
        listView = null;
        memoryAdapter = null;
        detailItemDialog = null;
        detailCleanButton = null;
        detailCancelButton = null;
        detailAppIcon = null;
        detailName = null;
        detailType = null;
        detailSize = null;
        detailShareIcon = null;
        detailInfoIcon = null;
        detailDeleteIcon = null;
        detailViewButton = null;
        detailActionText = null;
        progressBar = null;
        scanPathText = null;
        bottomLayout = null;
        defaultAppIcon = null;
        packageManager = null;
        viewFinder = null;
        junkTotal = 0L;
        junkGroups = null;
        appHelper = null;
        appContext = null;
        unregisterReceiver(packageRemovedReceiver);
        packageRemovedReceiver = null;

        if (ShellUtils.shellProcess != null) {
            try {
                ShellUtils.shellProcess.destroy();
                ShellUtils.shellProcess = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * EventBus delivers onEventAsync on a background thread, so the file name reaches the view
     * through handler case 13.
     */
    public void onEventAsync(NameBox evt) {
        if (!userStopped) {
            String file = evt.getName();
            Message msg = Message.obtain(null, 13);
            msg.obj = file;
            activityHandler.sendMessage(msg);
        }
    }

    /**
     * Adds one of the 500 bar steps.
     */
    public void incrementProgress() {
        if (!isFinishing() && progressBar != null) {
            progressBar.setProgress(progressBar.getProgress() + 1);
        }
    }

    /**
     * Turns one app of an app cache result into a deletable row: folderCount becomes the size,
     * version the name and message the path.
     */
    private JunkItem toJunkItem(AppItem appItem) {
        JunkItem item = new JunkItem();
        item.deletable = true;
        item.size = appItem.folderCount;
        item.name = appItem.version;
        item.path = appItem.message;
        return item;
    }

    /**
     * Sets one of the two ready flags the polling thread in startScan waits for.
     */
    public void onEventMainThread(ModelBase evt) {
        modelBaseReady = true;
    }

    /**
     * Each finished clean step advances the queue through case 11.
     */
    public void onEventMainThread(CleanDoneEvent evt) {
        activityHandler.sendEmptyMessage(11);
    }

    /**
     * One half of the completion pair; see idReceived.
     */
    public void onEventMainThread(CacheScanDoneEvent evt) {
        scanFinished = true;
        if (idReceived) {
            sendScanDone();
        }
    }

    /**
     * Only the IdHolder with id 2 counts, and only in a fresh scan; a replay has AppLists.enabled
     * true.
     */
    public void onEventMainThread(IdHolder idHolder) {
        if (2 == idHolder.getId() && !AppLists.enabled) {
            idReceived = true;
            if (scanFinished) {
                sendScanDone();
            }
        }
    }

    public void onEventMainThread(UnregisterEvent evt) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sets the second ready flag the polling thread in startScan waits for.
     */
    public void onEventMainThread(BaseEntity entity) {
        entityReady = true;
    }

    /**
     * Each count from 1 to 5 marks one scan group done. Count 1 also turns non-empty clipboard
     * text into a hidden section 4 entry whose size is the text length; for example 42 characters
     * count as 42 bytes.
     */
    public void onEventMainThread(CountHolder2 evt) {
        switch (evt.getCount()) {
        case 1:
            String clipboardText = readClipboardText();
            if (!TextUtils.isEmpty(clipboardText)) {
                JunkInfo junkInfo = new JunkInfo(JunkCategory.MemoryJunk, null, clipboardText.length(), "", CleanAction.Clean, true, "", getString(R.string.fa), null, null);
                junkInfo.hidden = true;
                junkInfo.description = clipboardText;
                Message msg = Message.obtain(null, 7);
                msg.obj = junkInfo;
                activityHandler.sendMessage(msg);
            }
            scanGroupList.showThirdGroupDone();
            stepOneDone = true;
            break;
        case 2:
            scanGroupList.showFifthGroupDone();
            stepTwoDone = true;
            break;
        case 3:
            scanGroupList.showFourthGroupDone();
            stepThreeDone = true;
            break;
        case 4:
            scanGroupList.showSecondGroupDone();
            stepFourDone = true;
            break;
        case 5:
            scanGroupList.showFirstGroupDone();
            stepFiveDone = true;
            break;
        default:
            break;
        }

        // The second completion path: all five step flags, in any order.
        if (stepFiveDone && stepThreeDone && stepFourDone && stepTwoDone && stepOneDone) {
            sendScanDone();
        }
    }

    /**
     * Routes a scan result to a handler case by its category value: 1 to case 3, 2 to case 2
     * (keeping its appItems for the detour check), 3 to case 4, 5 to case 8, 8 to case 12 and 10
     * to case 16; any other value goes out as message 0. Messages 4 and 0 have no branch in the
     * handler, so they only refresh the list.
     */
    public void onEventMainThread(SourceHolder evt) {
        if (!userStopped) {

            int msgType = 0;

            switch (evt.getSource().category.getValue()) {
                case 1:
                    msgType = 3;
                    break;
                case 2:
                    msgType = 2;
                    accessibilityPackages = evt.getSource().appItems;
                    break;
                case 3:
                    msgType = 4;
                    break;
                case 5:
                    // Entries under an installed app's Android/data folder are dropped.
                    if (evt.getSource().packageName != null && isAppDataPath(evt.getSource().packageName)) {
                        return;
                    }
                    msgType = 8;
                    break;
                case 8:
                    msgType = 12;
                    break;
                case 10:
                    msgType = 16;
                    break;
                default:
                    break;
            }

            Message msg = Message.obtain(null, msgType);
            msg.obj = evt.getSource();
            activityHandler.sendMessage(msg);
        }
    }

    public void onEventMainThread(TextHolder2 evt) {
        if (!userStopped) {
            String text = evt.getText();
            Message msg = Message.obtain(null, 5);
            msg.obj = text;
            activityHandler.sendMessage(msg);
        }
    }

    /**
     * Each running process becomes a section 4 entry through case 7, after its app name is shown
     * through case 5. System processes are kept and unchecked, others marked clean and checked,
     * and the pid goes in count. Ignored after stopScan and during a replay.
     */
    public void onEventMainThread(ProcessInfoHolder evt) {
        if (!scanStopped && !AppLists.enabled) {
            float size = evt.getInfo().getMemory();
            String summary = evt.getInfo().getPackageName();
            String title = DensityUtil.getAppName(this, summary);
            boolean keep = evt.getInfo().isSystem();
            Message msg = Message.obtain(null, 5);
            msg.obj = title;
            activityHandler.sendMessage(msg);

            // The memory value is a float and is truncated to whole bytes.
            long bytes = (long) size;
            CleanAction action = keep ? CleanAction.Keep : CleanAction.Clean;
            boolean selected = keep ? false : true;
            JunkInfo junkInfo = new JunkInfo(JunkCategory.MemoryJunk, null, bytes, summary, action, selected, "", title, null, null);
            junkInfo.isKept = keep;
            junkInfo.count = evt.getInfo().getPid();
            junkInfo.isSystemApp = evt.getInfo().isSystem();
            Message msg2 = Message.obtain(null, 7);
            msg2.obj = junkInfo;
            activityHandler.sendMessage(msg2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers for events again, since onReturn and the result openers unregister. It then
     * handles a pending app-stop check, resets CacheCleaner.enabled, zeroes the tomain extra and
     * opens the result after the settings detour.
     */
    @Override
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ApplicationEx.onUserActive();
        super.onResume();

        try {
            processPendingMemoryItems();
            CacheCleaner.enabled = false;
            if (getIntent().getIntExtra("tomain", 0) != 0) {
                getIntent().putExtra("tomain", 0);
            }

            if (isReturningFromSettings) {
                openCleanResultDelayed();
            }
        } catch (Exception ignored) {
        }

        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    /**
     * Leaves the screen: stops an unfinished scan, passes cleanBytes to addCleanedSize and
     * recordCleanSize, and opens MainActivity when the screen was started with fromJunkFeqCheck,
     * fromJunkCleanNotifyCheck or tomain.
     */
    public void onReturn(View view) {
        processing = false;
        returned = true;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        idReceived = false;
        scanFinished = false;
        if (!scanDone) {
            stopScan();
        }
        stepOneDone = false;
        stepFiveDone = false;
        stepThreeDone = false;
        stepFourDone = false;

        appHelper.addCleanedSize(cleanBytes);
        appHelper.recordCleanSize(cleanBytes);

        try {
            if (getIntent().hasExtra("fromJunkFeqCheck") || getIntent().hasExtra("fromJunkCleanNotifyCheck")
                    || getIntent().hasExtra("tomain")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception ignored) {
        }

        finish();
    }

    /**
     * Shows bytes in the large size text, and getSizeUnitIndex picks the unit label for index 2, 3
     * or any other. It also refreshes the summary, which does nothing while scanning.
     */
    public void updateJunkSize(long bytes, boolean bypassAnimation) {
        TextView statusText = (TextView) findViewById(R.id.ek);
        TextView timeText = (TextView) findViewById(R.id.el);
        ((TextView) findViewById(R.id.ej)).setText(FileSizeFormatter.formatSizeShort(bytes));

        timeText.setVisibility(View.VISIBLE);

        switch (FileSizeFormatter.getSizeUnitIndex(bytes)) {
            case 2:
                statusText.setText(R.string.z6);
                break;
            case 3:
                statusText.setText(R.string.yc);
                break;
            default:
                statusText.setText(R.string.yr);
                break;
        }
        updateSummary();
    }

    /**
     * Opens the bottom sheet for one memory entry, whose key is its package. The app lookup runs
     * on a new thread and answers through case 20, which fills the second dialog opened from the
     * app row. Every listener is set again on each call, so each captures this entry.
     */
    protected void showJunkDetail(final TreeNode bean, final int groupIndex, final int childIndex) {
        final JunkInfo appInfo = (JunkInfo) bean.getData();

        detailType.setText(getResources().getString(R.string.e5));
        detailAppIcon.setImageDrawable(loadAppIcon(appInfo.key));
        detailName.setText(appInfo.label);
        detailSize.setText(Formatter.formatFileSize(this, appInfo.size));

        detailDialogLayout.setVisibility(View.VISIBLE);
        detailActionText.setVisibility(View.VISIBLE);
        detailDeleteIcon.setVisibility(View.VISIBLE);

        // System apps get no stop or delete controls.
        if (appInfo.isSystemApp) {
            detailDialogLayout.setVisibility(View.GONE);
            detailActionText.setVisibility(View.GONE);
            detailDeleteIcon.setVisibility(View.GONE);
        }
        detailViewButton.setText(getResources().getString(R.string.tj));
        final AppItem appItem = new AppItem();
        appItem.message = appInfo.key;
        appItem.version = appInfo.label;
        // Built from key and label; updateAppStatusText replaces it when the lookup finds the app.
        progressDialog = new AppStatusDialog(this, appItem);
        detailAppView.setVisibility(View.VISIBLE);
        detailStatusText.setText(R.string.op);
        detailStatusText.setTextColor(getResources().getColor(R.color.bs));
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendItemStatus(appItem);
            }
        }).start();
        detailIcon.setImageDrawable(loadAppIcon(appInfo.key));
        detailTitle.setText(appInfo.label);

        // The stop runs on a new thread that starts the two startCleaning threads, so the click
        // returns at once and the progress dialog shows meanwhile.
        resultActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startCleaning();
                    }
                }).start();
                detailDialog.dismiss();
                showProgressDialog();
            }
        });
        detailDialogView.findViewById(R.id.u1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailDialog.dismiss();
            }
        });

        detailActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // memoryCheckPending lets the next onResume drop the entry once the app no longer
                // runs. PowerBoostActivity is tried first, and killProcess is used when it reports
                // no support.
                memoryCheckPending = true;
                if (!PowerBoostActivity.startIfSupported(JunkClearActivity.this, appInfo.key)) {
                    ProcessUtils.killProcess(JunkClearActivity.this, appInfo.key);
                }
                detailItemDialog.dismiss();
            }
        });

        detailDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayMessenger.getInstance(JunkClearActivity.this);
                memoryCheckPending = true;
                if (!PowerBoostActivity.startIfSupported(JunkClearActivity.this, appInfo.key)) {
                    ProcessUtils.killProcess(JunkClearActivity.this, appInfo.key);
                }
                detailItemDialog.dismiss();
            }
        });

        detailInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts TextBox with the package and removes the entry from section 4 without
                // changing junkTotal or cleanBytes.
                EventBus.getDefault().post(new TextBox(appInfo.key));
                junkGroups.get(4).removeChild(bean);
                junkAdapter.notifyDataSetChanged();
                detailItemDialog.dismiss();
            }
        });

        detailViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TextBox(appInfo.key));
                junkGroups.get(4).removeChild(bean);
                junkAdapter.notifyDataSetChanged();
                detailItemDialog.dismiss();
            }
        });

        detailShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGoogleSearch(appInfo.key);
            }
        });

        // Removes the entry from its section and lowers junkTotal; cleanBytes is not raised here,
        // unlike in the list dialogs.
        detailCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                junkGroups.get(groupIndex).removeChild(bean);
                junkAdapter.notifyDataSetChanged();
                updateSummary();
                junkTotal = junkTotal - ((JunkInfo) bean.getData()).size;
                updateTotalSize(junkTotal);
                detailItemDialog.dismiss();
            }
        });

        detailCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailItemDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            try {
                detailItemDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The app row opens the second dialog only after a successful lookup; root use needs both
        // the root_switcher preference and appHelper.hasRoot.
        detailAppView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasItem) {
                    hasItem = false;
                    detailItemDialog.dismiss();

                    if (!ApplicationEx.getPrefs(JunkClearActivity.this).getBoolean("root_switcher", false)) {
                        rootEnabled = false;
                    } else if (appHelper.hasRoot()) {
                        rootEnabled = true;
                    } else {
                        rootEnabled = false;
                    }
                    updateButtonVisibility();
                    if (!isFinishing()) {
                        detailDialog.show();
                    }
                }
            }

        });
    }

    /**
     * stripStoragePrefix shortens the path shown after R.string.qa; failures are only logged.
     */
    public void showScanningPath(String path) {
        try {
            scanPathText.setText(getString(R.string.qa) + PathUtils.stripStoragePrefix(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as showScanningPath but after R.string.f6, for cleaning.
     */
    public void showCleaningPath(String path) {
        try {
            scanPathText.setText(getString(R.string.f6) + PathUtils.stripStoragePrefix(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the clipboard with the API of the running version; returns true unless the call
     * threw.
     */
    @SuppressLint("NewApi")
    public boolean clearClipboard() {
        boolean changed = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
            } else {
                ((android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("", ""));
            }

            changed = true;
        } catch (Exception ignored) {
        }

        return changed;
    }

    public void setStatusText(String text) {
        try {
            scanPathText.setText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends a fresh scan: posts ScanResetEvent, fills the bar, sets the final colors, recomputes
     * every section's level, takes junkTotal from the adapter and shows it, switches to the list,
     * caches or clears the result, and goes straight to the result screen when nothing was found.
     * Any exception silently ends the rest.
     */
    public void onScanComplete() {
        try {
            EventBus.getDefault().post(new ScanResetEvent());

            setScanProgress(500);

            rootBackgroundView.setBackgroundColor(-2470586);
            if (secondaryBackgroundView != null) {
                secondaryBackgroundView.setBackgroundColor(-2470586);
            }

            for (int i = 0; i < junkGroups.size(); i++) {
                refreshGroupCheckState(i);
            }

            junkTotal = junkAdapter.getTotalBytes();

            appHelper.updateThreshold();
            // At or above appHelper.junkThreshold only half the total is shown: with a threshold
            // of 500MB, 800MB shows as 400MB, while junkTotal keeps the full value.
            if (junkTotal < appHelper.junkThreshold) {
                setStatusText(getString(R.string.ba) + " " + FileSizeFormatter.formatSizeWithUnit(junkTotal));
                updateJunkSize(junkTotal, true);
            } else {
                setStatusText(getString(R.string.ba) + " " + FileSizeFormatter.formatSizeWithUnit(junkTotal / 2L));
                updateJunkSize(junkTotal / 2L, true);
            }

            buttonState = 2;
            updateSummary();
            junkAdapter.notifyDataSetChanged();

            scanGroupList.setVisibility(View.GONE);
            pinnedListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            // cache the scan result unless the user left early
            if (!returned) {
                // A stopped scan is partial, so the cached result is cleared instead of stored.
                if (userStopped) {
                    appContext.setScanResult((List) null);
                    appContext.setLastScanTime(0L);
                } else {
                    appContext.setScanResult(junkGroups);
                    appContext.setLastScanTime(System.currentTimeMillis());
                    AppLists.enabled = true;
                }
            }

            scanDone = true;

            // Nothing found: the result screen opens at once with the same extras as
            // openCleanResult.
            if (junkAdapter.getTotalBytes() == 0L) {
                processing = false;
                Intent intent = new Intent(this, CleanResultActivity.class);
                intent.putExtra("result_mode", ToolType.JunkClean.toString());
                intent.putExtra("results", cleanBytes);
                intent.putExtra("fromDeviceInfo", fromDeviceInfo);
                intent.putExtra("fromWarning", fromWarning);
                intent.putExtra("tomain", toMain);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                updateUsageStats();

                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }

                idReceived = false;
                scanFinished = false;
                stepOneDone = false;
                stepFiveDone = false;
                stepThreeDone = false;
                stepFourDone = false;
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * End of a cached-result replay. The display is the same as onScanComplete, but it neither
     * posts ScanResetEvent nor caches the result again.
     */
    public void onScanRestart() {
        setScanProgress(500);

        rootBackgroundView.setBackgroundColor(-2470586);
        if (secondaryBackgroundView != null) {
            secondaryBackgroundView.setBackgroundColor(-2470586);
        }

        if (appHelper != null) {

            appHelper.updateThreshold();

            long junkCleanThreshold = appHelper.junkThreshold;

            if (junkAdapter != null) {
                junkTotal = junkAdapter.getTotalBytes();

                // Same half-display rule as onScanComplete.
                if (junkTotal < junkCleanThreshold) {
                    setStatusText(getString(R.string.ba) + " " + FileSizeFormatter.formatSizeWithUnit(junkTotal));
                    updateJunkSize(junkTotal, true);
                } else {
                    setStatusText(getString(R.string.ba) + " " + FileSizeFormatter.formatSizeWithUnit(junkTotal / 2L));
                    updateJunkSize(junkTotal / 2L, true);
                }

                buttonState = 2;
                updateSummary();
                junkAdapter.notifyDataSetChanged();
            }

            if (scanGroupList != null) {
                scanGroupList.setVisibility(View.GONE);
            }

            if (pinnedListView != null) {
                pinnedListView.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    public void sendScanDone() {
        activityHandler.sendMessage(Message.obtain(null, 6));
    }

    public void sendScanFinished() {
        activityHandler.sendMessage(Message.obtain(null, 9));
    }

    /**
     * Either replays a cached result (AppLists.enabled) or starts a fresh scan through
     * MainService. The replay goes to the result screen after 800ms when all five sections are
     * empty, unless the user has left. Otherwise it animates the number from 0 to the total, and
     * the colors and bar together, over 1.2 seconds, then ends through case 9.
     */
    public void startScan() {
        showLimitToast = true;
        if (AppLists.enabled) {
            try {
                if (this.junkGroups.get(4).getChildren().size() <= 0
                        && this.junkGroups.get(0).getChildren().size() <= 0
                        && this.junkGroups.get(1).getChildren().size() <= 0
                        && this.junkGroups.get(3).getChildren().size() <= 0
                        && this.junkGroups.get(2).getChildren().size() <= 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!returned) {
                                if (EventBus.getDefault().isRegistered(JunkClearActivity.this)) {
                                    EventBus.getDefault().unregister(JunkClearActivity.this);
                                }
                                idReceived = false;
                                scanFinished = false;
                                Intent intent = new Intent(JunkClearActivity.this, CleanResultActivity.class);
                                intent.putExtra("result_mode", ToolType.JunkClean.toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("fromDeviceInfo", fromDeviceInfo);
                                intent.putExtra("fromWarning", fromWarning);
                                intent.putExtra("tomain", toMain);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 800L);
                } else {
                    junkTotal = junkAdapter.getTotalBytes();

                    // replay the cached result
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, junkTotal);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            updateJunkSize(((Float) animation.getAnimatedValue()).longValue(), false);
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Posted rather than called so case 9 runs after the animator's end
                            // callback returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    sendScanFinished();
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                    });

                    int max;

                    // The color end depends on the total: 60 below 50MB, 90 below 100MB, else 120.
                    // With 80MB the end is 90, and at value 45 the bar reads 45 * 500 / 90 = 250.
                    if (junkTotal < 52428800L) {
                        max = 60;
                    } else if (junkTotal < 104857600L && junkTotal >= 52428800L) {
                        max = 90;
                    } else {
                        max = 120;
                    }

                    ValueAnimator colorAnimator = ValueAnimator.ofInt(0, max);
                    final int maxValue = max;
                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int progress = (Integer) animation.getAnimatedValue();

                            int[] colors = AppLists.colorTable[progress];
                            Message msg = Message.obtain();
                            msg.obj = colors;
                            msg.what = 10;
                            activityHandler.sendMessage(msg);

                            setScanProgress(progress * 500 / maxValue);
                            rootBackgroundView.setBackgroundColor(colorTransition.interpolate((float) (progress * 1.0 / maxValue)));
                        }
                    });

                    colorAnimator.setDuration(1200L);
                    colorAnimator.setInterpolator(new LinearInterpolator());

                    animator.setDuration(1200L);
                    animator.setInterpolator(new LinearInterpolator());

                    colorAnimator.start();
                    animator.start();

                    // Section levels are recomputed at once from the cached check states.
                    for (int i = 0; i < this.junkGroups.size(); i++) {
                        refreshGroupCheckState(i);
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            buttonState = 1;
            scanDone = false;
            junkTotal = 0L;
            scanStopped = false;
            stepOneDone = false;
            stepFiveDone = false;
            stepThreeDone = false;
            stepFourDone = false;
            scanFinished = false;
            idReceived = false;
            entityReady = false;
            modelBaseReady = false;

            AppLists.enabled = false;

            // The old result is dropped before scanning, so an unfinished scan is never replayed.
            appContext.setScanResult((List) null);
            appContext.setLastScanTime(0L);

            // keep poking the service until both scanners report ready
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every 200ms it starts MainService and posts both pings until the BaseEntity
                    // and ModelBase events have arrived, then posts the two start events once. If
                    // the activity is destroyed first, nothing is started.
                    while ((!entityReady || !modelBaseReady) && !destroyed) {
                        SystemClock.sleep(200L);
                        startService(new Intent(JunkClearActivity.this, MainService.class));

                        EventBus.getDefault().post(new ServicePingEvent());
                        EventBus.getDefault().post(new EntityRequestEvent());
                    }

                    if (!destroyed) {
                        EventBus.getDefault().post(new StartScanEvent());
                        EventBus.getDefault().post(new StartProcessScanEvent());
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the two stop events and sets scanStopped so later process results are ignored.
     */
    public void stopScan() {
        EventBus.getDefault().post(new StopScanEvent());
        EventBus.getDefault().post(new StopProcessScanEvent());
        scanStopped = true;

        Analytics.getInstance().logButtonClick("JunkClean-Stop");
    }

    /**
     * Ignored during the settings detour. While processing it asks for confirmation; otherwise it
     * leaves through onReturn.
     */
    @Override
    public void onBackPressed() {
        if (!isCleaning) {
            idReceived = false;
            scanFinished = false;
            stepOneDone = false;
            stepFiveDone = false;
            stepThreeDone = false;
            stepFourDone = false;

            if (processing) {
                dialogShowing = true;
                ConfirmDialog2 dialog = new ConfirmDialog2(this);
                dialog.setListener(actionListener);
                dialog.setCancelable(false);

                if (!isFinishing()) {
                    dialog.show();
                }
            } else {
                onReturn(null);
            }
        }
    }

    /**
     * Received through PowerAccessibilityService.addReceiver. It clears the fallback flag and
     * restarts the activity, keeping the overlay up at least 3 seconds after lastOverlayTime. For
     * example 1200ms after the overlay appeared the restart waits 1800ms; after 3000ms or more it
     * runs at once.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                long elapsed = System.currentTimeMillis() - lastOverlayTime;
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isAwaitingReturn = false;
                        restartActivity();
                    }

                }, elapsed > 3000L ? 0L : 3000L - elapsed);
            }
        }
    };

    private long lastOverlayTime;

    /**
     * Main-looper handler for the overlay: message 1 shows R.string.f1 and msg.obj in the overlay
     * path text, and every message counts as handled.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                overlayPathText.setText(getResources().getString(R.string.f1) + ":" + msg.obj.toString());
                break;
            default:
                break;
            }

            return true;
        }
    });

    /**
     * Stored names with type 0, compared with section 0 labels; memoryPackages (type 1) serves
     * section 2 and residualPackages (type 2) section 3.
     */
    private List<String> cachePackages;

    private List<String> memoryPackages;

    private List<String> residualPackages;

    private JunkCheckDao quietNotifier;

    /**
     * Needs at least one checked item, otherwise shows R.string.qm. It sets cleanBytes to the
     * checked size, prunes the clean record, hands the items to CacheCleaner, posts one ModelState
     * per item and opens the result screen.
     */
    protected void startClean() {
        List checkedItems = junkAdapter.getAllItems();
        if (checkedItems.size() > 0) {
            Analytics.getInstance().logButtonClick("JunkClean-Clean");

            cleanBytes = junkAdapter.getSelectedSize();

            try {
                SharedPreferences sp = ApplicationEx.getPrefs(this);
                String appsJson = sp.getString(ApplicationEx.CLEAN_RECORD_KEY, "");

                // The record is a JSON array of objects with packageName; it is left alone when
                // empty or still initial. An entry whose package matches the key of a checked
                // residual item is dropped: with entries for apps A and B and a checked residual
                // item keyed A, only B is written back. A parse error leaves the record unchanged.
                if (!TextUtils.isEmpty(appsJson) && !appsJson.equals("initial")) {

                    JSONArray result = new JSONArray();
                    JSONArray selectedApps = new JSONArray(appsJson);

                    List<JSONObject> apps = new ArrayList<>();
                    for (int i = 0; i < selectedApps.length(); i++) {
                        apps.add(selectedApps.getJSONObject(i));
                    }
                    // forget uninstalled apps whose residual junk is being cleaned now
                    Iterator<JSONObject> it = apps.iterator();
                    while (it.hasNext()) {
                        String packageName = it.next().getString("packageName");
                        for (int i = 0; i < checkedItems.size(); i++) {
                            if (((JunkInfo) ((TreeNode) checkedItems.get(i)).getData()).category == JunkCategory.ResidualJunk
                                    && ((JunkInfo) ((TreeNode) checkedItems.get(i)).getData()).key.equals(packageName)) {
                                it.remove();
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < apps.size(); i++) {
                        result.put(apps.get(i));
                    }
                    sp.edit().putString(ApplicationEx.CLEAN_RECORD_KEY, result.toString()).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Passed through a static field; CacheCleaner deletes each checked node on its own
            // thread. The result screen is opened right after this.
            CacheCleaner.junkItems = checkedItems;
            for (Object node : checkedItems) {
                ModelState event = new ModelState();
                event.setTarget((TreeNode) node);
                EventBus.getDefault().post(event);
            }

            openCleanResult();
        } else {
            Toast.makeText(this, R.string.qm, Toast.LENGTH_LONG).show();
        }
    }

    private Dialog detailItemDialog;
    private ButtonFlat detailCleanButton;
    private ButtonFlat detailCancelButton;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The broadcast data string, such as package:com.example.app, splits into the scheme and the
     * package at index 1. Only section 0 is searched; the match's size comes off the section
     * tracker, it is removed through the iterator, and an ItemGroup with its count and type 0 is
     * posted.
     */
    private TreeNode removeUninstalledPackage(String pkg) {
        TreeNode removePackage = null;

        String[] split = pkg.split(":");
        List<TreeNode> children = junkGroups.get(0).getChildren();
        if (children != null) {
            Iterator<TreeNode> it = children.iterator();
            while (it.hasNext()) {
                removePackage = it.next();
                if (((JunkInfo) removePackage.getData()).key != null
                        && ((JunkInfo) removePackage.getData()).key.equals(split[1])) {
                    ((SizeTracker) junkGroups.get(0).getData()).subtractSize(((JunkInfo) removePackage.getData()).size);
                    it.remove();
                    junkAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new ItemGroup(((JunkInfo) removePackage.getData()).count, 0));
                    return removePackage;
                }
            }
        }
        return removePackage;
    }

    private BroadcastReceiver packageRemovedReceiver;

    /**
     * appItems of the last source with category value 2; startStorageAccessFlow needs more than
     * one before taking the settings detour.
     */
    private List<AppItem> accessibilityPackages;
    private WindowManager windowManager;
    private ViewGroup overlayView;
    private ImageView overlayIcon;
    private TextView overlayTimeText;
    private TextView overlayStatusText;
    private TextView overlayPathText;
    private TextView overlayTitleText;
    private JunkProgressBar overlayProgressBar;
    private View overlayContentView;
    /**
     * Last colors from case 10, reused by the overlay bar.
     */
    private int[] progressColors;
    /**
     * True while the settings detour overlay is up; onBackPressed does nothing then.
     */
    private boolean isCleaning;
    View rootBackgroundView;
    View secondaryBackgroundView;
    /**
     * Fades the root background from its first color to the final color; it stays null when the
     * root view is missing.
     */
    ColorInterpolator colorTransition;
}
