/*
 * Confirmation and progress dialog for removing a list of AppItems. onCreate shows the first
 * item's version, the item count and the summed data size, wires the buttons and registers with
 * EventBus. Confirm hands the items to FileActionListener.onRemove and signals the ToggleListener.
 * Progress then returns as ItemBatch events, which switch the panels and, for a non-empty batch,
 * post an ItemListHolder and record its size. A later SizeHolder event drives a timed sequence
 * through uiHandler: show the done indicator, open CleanResultActivity with the combined size,
 * then close.
 */
package com.cyterex.clean.view.dialog;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.CleanResultActivity;
import com.cyterex.clean.activity.ToolType;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.callback.ToggleListener;
import com.cyterex.clean.model.event.ItemBatch;
import com.cyterex.clean.model.event.ItemListHolder;
import com.cyterex.clean.model.event.SizeHolder;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

import java.util.List;

public final class UninstallDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private FileActionListener listener;
    private ToggleListener cleanRequest;
    private List<AppItem> items;
    private ButtonFlat positiveButton;
    private ButtonFlat negativeButton;
    private ProgressBar loadingBar;
    private ProgressBar countProgress;
    private ImageView statusIcon;
    private View doneIndicator;
    private View progressPanel;
    private View resultPanel;
    private View footerPanel;
    private View buttonsPanel;
    /**
     * Boxed and set only by a non-empty ItemBatch, so such a batch must arrive before a
     * SizeHolder, because handler case 1 adds to it.
     */
    private Long totalSize;

    /**
     * The raw list is stored as List<AppItem>, and onCreate reads items.get(0), so the list must
     * be non-empty.
     */
    public UninstallDialog(Context context, List items) {
        super(context, R.style.h0);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.items = items;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d0);

        loadingBar = (ProgressBar) findViewById(R.id.uw);
        countProgress = (ProgressBar) findViewById(R.id.ur);
        statusIcon = (ImageView) findViewById(R.id.us);
        doneIndicator = findViewById(R.id.ux);
        progressPanel = findViewById(R.id.uv);
        resultPanel = findViewById(R.id.uq);
        footerPanel = findViewById(R.id.uo);
        buttonsPanel = findViewById(R.id.uu);

        loadingBar.setVisibility(View.GONE);
        doneIndicator.setVisibility(View.GONE);

        // With 3 items, uh is formatted with the first item's version, 3 and the total size; a
        // single item uses u5 without a count.
        if (items.size() > 1) {
            ((TextView) (findViewById(R.id.sb)))
                    .setText(Html.fromHtml(getContext().getString(R.string.uh, ((AppItem) items.get(0)).getVersion(), items.size(), formatTotalSize())));
        } else {
            ((TextView) (findViewById(R.id.sb)))
                    .setText(Html.fromHtml(getContext().getString(R.string.u5, ((AppItem) items.get(0)).getVersion(), formatTotalSize())));
        }

        // If the background cannot be loaded, the failure is swallowed and the layout's default
        // background stays.
        try {
            findViewById(R.id.se).setBackgroundDrawable(DrawableLoader.load(context, R.xml.h));
        } catch (Exception e) {

        }

        positiveButton = (ButtonFlat) findViewById(R.id.ns);
        negativeButton = (ButtonFlat) findViewById(R.id.nr);

        positiveButton.setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        findViewById(R.id.sf).setOnClickListener(this);

        // There is no matching registration in onStart, so events arrive only between onCreate and
        // the first onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ns:
                confirmClean();
                break;
            case R.id.nr:
                dismiss();
                break;
            // The sf view calls onClean rather than onRemove, then closes.
            case R.id.sf:
                if (listener != null) {
                    listener.onClean(items);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * When a listener is set, cleanRequest must also be set, since it is called without a null
     * check; with no listener, the dialog just closes.
     */
    public void confirmClean() {
        if (listener != null) {
            listener.onRemove(items);
            cleanRequest.onToggled(true);
        } else {
            dismiss();
        }
        // Set in both branches; an ItemBatch with any status other than 2 resets it to false.
        ApkManagerActivity.isRunning = true;
    }

    public void setCleanRequest(ToggleListener cleanRequest) {
        this.cleanRequest = cleanRequest;
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Example: data sizes of 100 and 250 sum to 350.
     */
    private static Long sumSizes(List<AppItem> items) {
        long sum = 0;
        for (AppItem item : items) {
            sum += item.getDataSize();
        }
        return sum;
    }

    /**
     * Uses the same summing loop as sumSizes, but over the dialog's own list, and returns the
     * formatted text.
     */
    private String formatTotalSize() {
        long sum = 0;
        for (AppItem item : items) {
            sum += item.getDataSize();
        }
        return FileSizeFormatter.formatSizeOrZero(sum);
    }

    /**
     * EventBus runs onEventAsync handlers off the main thread, so the sleeps do not block the UI.
     * Messages 0, 1 and 2 go to uiHandler at about 1.5 s, 2.5 s and 3 s after the event, and views
     * are touched only there.
     */
    public void onEventAsync(SizeHolder holder) {
        SystemClock.sleep(1500);

        Message msg = new Message();
        msg.what = 0;
        uiHandler.sendMessage(msg);

        SystemClock.sleep(1000);

        Message msg1 = new Message();
        msg1.what = 1;
        msg1.obj = holder.getSize();
        uiHandler.sendMessage(msg1);

        SystemClock.sleep(500);
        Message msg2 = new Message();
        msg2.what = 2;
        uiHandler.sendMessage(msg2);

    }

    /**
     * The batch offset serves as a status code: only 2 updates the panels, and every other value
     * just clears isRunning.
     */
    public void onEventMainThread(ItemBatch results) {
        int statusCode = results.getOffset();
        List<AppItem> info = results.getItems();

        TextView statusCount = (TextView) findViewById((R.id.ut));
        TextView statusText = (TextView) findViewById(R.id.uy);

        // Runs for every batch before the switch, so both buttons stay disabled from the first
        // event onward.
        footerPanel.setVisibility(View.VISIBLE);
        buttonsPanel.setVisibility(View.VISIBLE);
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);

        switch (statusCode) {
            case 2:
                resultPanel.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                doneIndicator.setVisibility(View.GONE);
                countProgress.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                statusText.setTextColor(-1382170);
                // For example, a batch of 2 items out of a total of 5 formats uj with "2" and "5".
                statusCount.setText(context.getResources().getString(R.string.uj, String.valueOf(info.size()), String.valueOf(results.getTotal())));
                statusText.setText(context.getResources().getString(R.string.uk));
                // When the batch is not enabled, the counts show but the panels stay in their
                // progress state.
                if (results.isEnabled()) {
                    // An empty batch shows the i1 icon and the ui text, then auto-dismisses after
                    // 1 s.
                    if (info.size() == 0) {
                        countProgress.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        statusCount.setText(context.getResources().getString(R.string.ui));
                        statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.i1));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The stored context must be an Activity for this cast to succeed.
                                if (!((Activity) context).isFinishing()
                                        && (UninstallDialog.this).isShowing()) {
                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 1000);
                    } else {
                        countProgress.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.VISIBLE);
                        statusText.setTextColor(context.getResources().getColor(R.color.er));
                        // Forwards the batch's items to other subscribers and records their summed
                        // size, which handler case 1 adds to later.
                        EventBus.getDefault().post(new ItemListHolder(info));
                        totalSize = sumSizes(info);
                    }
                }
                break;
            default:
                ApkManagerActivity.isRunning = false;
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
     * dialog must be created on a Looper thread such as the main thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (doneIndicator != null && loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                        doneIndicator.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1:
                    // For example, a recorded total of 350 plus a holder size of 50 sends 400 as
                    // the "results" extra.
                    totalSize += (Long) msg.obj;
                    Intent intent = new Intent(context, CleanResultActivity.class);
                    intent.putExtra("result_mode", ToolType.Uninstall.toString());
                    intent.putExtra("results", totalSize);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    break;
                case 2:
                    try {
                        // Closes only while the activity is still alive and the dialog is showing;
                        // exceptions from dismiss are ignored.
                        if (!((Activity) context).isFinishing() && isShowing()) {
                            dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
