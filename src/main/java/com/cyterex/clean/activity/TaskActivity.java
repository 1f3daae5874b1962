/*
 * Drives a memory-boost screen that lists running processes, lets the user choose which to stop,
 * and passes the selected total to CleanResultActivity. onStart keeps starting MainService and
 * posting ServicePingEvent until any ModelBase event arrives, then posts StartProcessScanEvent
 * once. Scan results come back over EventBus as ProcessInfoHolder events; they are merged by
 * package into allItems and copied in batches into displayedItems, the list the adapter shows,
 * while Pair events move the progress bar. An IdHolder event with id 2 sorts and totals the list,
 * sets resultReady and enables the boost button, which finishBoost requires. Row taps reuse one
 * detail dialog whose lookup and kill work run on worker threads and report back through
 * uiHandler; flags such as needsRefresh make onResume prune stopped apps from the list.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.OverlayMessenger;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.bean.ProcessInfo;
import com.cyterex.clean.model.entry.LabelHolder;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.event.IdHolder;
import com.cyterex.clean.model.event.ItemGroup;
import com.cyterex.clean.model.event.LabelItem;
import com.cyterex.clean.model.event.LeaveTaskEvent;
import com.cyterex.clean.model.event.ModelBase;
import com.cyterex.clean.model.event.NameView;
import com.cyterex.clean.model.event.Pair;
import com.cyterex.clean.model.event.ProcessInfoHolder;
import com.cyterex.clean.model.event.ServicePingEvent;
import com.cyterex.clean.model.event.StartProcessScanEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.JunkProgressBar;
import com.cyterex.clean.view.OnItemSelectedListener;
import com.cyterex.clean.view.SortPopupView;
import com.cyterex.clean.view.dialog.AccessibilityDialog;
import com.cyterex.clean.view.dialog.AppStatusDialog;
import com.cyterex.clean.view.dialog.BeanIndexListener;
import com.cyterex.clean.view.dialog.DescriptionDialog;
import com.cyterex.rating.RatePrefs;
import com.cyterex.util.AppLists;
import com.cyterex.util.ColorInterpolator;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.ListViewHeightUtil;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ProcessUtils;
import com.cyterex.util.StringCallback;
import com.cyterex.util.DrawableLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskActivity extends BaseActivity {

	/**
	 * Holds the attributes map of the app matched by dispatchSelectedApp. runBoostTask walks its
	 * keys and passes each key with its value list to killProcesses, so it must be filled by a
	 * lookup before the confirm button runs.
	 */
	private Map<String, List<String>> packageFiles;

	/**
	 * Built in onCreate to blend from the background colour of the R.id.ja view to a fixed end
	 * colour. The memory animation feeds it the fraction of the animation done, so header and
	 * footer end on the end colour.
	 */
	ColorInterpolator colorInterpolator;
	View footerBackground;
	private View dialogView;
	private TextView dialogMessage;
	private TextView dialogHint;
	private ButtonFlat closeButton;
	private ButtonFlat confirmButton;
	private View rootStatusView;
	private IconLoader appManager;
	private PackageManager packageManager;
	/**
	 * The list handed to TaskListAdapter in onCreate, so every change here must be followed by
	 * notifyDataSetChanged. During a scan it lags allItems and is refreshed in batches; when the
	 * scan ends it is rebuilt, sorted and may get a clipboard row at the top.
	 */
	private List<AppItem> displayedItems = null;
	/**
	 * Every scanned process item, one per package, because mergeJunkItem folds repeats into the
	 * existing entry. It is the source that displayedItems is copied from.
	 */
	private List<AppItem> allItems = null;
	private TaskListAdapter listAdapter;
	private ListView appListView;
	/**
	 * Counts items added since the last batch refresh. It is compared before it is incremented, so
	 * the display list is first refreshed when the 8th new item arrives and then on every 7th
	 * after that (8th, 15th, 22nd, ...).
	 */
	private int batchCounter = 0;
	/**
	 * Set in onDestroy and cleared in onStart; the service polling thread started in onStart stops
	 * looping once it is true.
	 */
	private boolean destroyed = false;
	/**
	 * Makes StartProcessScanEvent go out at most once per activity. It is set by the polling
	 * thread just before posting and by the final IdHolder event.
	 */
	private boolean finishedLoading = false;
	/**
	 * True once the IdHolder event with id 2 has finalised the scan. Before that finishBoost does
	 * nothing, Pair events still move the progress bar and the boost button keeps its waiting
	 * label.
	 */
	private boolean resultReady = false;
	/**
	 * Set by onEventAsync when any ModelBase event arrives; ends the service polling loop in
	 * onStart.
	 */
	private boolean serviceStarted = false;
	/**
	 * Set by showAppInfo: false when the looked-up app is marked important. It chooses the confirm
	 * dialog wording, and its negation is passed to killProcesses.
	 */
	private boolean canKill = false;
	private TextView countText;
	private TextView statusText;
	private TextView hintText;
	private TextView itemTitle;
	private TextView itemSizeText;
	/**
	 * The int form of selectedBytes, used for the header size and boost button label.
	 */
	private int selectedSize = 0;
	/**
	 * Sum of the memory values (kept via setTimestamp) of selected items; sent to
	 * CleanResultActivity as "results".
	 */
	private long selectedBytes = 0;
	/**
	 * The widget dialog's action button closes it only while this is true; showBoostWidget sets
	 * it.
	 */
	private boolean dialogCancelable = true;
	/**
	 * Set when showAppInfo found the tapped app, cleared when it found none or when the root row
	 * has been acted on, so the root row only opens the confirm dialog after a successful lookup.
	 */
	private boolean pendingDetailAction = false;
	private JunkProgressBar progressBar;
	private TextView percentText;
	private TextView memoryText;

	private ImageView itemIcon;
	private TextView itemNameText;
	private ImageView searchIcon;
	private ImageView removeIcon;
	private ImageView ignoreIcon;
	private TextView removeText;
	private View appInfoRow;
	private ImageView actionIcon;
	private TextView actionTitle;
	private Button boostButton;
	private ViewFlipper viewFlipper;
	private View headerView;
	private View headerBackground;
	private ButtonFlat itemActionButton;
	private ButtonFlat detailRemoveButton;
	private ButtonFlat dismissButton;
	private ButtonFlat widgetActionButton;
	private ImageView menuAppIcon;
	private TextView menuAppName;
	/**
	 * Set when the user stops an app from the detail dialog; removeFilteredItems runs only when
	 * this or autoStartPending is true, and it is cleared once the list has been pruned.
	 */
	private boolean needsRefresh = false;
	/**
	 * Set by the restart-notification banner button after stopping its package, so that the next
	 * onResume prunes the list and can hide the banner.
	 */
	private boolean autoStartPending = false;


	private Dialog scanDialog;
	private Dialog confirmDialog;
	private Dialog detailDialog;
	private Dialog widgetDialog;
	private Button widgetOkButton;
	private TextView widgetTitle;
	private TextView widgetMessage;
	private BroadcastReceiver packageReceiver;
	private TextView uninstallText;
	private View rootRow;
	private AQuery viewBinder;
	private View footerView = null;
	/**
	 * Cleared by the 10-second watchdog in runBoostTask and set by uiHandler messages 0 and 2; the
	 * watchdog dismisses the progress dialog itself only if it is still false.
	 */
	private boolean scanResponded = false;
	/**
	 * Chosen when the root row is tapped: true only if the "root_switcher" preference is on and
	 * IconLoader.hasRoot() reports root. It decides the confirm dialog layout in
	 * updateStatusViews.
	 */
	private boolean rootEnabled = false;
	private ApplicationEx app = null;
	private SharedPreferences preferences;
	/**
	 * The "fromDeviceInfo" extra. With value 1, onReturn only finishes instead of opening
	 * MainActivity; it is also forwarded to the result screen.
	 */
	private int deviceInfoSource = 0;
	/**
	 * The "fromWarning" extra. With value 1, onCreate logs a notification click tagged with the
	 * "customCommand" extra; it is also forwarded to the result screen.
	 */
	private int warningSource;
	private SortPopupView overflowMenu;
	private AppStatusDialog appInfoDialog;
	/**
	 * From the "quick_battery_delay_boost" extra. When set, the boost starts by itself 500 ms
	 * after the scan ends, and the manual boost button is ignored.
	 */
	private boolean quickBatteryBoost = false;

	// 0 and 2: the kill task finished; 1: show the status of the selected app
	private Handler uiHandler = new Handler() {
		// The Handler is created while the activity is constructed, so it is bound to that
		// thread's looper and messages from the worker threads are handled there.
		@Override
		public void handleMessage(Message message) {
			boolean finishing = TaskActivity.this.isFinishing();
			// Any exception, such as a dismiss on a window that is already gone, is swallowed
			// here, so a late message cannot crash the screen.
			try {
				if (!finishing) {
					switch (message.what) {
						case 0:
							// Marks that the kill task answered, so the 10-second watchdog in
							// runBoostTask leaves the dialog alone.
							scanResponded = true;
							if (!isFinishing()) {
								appInfoDialog.dismiss();
							}
							break;
						case 1:
							// A lookup result that arrives after the user closed the detail dialog
							// is dropped instead of changing hidden views.
							if (scanDialog.isShowing()) {
								showAppInfo((AppItem) message.obj);
							}
							break;
						case 2:
							scanResponded = true;
							if (!isFinishing()) {
								appInfoDialog.dismiss();
							}
							break;
						default:
							break;
					}
				}
			} catch (Exception ignore) {
			}
		}
	};



	/**
	 * Runs on a worker thread started by showItemDetail. It searches IconLoader list 0 and then
	 * list 1 for an entry whose message equals the tapped item's, stores that entry's attributes
	 * in packageFiles and posts what=1 with the entry. If neither list matches, it posts what=1
	 * with a null obj so showAppInfo can show the not-found status. packageFiles keeps its old
	 * value in that case.
	 */
	private void dispatchSelectedApp(AppItem item) {
		boolean found = false;
		List<AppItem> primaryItems = appManager.getApps(0);
		List<AppItem> secondaryItems = appManager.getApps(1);

		if (primaryItems != null && primaryItems.size() > 0)
			for (AppItem candidate : primaryItems) {
				// The first match wins; the break stops the scan so only one message is posted per
				// list.
				if (candidate.message.equals(item.message)) {
					packageFiles = candidate.attributes;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = candidate;
					uiHandler.sendMessage(msg);
					found = true;
					break;
				}
			}

		// Fall back to the second list when the first has no match
		if (!found && secondaryItems != null && secondaryItems.size() > 0) {
			for (AppItem candidate : secondaryItems) {
				if (candidate.message.equals(item.message)) {
					packageFiles = candidate.attributes;
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = candidate;
					uiHandler.sendMessage(msg);
					found = true;
					break;
				}
			}
		}

		// Exactly one what=1 message goes out per call, whether or not a match was found.
		if (!found) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = null;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Collects the package name of every installed input method, adds AppLists.vpnPackages, and
	 * checks pkg against that set. When InputMethodManager is unavailable it returns false, even
	 * for a package on the VPN list. showItemDetail uses it to disable the stop actions for these
	 * packages.
	 */
	private static boolean isInputMethodPackage(String pkg, Context context) {
		boolean result = false;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			List<InputMethodInfo> imeList = imm.getInputMethodList();
			HashSet<String> packageNames = new HashSet<String>();

			if (imeList != null) {
				for (int i = 0; i < imeList.size(); i++) {
					packageNames.add(imeList.get(i).getPackageName());
				}
			}

			// The VPN list is merged into the same set, so VPN packages get the same protection as
			// keyboards.
			packageNames.addAll(AppLists.vpnPackages);
			result = packageNames.contains(pkg);
		}

		return result;
	}

	/**
	 * Picks the RGB triple for an animated percentage value out of a target total. Below 40 the
	 * triple is fixed. Otherwise value is scaled so that value == total lands on row 60, 90 or 120
	 * of AppLists.colorTable. For example, total 50 gives factor 1.2, so value 25 reads row 30 and
	 * value 50 reads row 60; total 100 gives factor 1.2, so value 100 reads row 120. The table
	 * must therefore have at least 121 rows, and value must not exceed total.
	 */
	public static int[] getProgressColors(int total, int value) {
		int r;
		int g;
		int b;
		if (total < 40) {
			r = 60;
			g = 130;
			b = 220;
		} else if (total < 60) {
			float factor = (float) 60 / (float) total;
			r = AppLists.colorTable[Math.round((float) value * factor)][0];
			g = AppLists.colorTable[Math.round((float) value * factor)][1];
			b = AppLists.colorTable[Math.round((float) value * factor)][2];
		} else if (total < 90) {
			float factor = (float) 90 / (float) total;
			r = AppLists.colorTable[Math.round((float) value * factor)][0];
			g = AppLists.colorTable[Math.round((float) value * factor)][1];
			b = AppLists.colorTable[Math.round((float) value * factor)][2];
		} else {
			float factor = (float) 120 / (float) total;
			r = AppLists.colorTable[Math.round((float) value * factor)][0];
			g = AppLists.colorTable[Math.round((float) value * factor)][1];
			b = AppLists.colorTable[Math.round((float) value * factor)][2];
		}
		return new int[] {r, g, b};
	}

	/**
	 * Handles the what=1 lookup result on the UI thread. It sets pendingDetailAction, writes the
	 * status line and, for a found app, decides canKill from its important flag. It also prepares
	 * the confirm dialog text and builds a fresh AppStatusDialog for the app, replacing the one
	 * created in showItemDetail.
	 */
	private void showAppInfo(AppItem item) {
		pendingDetailAction = true;
		// Not found: the status shows the missing text and pendingDetailAction is cleared, so
		// tapping the root row does nothing.
		if (item == null) {
			statusText.setText(R.string.mi);
			statusText.setTextColor(getResources().getColor(R.color.bo));
			pendingDetailAction = false;
		} else {
			if (item.important) {
				canKill = false;
				statusText.setText(R.string.ol);
				statusText.setTextColor(getResources().getColor(R.color.bs));
			} else {
				canKill = true;
				statusText.setText(R.string.oq);
				statusText.setTextColor(getResources().getColor(R.color.bs));
			}

			dialogMessage.setText(R.string.on);
			dialogHint.setText(getResources().getString(R.string.d5));

			// The AppStatusDialog built here is what showProgressDialog shows and what uiHandler
			// and the watchdog dismiss.
			try {
				appInfoDialog = new AppStatusDialog(this, item);
				if (canKill) {
					confirmButton.setText(getResources().getString(R.string.i5));
				} else {
					confirmButton.setText(getResources().getString(R.string.ht));
				}
			} catch (Exception ignore) {

			}
		}
	}

	/**
	 * Opens AppGoogleSearchActivity with the package name in the "pkgName" extra.
	 */
	private void openGoogleSearch(String packageName) {
		Intent intent = new Intent(this, AppGoogleSearchActivity.class);
		intent.putExtra("pkgName", packageName);
		startActivity(intent);
	}

	/**
	 * If allItems already holds an entry with the same message (package), adds the new item's
	 * memory value into it, rebuilds its size label and returns true so the caller does not add a
	 * duplicate. Sizes above 1.0485E06 bytes get an MB label with two decimals, the rest a KB
	 * label: 2,097,152 becomes 2.0MB and 512,000 becomes 500.0KB.
	 */
	private boolean mergeJunkItem(AppItem item) {
		for (AppItem existing : allItems) {
			if (existing.message.equals(item.message)) {
				existing.setTimestamp(existing.getTimestamp() + item.getTimestamp());
				float size = existing.getTimestamp();
				if (size > 1.0485E06) {
					// Dividing by 0.01, rounding and multiplying by 0.01 keeps two decimal places;
					// the float cast trims the double before it is turned into text.
					existing.setName((float) ((float) Math.round(size / 1.048576E06 / 0.01) * 0.01) + "MB");
				} else {
					existing.setName((float) ((float) Math.round(size / 1024.0 / 0.01) * 0.01) + "KB");
				}

				return true;
			}
		}

		return false;
	}


	/**
	 * Does nothing until the scan has finished (resultReady). It gathers the selected process
	 * rows, clears the clipboard for a selected cleanable row instead of adding it, updates the
	 * counters and preferences, opens CleanResultActivity with the selected byte total, posts
	 * ItemGroup with the gathered list and finishes the activity.
	 */
	private void finishBoost() {
		if (resultReady) {
			List<AppItem> selected = new ArrayList<AppItem>();
			for (int i = 0; i < displayedItems.size(); i++) {
				if (displayedItems.get(i).selected) {
					if (displayedItems.get(i).cleanable) {
						clearClipboard();
					} else {
						selected.add(displayedItems.get(i));
					}
				}
			}

			ApplicationEx.getInstance().increaseCleanCount();
			Locale locale = getResources().getConfiguration().locale;
			if (RatePrefs.isRatingAllowed(this)) {
				// The rating launch counter is only raised when rating is allowed and the UI
				// language code is not "in".
				if (!locale.getLanguage().equals("in")) {
					RatePrefs.setLaunchTimes(this, RatePrefs.getLaunchTimes(this) + 1);
				}
			}

			SharedPreferences.Editor editor = ApplicationEx.getPrefs(this).edit();
			editor.putLong("lasttime_mem_boost", System.currentTimeMillis());
			editor.apply();
			SharedPreferences prefs = ApplicationEx.getPrefs(this);
			// This counter goes up once per boost; onResume reads it and resets it to zero when it
			// shows the accessibility dialog at 8 or more.
			int counter = prefs.getInt("show_dialog_number", 0);
			prefs.edit().putInt("show_dialog_number", ++counter).apply();

			Intent intent = new Intent(this, CleanResultActivity.class);
			intent.putExtra("result_mode", ToolType.MemoryBoost.toString());
			intent.putExtra("results", selectedBytes);
			intent.putExtra("fromDeviceInfo", deviceInfoSource);
			intent.putExtra("fromWarning", warningSource);
			// A quick battery boost asks the result screen to go back to the main screen ("tomain"
			// 1); otherwise 0.
			intent.putExtra("tomain", quickBatteryBoost ? 1 : 0);
			intent.putExtra("quick_battery_delay_boost", quickBatteryBoost);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			EventBus.getDefault().post(new ItemGroup(selected, 1));
			finish();
		}
	}

	/**
	 * Fills the reused widget dialog with a title and three text lines joined by newlines. The OK
	 * button is hidden, so the action button, made able to close the dialog by setting
	 * dialogCancelable, is the only way to close it besides back.
	 */
	private void showBoostWidget() {
		dialogCancelable = true;
		widgetTitle.setText(getResources().getString(R.string.gi));
		String line1 = getResources().getString(R.string.gf);
		String line2 = getResources().getString(R.string.gg);
		String line3 = getResources().getString(R.string.gh);
		String body = line1 + "\n" + line2 + "\n" + line3;
		widgetMessage.setText(body);
		widgetActionButton.setText(getResources().getString(R.string.ge));
		widgetOkButton.setVisibility(View.GONE);
		if (!isFinishing())
			widgetDialog.show();
	}

	private void updateCountText() {
		if (displayedItems != null) {
			// Shows the size of displayedItems, which lags allItems between batch refreshes during
			// a scan.
			String msg = String.format(Locale.getDefault(), "%d", displayedItems.size());
			countText.setText(msg);
		}
	}

	/**
	 * Called from onResume after the user stopped an app. It drops every displayed item whose
	 * package IconLoader reports as neither running nor protected, posting ItemGroup with the
	 * item's score (its pid) for each removed row. synchronized keeps two calls from pruning the
	 * list at the same time.
	 */
	private synchronized void removeFilteredItems() {
		// Operator precedence makes this "list missing, or neither flag set", so the walk only
		// runs after a stop action has set needsRefresh or autoStartPending.
		if (displayedItems == null || !needsRefresh && !autoStartPending) return;
		Iterator<AppItem> iter = displayedItems.iterator();
		while (iter.hasNext()) {
			AppItem item = iter.next();
			if (!appManager.isRunning(item.message)
					&& !appManager.isProtected(item.message)) {
				EventBus.getDefault().post(new ItemGroup(item.getScore(), 0));
				// Removing through the iterator keeps the loop valid while the list shrinks.
				iter.remove();
				listAdapter.notifyDataSetChanged();

				try {
					// When the screen came from the restart notification, the banner is hidden
					// once its own package is among the removed rows. autoStartPending is cleared
					// on any removal in this mode, matching package or not.
					if (getIntent().hasExtra("fromRestartServiceNotify")) {
						String pkgName = getIntent().getStringExtra("auto_pkg");
						if (!TextUtils.isEmpty(pkgName) && pkgName.equals(item.message)) {
							findViewById(R.id.l5).setVisibility(View.GONE);
						}
						autoStartPending = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// Resizes the list to its rows, since they may be fewer now. autoStartPending is only
		// cleared inside the notification branch, so it can stay set for a later onResume.
		new ListViewHeightUtil().setListViewHeightByChildren(appListView);
		needsRefresh = false;
	}

	@SuppressLint("NewApi")
	private String getClipboardText() {

		String text = "";

		try {
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null && clipboard.hasText())
					text = String.valueOf(clipboard.getText());
				if (text == null)
					text = "";
				return text.trim();
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null && clipboard.hasText())
					text = String.valueOf(clipboard.getText());
				if (text == null)
					text = "";
				return text.trim();
			}
		} catch (Exception e) {
			return text.trim();
		}
	}

	/**
	 * Sets up the confirm dialog for the chosen mode. Root mode shows rootStatusView and hides the
	 * close button; the other mode does the reverse. The message depends on canKill: root with
	 * canKill shows oo and the i5 label, root without canKill shows on and the ht label, no root
	 * with canKill shows om, and no root without canKill shows on. Without root the confirm label
	 * stays as showAppInfo left it.
	 */
	private void updateStatusViews() {
		if (rootEnabled) {
			rootStatusView.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			dialogHint.setVisibility(View.GONE);

			if (canKill) {
				confirmButton.setText(getResources().getString(R.string.i5));
				dialogMessage.setText(R.string.oo);
				return;
			} else {
				confirmButton.setText(getResources().getString(R.string.ht));
			}
		} else {
			rootStatusView.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			dialogHint.setVisibility(View.GONE);

			if (canKill) {
				dialogMessage.setText(R.string.om);
				return;
			}
		}

		dialogMessage.setText(R.string.on);
	}

	/**
	 * Starts two threads. The first is a watchdog: it clears scanResponded, waits 10 seconds and
	 * dismisses the progress dialog if no answer came. The second stops the processes for each
	 * entry of packageFiles through IconLoader.killProcesses. Each callback answer posts what=0,
	 * and a false return posts what=2 and stops at that entry, so either ends the progress dialog
	 * through uiHandler.
	 */
	private void runBoostTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					scanResponded = false;
					Thread.sleep(10000);
					if (!scanResponded && !isFinishing()) {
						appInfoDialog.dismiss();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String key : packageFiles.keySet()) {
					boolean success = appManager.killProcesses(new StringCallback() {
						@Override
						public void onResult(String status) {
							Message msg = new Message();
							msg.what = 0;
							uiHandler.sendMessage(msg);
						}
					}, packageFiles.get(key), key, !canKill);
					if (!success) {
						uiHandler.sendEmptyMessage(2);
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * Shows the AppStatusDialog prepared by showAppInfo or showItemDetail; a failed show is only
	 * logged.
	 */
	private void showProgressDialog() {
		if (!isFinishing()) {
			try {
				appInfoDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the installed app's icon, falling back to the platform default app icon when the
	 * name is empty, the package cannot be found or loading it runs out of memory.
	 */
	protected Drawable getAppIcon(String packageName) {
		Drawable icon = null;
		if (TextUtils.isEmpty(packageName)) {
			icon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		} else {
			try {
				icon = packageManager.getApplicationIcon(packageName);
			} catch (Exception ignore) {
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				icon = null;
			}
			if (icon == null) {
				icon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}
		}

		return icon;
	}

	/**
	 * Stable partition: selected items first, then the rest, each group keeping its order. For
	 * example [A selected, B, C selected] becomes [A, C, B]. The list is rebuilt in place because
	 * the adapter holds this same instance.
	 */
	void sortSelectedFirst() {
		List<AppItem> sorted = new ArrayList<AppItem>();
		Iterator<AppItem> iter = displayedItems.iterator();

		AppItem item;
		while (iter.hasNext()) {
			item = iter.next();
			if (item.selected) {
				sorted.add(item);
			}
		}

		iter = displayedItems.iterator();

		while (iter.hasNext()) {
			item = iter.next();
			if (!item.selected) {
				sorted.add(item);
			}
		}

		displayedItems.clear();
		displayedItems.addAll(sorted);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the total into the header: getSizeUnitIndex 3 gives GB, 2 gives MB, any other index
	 * gives KB, and the number comes from formatSizeCompact.
	 */
	protected void updateSizeText(int totalSize) {
		TextView sizeUnit = (TextView) headerView.findViewById(R.id.ek);
		String unit;
		switch (FileSizeFormatter.getSizeUnitIndex(totalSize)) {
			case 3:
				unit = "GB";
				break;
			case 2:
				unit = "MB";
				break;
			default:
				unit = "KB";
		}

		sizeUnit.setText(unit);
		TextView sizeText = (TextView) headerView.findViewById(R.id.l0);
		sizeText.setText(FileSizeFormatter.formatSizeCompact(totalSize));
	}

	/**
	 * Opens the detail for the tapped row. The bounds check also filters taps on the footer view,
	 * whose position equals displayedItems.size(). Cleanable rows get a DescriptionDialog that
	 * clears the clipboard and removes the row. Process rows fill the shared detail dialog, start
	 * the background lookup and rebind all its listeners to this row's index, because the dialogs
	 * are reused for every row.
	 */
	protected void showItemDetail(final int i, String pkgName) {
		if (i >= 0 && i < displayedItems.size()) {
			final AppItem item = listAdapter.itemAt(i);
			if (item.cleanable) {
				DescriptionDialog dialog = new DescriptionDialog(this, i, item);
				dialog.setListener(new BeanIndexListener() {
					@Override
					public void onBeanAt(int index, AppItem bean) {
						// Removing the row then resizing the list keeps the list's fixed height
						// matching its contents.
						clearClipboard();
						listAdapter.removeItemAt(index);
						listAdapter.notifyDataSetChanged();
						new ListViewHeightUtil().setListViewHeightByChildren(appListView);
					}

					@Override
					public void onItemAt(int arg0, TreeNode arg1) {
					}
				});

				if (!isFinishing()) dialog.show();
			} else {
				itemTitle.setText(pkgName);
				itemIcon.setImageDrawable(getAppIcon(displayedItems.get(i).message));
				itemNameText.setText(displayedItems.get(i).getVersion());
				itemSizeText.setText(displayedItems.get(i).getName());
				appInfoRow.setVisibility(View.VISIBLE);
				uninstallText.setVisibility(View.VISIBLE);
				ignoreIcon.setVisibility(View.VISIBLE);
				// This interim dialog is replaced by showAppInfo once the lookup finishes.
				appInfoDialog = new AppStatusDialog(this, item);
				rootRow.setVisibility(View.VISIBLE);
				// This interim status stays until the lookup result arrives through uiHandler.
				statusText.setText(R.string.op);
				statusText.setTextColor(getResources().getColor(R.color.bs));
				// The lookup runs off the UI thread; its result comes back as a what=1 message.
				new Thread(new Runnable() {
					public void run() {
						dispatchSelectedApp(item);
					}
				}).start();
				actionIcon.setImageDrawable(getAppIcon(displayedItems.get(i).message));
				actionTitle.setText(displayedItems.get(i).getVersion());
				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// runBoostTask starts its own threads, so this outer thread only launches
						// them; the confirm dialog closes and the progress dialog opens right
						// away.
						new Thread(new Runnable() {
							public void run() {
								runBoostTask();
							}
						}).start();
						confirmDialog.dismiss();
						showProgressDialog();
					}
				});
				View btnBar = dialogView.findViewById(R.id.u1);
				btnBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						confirmDialog.dismiss();
					}
				});
				// Rows typed FLAG_SYSTEM_APP, which onEventMainThread gives to foreground
				// processes, have the app info row hidden.
				if (displayedItems.get(i).appType == AppType.FLAG_SYSTEM_APP) {
					appInfoRow.setVisibility(View.GONE);
				}

				if (displayedItems.get(i).selected) {
					removeText.setText(getResources().getString(R.string.tj));
				} else {
					removeText.setText(getResources().getString(R.string.tm));
				}
				// Keyboard and VPN packages get greyed, unclickable stop actions and no new
				// listeners.
				if (isInputMethodPackage(displayedItems.get(i).getMessage(), getApplicationContext())) {
					uninstallText.setClickable(false);
					ignoreIcon.setClickable(false);
					uninstallText.setTextColor(getResources().getColor(R.color.bo));
				} else {
					uninstallText.setTextColor(getResources().getColor(R.color.bs));
					uninstallText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// needsRefresh makes the next onResume call removeFilteredItems, which
							// drops the row if the package has stopped.
							needsRefresh = true;
							OverlayMessenger.getInstance(TaskActivity.this);
							// PowerBoostActivity performs the stop when it can start; otherwise
							// ProcessUtils.killProcess is called directly.
							boolean launchedBoost = PowerBoostActivity.startIfSupported(TaskActivity.this, displayedItems.get(i).message);
							// When PowerBoostActivity cannot start, the process is stopped
							// directly instead.
							if (!launchedBoost) {
								ProcessUtils.killProcess(TaskActivity.this, displayedItems.get(i).message);
							}
							scanDialog.dismiss();
						}
					});
					ignoreIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							needsRefresh = true;
							OverlayMessenger.getInstance(TaskActivity.this);
							boolean launchedBoost = PowerBoostActivity.startIfSupported(TaskActivity.this, displayedItems.get(i).message);
							if (!launchedBoost) {
								ProcessUtils.killProcess(TaskActivity.this, displayedItems.get(i).message);
							}
							scanDialog.dismiss();
						}
					});
				}
				removeIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the row's selection; the boost total is not recomputed here.
						listAdapter.toggleSelected(i);
						listAdapter.notifyDataSetChanged();
						scanDialog.dismiss();
					}
				});
				removeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listAdapter.toggleSelected(i);
						listAdapter.notifyDataSetChanged();
						scanDialog.dismiss();
					}
				});
				searchIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGoogleSearch(displayedItems.get(i).message);
					}
				});
				itemActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The index is checked again because the list may have changed between
						// opening the dialog and this tap. After removal the size total, boost
						// label and count are rebuilt in that order, since the label reads
						// selectedSize.
						if (i >= 0 && i < displayedItems.size()) {
							listAdapter.removeItem(displayedItems.get(i));
							listAdapter.notifyDataSetChanged();
							new ListViewHeightUtil().setListViewHeightByChildren(appListView);
							scanDialog.dismiss();
							sumSelectedSize();
							updateBoostButton();
							updateCountText();
						}
					}
				});
				dismissButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						scanDialog.dismiss();
					}
				});
				if (!isFinishing()) {
					try {
						scanDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// This listener is attached after the dialog is shown, but it only acts once
				// showAppInfo has set pendingDetailAction, and it clears that flag so repeated
				// taps open the confirm dialog only once.
				rootRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pendingDetailAction) {
							pendingDetailAction = false;
							scanDialog.dismiss();

							// Root mode needs both the root_switcher preference and a positive
							// hasRoot.
							if (!ApplicationEx.getPrefs(TaskActivity.this).getBoolean("root_switcher", false)) {
								rootEnabled = false;
							} else if (appManager.hasRoot()) {
								rootEnabled = true;
							} else {
								rootEnabled = false;
							}

							updateStatusViews();
							if (!isFinishing())
								confirmDialog.show();
						}
					}
				});


			}
		}
	}

	/**
	 * Totals the selected items in allItems rather than the display list, so the header is current
	 * during a scan while displayedItems lags behind. Math.round takes the long widened to float
	 * and returns an int, so totals above Integer.MAX_VALUE come out as Integer.MAX_VALUE.
	 */
	void sumAllSizes() {
		selectedSize = 0;
		selectedBytes = 0;
		Iterator<AppItem> i = allItems.iterator();

		long sum = 0;
		while (i.hasNext()) {
			AppItem item = i.next();
			if (item.selected) {
				sum += item.getTimestamp();
			}
		}

		selectedBytes = sum;
		selectedSize = Math.round(selectedBytes);
		updateSizeText(selectedSize);
	}

	/**
	 * Opens the detail dialog with the fixed title string for process rows.
	 */
	protected void showDetailAt(int i) {
		showItemDetail(i, getResources().getString(R.string.e5));
	}

	/**
	 * Same total as sumAllSizes but over the displayed rows; used after the scan and after a row
	 * is removed. Called in onCreate with an empty list, it sets both totals to 0.
	 */
	void sumSelectedSize() {
		selectedSize = 0;
		selectedBytes = 0;
		Iterator<AppItem> i = displayedItems.iterator();

		long sum = 0;
		while (i.hasNext()) {
			AppItem item = i.next();
			if (item.selected) {
				sum += item.getTimestamp();
			}
		}

		selectedBytes = sum;
		selectedSize = Math.round(selectedBytes);
		updateSizeText(selectedSize);
	}

	/**
	 * Long-press menu for a row: shows its icon and process name, labels the button by the row's
	 * selection state and toggles that state when pressed.
	 */
	protected void showItemMenu(final int i) {
		if (i >= 0 && i < displayedItems.size()) {
			menuAppIcon.setImageDrawable(getAppIcon(displayedItems.get(i).message));
			menuAppName.setText(displayedItems.get(i).getVersion());
			if (displayedItems.get(i).selected) {
				detailRemoveButton.setText(getResources().getString(R.string.e2));
			} else {
				detailRemoveButton.setText(getResources().getString(R.string.e7));
			}
			detailRemoveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listAdapter.toggleSelected(i);
					listAdapter.notifyDataSetChanged();
					detailDialog.dismiss();
				}
			});
			if (!isFinishing()) {
				try {
					detailDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Three labels: a waiting text before the scan ends, the boost text plus formatted size and
	 * unit when something is selected, and the bare boost text when the total is 0.
	 */
	void updateBoostButton() {
		String label;
		if (!resultReady) {
			label = getResources().getString(R.string.qb);
			boostButton.setText(label);
		} else if (selectedSize > 0) {
			label = getResources().getString(R.string.ec) + " " + FileSizeFormatter.formatSizeCompact(selectedSize) + FileSizeFormatter.getSizeUnitSuffix(selectedSize);
			boostButton.setText(label);
		} else {
			boostButton.setText(getResources().getString(R.string.ec));
		}
	}

	@SuppressLint("NewApi")
	public boolean clearClipboard() {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText("");
			} else {
				android.content.ClipboardManager
						clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("", "");
				clipboard.setPrimaryClip(clip);
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Called from the final scan event on the UI thread, so the Handler uses that looper and
	 * finishBoost runs there 500 ms later.
	 */
	public void scheduleBoost() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				finishBoost();
			}
		}, 500);
	}

	/**
	 * Computes the used-memory percentage as (total - available) / total * 100, rounded: with
	 * 4,000,000,000 total and 1,000,000,000 available this gives 75. It shows used / total, sets
	 * the bar's target, then animates from 0 to that percentage over 2 seconds. Each frame
	 * recolours the text and bar through getProgressColors and blends the header and footer by the
	 * fraction reached.
	 */
	public void updateMemoryProgress() {
		final int targetPercent = (int) Math.round((float) (MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this)) / MemoryUtil.getTotalMemory() * 1.0D * 100.0D);

		memoryText.setText(FileSizeFormatter.formatSizeOrZero(MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this)) + " / " + FileSizeFormatter.formatSizeOrZero(MemoryUtil.getTotalMemory()));
		progressBar.setTotalProgress(targetPercent);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				ValueAnimator animator = ValueAnimator.ofInt(0, targetPercent);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(ValueAnimator animation) {
						int percentInt = (Integer)animation.getAnimatedValue();
						percentText.setText(percentInt + "%");
						int[] colors = getProgressColors(targetPercent, percentInt);
						percentText.setTextColor(Color.rgb(colors[0], colors[1], colors[2]));
						progressBar.setProgressColor(colors);
				// The fraction is percentInt / targetPercent, so both backgrounds reach the
				// interpolator's end colour as the animation ends.
				TaskActivity.this.headerBackground.setBackgroundColor(TaskActivity.this.colorInterpolator.interpolate((float) ((double) percentInt * 1.0D / (double) targetPercent)));
				TaskActivity.this.footerBackground.setBackgroundColor(TaskActivity.this.colorInterpolator.interpolate((float) ((double) percentInt * 1.0D / (double) targetPercent)));
					}
				});
				animator.addListener(new Animator.AnimatorListener() {
					public void onAnimationCancel(Animator animation) {
					}

					public void onAnimationEnd(Animator animation) {
					}

					public void onAnimationRepeat(Animator animation) {
					}

					public void onAnimationStart(Animator animation) {
					}
				});
				animator.setDuration(2000);
				animator.setInterpolator(new LinearInterpolator());
				animator.start();
			}
		});
	}

	public void onAutoStartUpMgr(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AutoStartAppActivity.class);
		startActivity(intent);
	}

	/**
	 * After the default back handling, onReturn posts LeaveTaskEvent and decides whether to open
	 * MainActivity.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		onReturn((View)null);
	}

	/**
	 * Ignored during a quick battery boost, because the boost is then scheduled when the scan
	 * ends; finishBoost itself also waits for resultReady.
	 */
	public void onBoost(View v) {
		if(!this.quickBatteryBoost) {
			Analytics.getInstance().logButtonClick("MemoryBoost-Boost");
			this.finishBoost();
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (ApplicationEx) this.getApplication();
		this.setContentView(R.layout.au);
		// These two extras are forwarded to CleanResultActivity by finishBoost, and
		// "fromDeviceInfo" also decides where onReturn goes.
		this.deviceInfoSource = this.getIntent().getIntExtra("fromDeviceInfo", 0);
		this.warningSource = this.getIntent().getIntExtra("fromWarning", 0);
		if(this.warningSource == 1) {
			int ids = this.getIntent().getIntExtra("customCommand", 0);
			Analytics.getInstance().logButtonClick(String.format("Notification-TaskActivity-%d", ids));
		}

		this.displayedItems = new ArrayList<AppItem>();
		this.allItems = new ArrayList<AppItem>();
		if(this.getIntent() != null) {
			this.quickBatteryBoost = this.getIntent().getBooleanExtra("quick_battery_delay_boost", false);
		}

		this.viewBinder = new AQuery(this);
		this.viewBinder.id(R.id.e3).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				TaskActivity.this.onReturn(v);
			}
		}).image(DrawableLoader.load(this, R.xml.o).tint(-1));
		this.viewBinder.id(R.id.dr).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				TaskActivity.this.onBoost(v);
			}
		});
		this.viewBinder.id(R.id.kv).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				Analytics.getInstance().logButtonClick("MemoryBoost-MenuShow");
				TaskActivity.this.onShowMenu(v);
			}
		});
		this.viewBinder.id(R.id.kw).image(DrawableLoader.load(this, R.xml.n).tint(-1));
		this.viewBinder.id(R.id.la).image(DrawableLoader.load(this, R.xml.q));
		this.needsRefresh = false;
		this.autoStartPending = false;
		this.progressBar = (JunkProgressBar)this.findViewById(R.id.eo);
		this.memoryText = (TextView)this.findViewById(R.id.l3);
		LayoutInflater footerInflater = (LayoutInflater)this.getSystemService("layout_inflater");
		this.footerView = footerInflater.inflate(R.layout.fw, (ViewGroup)null);
		// The footer with the auto-start shortcut stays hidden until the scan finishes.
		this.footerView.setVisibility(View.INVISIBLE);
		new AQuery(this.footerView).id(R.id.f3).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				TaskActivity.this.onAutoStartUpMgr(v);
			}
		});

		// The overflow popup's positions 0, 1 and 2 follow the order these labels are added; the
		// switch below relies on that order.
		List<LabelHolder> items = new ArrayList<LabelHolder>();
		LabelHolder li1 = new LabelHolder();
		li1.setLabel(this.getString(R.string.t1));
		items.add(li1);
		LabelHolder li2 = new LabelHolder();
		li2.setLabel(this.getString(R.string.t0));
		items.add(li2);
		LabelHolder li3 = new LabelHolder();
		li3.setLabel(this.getString(R.string.gi));
		items.add(li3);
		this.overflowMenu = new SortPopupView(this, items);
		this.overflowMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(int pos) {
				Intent intent;
				switch(pos) {
					case 0:
						intent = new Intent(TaskActivity.this, ProcessAutoKillSettingActivity.class);
						TaskActivity.this.startActivity(intent);
						Analytics.getInstance().logButtonClick("MemoryBoost-MenuAutoKill");
						break;
					case 1:
						intent = new Intent(TaskActivity.this, WhiteListViewActivity.class);
						TaskActivity.this.startActivity(intent);
						Analytics.getInstance().logButtonClick("MemoryBoost-MenuIgnoreList");
						break;
					case 2:
						TaskActivity.this.showBoostWidget();
						Analytics.getInstance().logButtonClick("MemoryBoost-MenuBoostWidget");
				}

			}
		});
		this.boostButton = (Button)this.findViewById(R.id.dr);
		// Tapping the boost button does nothing until the final scan event makes it clickable.
		this.boostButton.setClickable(false);
		this.appManager = new IconLoader(this);
		this.countText = (TextView)this.findViewById(R.id.dz);
		this.hintText = (TextView)this.findViewById(R.id.l4);
		this.viewFlipper = (ViewFlipper)this.findViewById(R.id.kx).findViewById(R.id.ky);
		this.headerBackground = this.findViewById(R.id.kx);
		this.footerBackground = findViewById(R.id.jt);
		this.headerView = this.findViewById(R.id.kz);
		this.percentText = (TextView)this.findViewById(R.id.l2);
		ColorDrawable startColor = (ColorDrawable)this.findViewById(R.id.ja).getBackground();
		// The start colour is read from the R.id.ja view's background, which must be a
		// ColorDrawable for this cast.
		this.colorInterpolator = new ColorInterpolator(startColor.getColor(), -2470586);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService("layout_inflater");
		// Runs on the still-empty list so the header starts at 0 KB.
		this.sumSelectedSize();
		View detailLayout = inflater.inflate(R.layout.ff, (ViewGroup)null);
		// scanDialog is the per-row detail dialog filled by showItemDetail; its views are looked
		// up once here and reused.
		this.scanDialog = new Dialog(this, R.style.ex);
		this.scanDialog.setContentView(detailLayout);
		this.scanDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.itemActionButton = (ButtonFlat)detailLayout.findViewById(R.id.a3l);
		this.dismissButton = (ButtonFlat)detailLayout.findViewById(R.id.a3k);
		this.itemIcon = (ImageView)detailLayout.findViewById(R.id.a37);
		this.itemNameText = (TextView)detailLayout.findViewById(R.id.a39);
		this.itemTitle = (TextView)detailLayout.findViewById(R.id.a3_);
		this.itemSizeText = (TextView)detailLayout.findViewById(R.id.a3b);
		this.searchIcon = (ImageView)detailLayout.findViewById(R.id.a38);
		this.removeIcon = (ImageView)detailLayout.findViewById(R.id.a3c);

		try {
			this.removeIcon.setBackgroundDrawable(DrawableLoader.load(this, R.xml.h));
		} catch (Exception ignore) {
		}

		this.ignoreIcon = (ImageView)detailLayout.findViewById(R.id.a3f);

		try {
			this.ignoreIcon.setBackgroundDrawable(DrawableLoader.load(this, R.xml.i));
		} catch (Exception ignore) {
		}

		this.appInfoRow = detailLayout.findViewById(R.id.a3e);
		this.removeText = (TextView)detailLayout.findViewById(R.id.a3d);
		this.uninstallText = (TextView)detailLayout.findViewById(R.id.a3g);
		this.rootRow = detailLayout.findViewById(R.id.a3h);
		ImageView buttonBar = (ImageView)detailLayout.findViewById(R.id.a3i);

		try {
			buttonBar.setBackgroundDrawable(DrawableLoader.load(this, R.xml.g));
		} catch (Exception ignore) {
		}

		this.statusText = (TextView)detailLayout.findViewById(R.id.a3j);
		this.searchIcon.setImageDrawable(DrawableLoader.load(this, R.xml.l));
		// confirmDialog asks before stopping the looked-up app; updateStatusViews and showAppInfo
		// rewrite its texts per app.
		this.dialogView = View.inflate(this, R.layout.cq, (ViewGroup)null);
		this.confirmDialog = new Dialog(this, R.style.ex);
		this.confirmDialog.setContentView(this.dialogView);
		this.confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.actionIcon = (ImageView)this.dialogView.findViewById(R.id.tw);
		this.actionTitle = (TextView)this.dialogView.findViewById(R.id.tx);
		this.dialogMessage = (TextView)this.dialogView.findViewById(R.id.ty);
		this.dialogHint = (TextView)this.dialogView.findViewById(R.id.tz);
		this.confirmButton = (ButtonFlat)this.dialogView.findViewById(R.id.u2);
		this.closeButton = (ButtonFlat)this.dialogView.findViewById(R.id.u3);
		this.closeButton.setRippleSpeed(100.0F);
		this.rootStatusView = this.dialogView.findViewById(R.id.u0);

		// The stored "theme" value, parsed as an int, picks one of five button colours; any value
		// other than 0 to 3 uses the last one.
		int colorTheme = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));

		if(colorTheme == 0) {
			this.confirmButton.setBackgroundResource(R.color.cl);
			this.closeButton.setBackgroundResource(R.color.cl);
		} else if(colorTheme == 1) {
			this.confirmButton.setBackgroundResource(R.color.cm);
			this.closeButton.setBackgroundResource(R.color.cm);
		} else if(colorTheme == 2) {
			this.confirmButton.setBackgroundResource(R.color.cn);
			this.closeButton.setBackgroundResource(R.color.cn);
		} else if(colorTheme == 3) {
			this.confirmButton.setBackgroundResource(R.color.co);
			this.closeButton.setBackgroundResource(R.color.co);
		} else {
			this.confirmButton.setBackgroundResource(R.color.cp);
			this.closeButton.setBackgroundResource(R.color.cp);
		}

		// canKill is still false at this point, so the dialog starts with the non-kill wording.
		if(this.canKill) {
			this.confirmButton.setText(this.getResources().getString(R.string.i5));
			this.dialogMessage.setText(R.string.oo);
		} else {
			this.confirmButton.setText(this.getResources().getString(R.string.ht));
			this.dialogMessage.setText(R.string.on);
		}

		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaskActivity.this.confirmDialog.dismiss();
			}
		});
		// detailDialog is the long-press menu used by showItemMenu.
		View menuLayout = View.inflate(this, R.layout.fg, (ViewGroup)null);
		this.detailDialog = new Dialog(this, R.style.ex);
		this.detailDialog.setContentView(menuLayout);
		this.detailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.detailRemoveButton = (ButtonFlat)menuLayout.findViewById(R.id.a3o);
		this.menuAppIcon = (ImageView)menuLayout.findViewById(R.id.a3m);
		this.menuAppName = (TextView)menuLayout.findViewById(R.id.a3n);

		View widgetLayout = inflater.inflate(R.layout.c_, (ViewGroup)null);
		this.widgetDialog = new Dialog(this, R.style.ex);
		this.widgetDialog.setContentView(widgetLayout);
		this.widgetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.widgetOkButton = (Button)widgetLayout.findViewById(R.id.sw);
		this.widgetActionButton = (ButtonFlat)widgetLayout.findViewById(R.id.sx);
		this.widgetActionButton.setRippleSpeed(50.0F);
		this.widgetActionButton.setBackgroundColor(ApplicationEx.getPrefs(this).getInt("color", 0));
		this.widgetTitle = (TextView)widgetLayout.findViewById(R.id.st);
		this.widgetMessage = (TextView)widgetLayout.findViewById(R.id.su);
		this.widgetActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(TaskActivity.this.dialogCancelable) {
					TaskActivity.this.widgetDialog.dismiss();
				}

			}
		});
		this.widgetOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaskActivity.this.widgetDialog.dismiss();
			}
		});
		this.appListView = (ListView)this.findViewById(R.id.le);
		// The adapter receives displayedItems itself, so the event handlers change the shown rows
		// by editing that list.
		this.listAdapter = new TaskListAdapter(this, this, this.displayedItems);
		this.appListView.addFooterView(this.footerView);
		this.appListView.setAdapter(this.listAdapter);
		this.appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskActivity.this.showDetailAt(position);
			}
		});
		this.appListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TaskActivity.this.showItemMenu(position);
				return true;
			}
		});
		// When a package is uninstalled while this screen is open, its row is removed and the list
		// redrawn only if the adapter found it.
		this.packageReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
					AppItem foundApp = TaskActivity.this.listAdapter.removeByKey(intent.getDataString());
					if(foundApp != null) {
						TaskActivity.this.listAdapter.notifyDataSetChanged();
					}
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		this.registerReceiver(this.packageReceiver, filter);
		// Registered here and again in onStart if onReturn had unregistered it.
		EventBus.getDefault().register(this);
		this.packageManager = this.getPackageManager();
		this.updateMemoryProgress();
		this.preferences = ApplicationEx.getPrefs(this);

		colorTheme = Integer.parseInt(this.preferences.getString("theme", "0"));

		if(colorTheme == 0) {
			this.itemActionButton.setBackgroundResource(R.color.cl);
			this.detailRemoveButton.setBackgroundResource(R.color.cl);
		} else if(colorTheme == 1) {
			this.itemActionButton.setBackgroundResource(R.color.cm);
			this.detailRemoveButton.setBackgroundResource(R.color.cm);
		} else if(colorTheme == 2) {
			this.itemActionButton.setBackgroundResource(R.color.cn);
			this.detailRemoveButton.setBackgroundResource(R.color.cn);
		} else if(colorTheme == 3) {
			this.itemActionButton.setBackgroundResource(R.color.co);
			this.detailRemoveButton.setBackgroundResource(R.color.co);
		} else {
			this.itemActionButton.setBackgroundResource(R.color.cp);
			this.detailRemoveButton.setBackgroundResource(R.color.cp);
		}

		try {
			// The restart-notification banner uses the count and package from the intent, falling
			// back to the values stored in preferences when either is missing, and shows only when
			// both are present.
			if(this.getIntent().hasExtra("fromRestartServiceNotify")) {
				int count = this.getIntent().getIntExtra("auto_count", 0);
				String pkgName = this.getIntent().getStringExtra("auto_pkg");
				if(count == 0 || TextUtils.isEmpty(pkgName)) {
					count = ApplicationEx.getPrefs(this).getInt("notify_auto_count", 0);
					pkgName = ApplicationEx.getPrefs(this).getString("notify_auto_pkg", "");
				}

				if(count != 0 && !TextUtils.isEmpty(pkgName)) {
					ButtonFlat cmdRun = (ButtonFlat)this.findViewById(R.id.l8);
					cmdRun.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ay));

					this.findViewById(R.id.l5).setVisibility(View.VISIBLE);
					ImageView appIconView = (ImageView)this.findViewById(R.id.l6);
					TextView countWidget = (TextView)this.findViewById(R.id.l9);
					String countHint = this.getString(R.string.tq, new Object[] {Integer.valueOf(count)});
					countWidget.setText(Html.fromHtml(countHint));
					appIconView.setImageDrawable(this.getAppIcon(pkgName));
					final String packageName = pkgName;
					// Stops the banner's package and sets autoStartPending so the next onResume
					// prunes the list and hides the banner.
					cmdRun.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OverlayMessenger.getInstance(TaskActivity.this);
							ProcessUtils.killProcess(TaskActivity.this, packageName);
							autoStartPending = true;
						}
					});
				}
			}
		} catch (Exception ignore) {
		}
	}

	protected void onDestroy() {
		// Lets the onStart polling thread leave its loop.
		this.destroyed = true;
		this.unregisterReceiver(this.packageReceiver);
		// onReturn may already have unregistered the activity, hence the check.
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
		if(this.displayedItems != null) {
			this.displayedItems.clear();
		}

		if(this.allItems != null) {
			this.allItems.clear();
		}

	}

	/**
	 * Runs on an EventBus background thread; receiving any ModelBase event counts as the service
	 * having answered, which ends the polling loop in onStart.
	 */
	public void onEventAsync(ModelBase event) {
		this.serviceStarted = true;
	}

	/**
	 * Adds a preselected cleanable row with the event's name as its hint; the adapter is not
	 * notified here, so the row appears on the next refresh.
	 */
	public void onEventMainThread(NameView event) {
		String message = event.getName();
		AppItem item = new AppItem();
		item.cleanable = true;
		item.hint = message;
		item.selected = true;
		item.appType = AppType.FLAG_NORMAL_APP;
		this.displayedItems.add(item);
	}

	/**
	 * With count 0, selects the first displayed row whose message equals the event's label, then
	 * redraws.
	 */
	public void onEventMainThread(LabelItem event) {
		if(event.count == 0) {
			String message = event.getLabel();
			Iterator<AppItem> iter = this.displayedItems.iterator();

			while(iter.hasNext()) {
				AppItem candidate = iter.next();
				if(candidate.message.equals(message)) {
					candidate.selected = true;
					break;
				}
			}

			this.listAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Id 1 empties the display list. Id 2 ends the scan: it copies allItems, sorts by memory
	 * descending and puts selected rows first, then sets the flags, totals, count and button, adds
	 * a clipboard row if there is text, shows the footer, fills the bar and logs the result.
	 */
	public void onEventMainThread(IdHolder event) {
		int message = event.getId();
		if(message == 1) {
			this.displayedItems.clear();
		}

		if(message == 2) {
			this.displayedItems.clear();
			this.displayedItems.addAll(this.allItems);
			Collections.sort(this.displayedItems, new Comparator() {
				public final int compareByValue(AppItem item1, AppItem item2) {
					// Orders by memory value, largest first: values 300, 500 and 100 become 500,
					// 300, 100 before sortSelectedFirst moves selected rows ahead.
					return item1.getTimestamp() > item2.getTimestamp() ? -1 : (item1.getTimestamp() < item2.getTimestamp() ? 1 : 0);
				}

				public int compare(Object object1, Object object2) {
					return this.compareByValue((AppItem) object1, (AppItem) object2);
				}
			});
			this.sortSelectedFirst();

			// Setting finishedLoading also keeps the onStart thread from posting another
			// StartProcessScanEvent.
			this.finishedLoading = true;
			this.resultReady = true;
			long usedMemory = MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this);
			String usedText = FileSizeFormatter.formatSizeOrZero(usedMemory);
			long totalMemory = MemoryUtil.getTotalMemory();
			String totalText = FileSizeFormatter.formatSizeOrZero(totalMemory);
			this.memoryText.setText(usedText + " / " + totalText);
			// The totals are taken before the clipboard row is added, so that row is not part of
			// the boost size.
			this.sumSelectedSize();
			this.updateCountText();
			this.updateBoostButton();
			this.boostButton.setClickable(true);
			String textString = this.getClipboardText();
			if(!TextUtils.isEmpty(textString)) {
				AppItem clipItem = new AppItem();
				clipItem.cleanable = true;
				clipItem.hint = textString;
				clipItem.selected = true;
				clipItem.appType = AppType.FLAG_NORMAL_APP;
				clipItem.setStatus(this.getResources().getColor(R.color.et));
				clipItem.setTimestamp(usedText.length());
				this.displayedItems.add(0, clipItem);
			}

			this.footerView.setVisibility(View.VISIBLE);
			this.listAdapter.notifyDataSetChanged();
			this.progressBar.setProgress(100);
			(new ListViewHeightUtil()).setListViewHeightByChildren(this.appListView);
			// For a quick battery boost, finishBoost runs by itself 500 ms later.
			if(this.quickBatteryBoost) {
				this.scheduleBoost();
			}

			Bundle params = new Bundle();
			params.putString("item_id", "v0002");
			params.putString("item_name", "MemoryScanResult");
			params.putDouble("score", (double) usedMemory);
			params.putDouble("value", (double) totalMemory);
			Analytics.getInstance().logEvent("view_item", params);
		}

	}

	/**
	 * Moves the bar by integer percentage while scanning: first 3 of second 12 gives 25. second
	 * must be non-zero.
	 */
	public void onEventMainThread(Pair result) {
		if(!this.resultReady) {
			int size = result.first;
			this.progressBar.setProgress(size * 100 / result.second);
		}

	}

	/**
	 * Turns one scanned process into a row. System processes start unselected, others selected,
	 * and foreground processes are typed FLAG_SYSTEM_APP, which hides the app info row in the
	 * detail dialog. score holds the pid, message the package, the memory value goes through
	 * setTimestamp with a KB/MB label as in mergeJunkItem, and version holds the process name.
	 */
	public void onEventMainThread(ProcessInfoHolder event) {
		ProcessInfo info = event.getInfo();
		if(info != null) {
			AppItem item = new AppItem();
			if(info.isSystem()) {
				item.selected = false;
				item.setStatus(this.getResources().getColor(R.color.bo));
			} else {
				item.selected = true;
				item.setStatus(this.getResources().getColor(R.color.et));
			}

			if(info.isForeground()) {
				item.appType = AppType.FLAG_SYSTEM_APP;
			} else {
				item.appType = AppType.FLAG_NORMAL_APP;
			}

			item.score = info.getPid();
			item.message = info.getPackageName();
			item.setTimestamp(info.getMemory());
			float size = info.getMemory();
			if(size > 1.0485E06) {
				item.setName((float) ((float) Math.round(size / 1.048576E06 / 0.01) * 0.01) + "MB");
			} else {
				item.setName((float) ((float) Math.round(size / 1024.0 / 0.01) * 0.01) + "KB");
			}

			item.version = info.getProcessName();
			// A package seen before only grows its existing entry; new packages are appended and
			// trigger the batched display refresh.
			if(!this.mergeJunkItem(item)) {
				this.allItems.add(item);
				if(this.batchCounter == 7) {
					this.batchCounter = 0;
					this.displayedItems.clear();
					this.displayedItems.addAll(this.allItems);
					this.listAdapter.notifyDataSetChanged();
					(new ListViewHeightUtil()).setListViewHeightByChildren(this.appListView);
				}

				++this.batchCounter;
				// Posted rather than run inline, so the hint is hidden and the count updated after
				// this event returns.
				this.uiHandler.post(new Runnable() {
					public void run() {
						TaskActivity.this.hintText.setVisibility(View.GONE);
						TaskActivity.this.updateCountText();
					}
				});
			}
		}

		// The header total is recomputed from allItems on every event, including one without
		// process info.
		this.sumAllSizes();
	}

	/**
	 * The menu key opens the overflow popup instead; returning false keeps the system menu closed.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(this.overflowMenu != null && !this.overflowMenu.isShowing()) {
			this.onShowMenu((View)null);
		}

		return false;
	}

	/**
	 * Closes the popup so it is not left attached while the screen is paused.
	 */
	protected void onPause() {
		super.onPause();
		if(this.overflowMenu != null && this.overflowMenu.isShowing() && !this.isFinishing()) {
			this.overflowMenu.dismiss();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if(PowerBoostActivity.isSupported()) {
				(new Thread(new Runnable() {
					String[] packageNames = null;
					Drawable firstIcon = null;

					// Collects the apps in the background, then re-runs itself on the UI thread
					public void run() {
						try {
							if(Looper.myLooper() != Looper.getMainLooper()) {
								// Collects the apps through PowerBoostActivity.collectApps,
								// keeping their paths and the first app's icon for the UI pass.
								List<SelectableItem> apps = PowerBoostActivity.collectApps(TaskActivity.this.getApplicationContext(), 1);
								this.packageNames = new String[apps.size()];

								for(int i = 0; i < apps.size(); ++i) {
									this.packageNames[i] = apps.get(i).path;
								}

								if(this.packageNames.length != 0) {
									this.firstIcon = apps.get(0).icon;
								}

								TaskActivity.this.runOnUiThread(this);
							} else if(this.packageNames != null && this.packageNames.length > 0) {
								// With apps found, the restart banner is hidden and the shortcut
								// group shows the first icon and the count; tapping it hands all
								// collected names to PowerBoostActivity.
								TaskActivity.this.findViewById(R.id.l5).setVisibility(View.GONE);
								ViewGroup group = (ViewGroup)TaskActivity.this.findViewById(R.id.l_);
								group.setVisibility(View.VISIBLE);
								if(this.firstIcon != null) {
									ImageView iconView = (ImageView)TaskActivity.this.findViewById(R.id.la);
									iconView.setImageDrawable(this.firstIcon);
								}

								TextView countView = (TextView)group.findViewById(R.id.lb);
								String packagesHtml = TaskActivity.this.getString(R.string.d7, new Object[]{Integer.valueOf(this.packageNames.length)});
								countView.setText(Html.fromHtml(packagesHtml));
								group.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										PowerBoostActivity.startIfSupported(TaskActivity.this, packageNames);
										Analytics.getInstance().logButtonClick("MemoryBoost-PowerBoost");
									}
								});
								int count = TaskActivity.this.preferences.getInt("show_dialog_number", 0);
								// The accessibility prompt needs all three: more than 48 hours
								// (172,800,000 ms) since first launch, at least 8 finished boosts,
								// and the accessibility service off. The counter is reset to 0
								// first, so it appears again only after 8 more boosts.
								if(System.currentTimeMillis() - TaskActivity.this.app.getFirstLaunchTime() > 172800000L && count >= 8 && !PowerAccessibilityService.isEnabled(TaskActivity.this)) {
									TaskActivity.this.preferences.edit().putInt("show_dialog_number", 0).apply();
									(new AccessibilityDialog(TaskActivity.this)).show();
								}
							} else {
								TaskActivity.this.findViewById(R.id.l_).setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				})).start();
			}

			ApplicationEx.onUserActive();
			// Prunes stopped apps only if a stop action set needsRefresh or autoStartPending.
			this.removeFilteredItems();
			Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
		} catch (Exception ignore) {
		}

	}

	/**
	 * Posts LeaveTaskEvent and stops receiving events before leaving. With "fromDeviceInfo" 1 it
	 * only finishes; otherwise it opens MainActivity with CLEAR_TOP and finishes.
	 */
	public void onReturn(View v) {
		EventBus.getDefault().post(new LeaveTaskEvent());
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		if(this.deviceInfoSource == 1) {
			this.finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Anchors the popup to the menu icon; not shown while finishing.
	 */
	public void onShowMenu(View v) {
		this.viewBinder = new AQuery(this);
		if(!this.isFinishing()) {
			this.overflowMenu.show(this.viewBinder.id(R.id.kv).getView());
		}

	}

	/**
	 * Clears the stop flags, registers again if onReturn had unregistered, and starts the polling
	 * thread.
	 */
	protected void onStart() {
		super.onStart();
		this.destroyed = false;
		this.serviceStarted = false;
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		(new Thread(new Runnable() {
			public void run() {
				// Keep poking the service until it answers
				while(!serviceStarted && !destroyed) {
					// Every 200 ms it starts MainService and pings it, until an event sets
					// serviceStarted or the activity is destroyed.
					SystemClock.sleep(200L);
					startService(new Intent(TaskActivity.this, MainService.class));
					EventBus.getDefault().post(new ServicePingEvent());
				}

				// finishedLoading is set before posting, so the scan is requested at most once per
				// activity instance, even after several onStart calls.
				if(!finishedLoading && !destroyed) {
					finishedLoading = true;
					EventBus.getDefault().post(new StartProcessScanEvent());
				}

			}
		})).start();

	}

	protected void onStop() {
		super.onStop();
	}


}
