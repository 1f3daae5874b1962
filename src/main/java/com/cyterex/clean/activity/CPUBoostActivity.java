/*
 * Runs the cooler scan screen. onCreate reads the intent extras, binds the list and, when
 * isNotifyValid allows, starts the DetectView rotation. The scanFinished flag gates back
 * navigation and leaving the scan. It is set by a 3 s delay when overHeat is 0, or by an
 * ItemListHolder2 event. When overHeat is set, a Timer posts LevelHolder(2) in place of the delay.
 * The event handler fills items and shows the result views. Then the animation's repeat check or
 * the action button calls startResultActivity, which posts events for each item and opens the next
 * screen.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.AppUsageAdapter;
import com.cyterex.clean.model.bean.ProcessInfo;
import com.cyterex.clean.model.event.ActivityStopEvent;
import com.cyterex.clean.model.event.CoolerBoostEvent;
import com.cyterex.clean.model.event.LevelHolder;
import com.cyterex.clean.model.event.ItemListHolder2;
import com.cyterex.clean.model.event.TextHolder;
import com.cyterex.clean.view.DetectView;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Cooler scan screen for CPU (coolType 1) or device (coolType 2). It shows a scan animation, waits
 * for an ItemListHolder2 event, then leads to CleanResultActivity.
 */
public class CPUBoostActivity extends BaseActivity
{
    /**
     * Written on the main thread by the delayed Runnable and by onEventMainThread, and read by the
     * back handlers and the repeat listener.
     */
    private boolean scanFinished;
    /**
     * Backing list of processAdapter; it only grows, through addAll in onEventMainThread.
     */
    private List<ProcessInfo> items;
    private View scanningView;
    private View finishedView;
    private TextView countText;
    private TextView temperatureText;
    private TextView tipText;
    private View detailView;
    private TextView resultText;
    private View resultPanel;
    private Button actionButton;

    private AppUsageAdapter processAdapter;
    private ApplicationEx app;
    DetectView detectView;
    /**
     * 1 selects the CPU cooler; any other value selects the device cooler result mode.
     */
    private int coolType = 1;
    private int overHeat;
    private int fromWarning;
    private int toMain;

    // Opened from a notification shown two hours ago or more: the scan animation is skipped
    private boolean isNotifyValid()
    {
        // With either notification extra present, each call replaces coolType with
        // "notify_click_type" (default 0). onCreate calls this method twice.
        if (this.getIntent().hasExtra("fromCPUNotify") || this.getIntent().hasExtra("fromTemperatureNotify"))
        {
            SharedPreferences prefs = ApplicationEx.getPrefs(this);
            coolType = prefs.getInt("notify_click_type", 0);
            // Times are in seconds. Shown at 1000 and now 8100 gives 7100, so it is still valid;
            // now 8300 gives 7300 and returns false. A missing show time reads as 0, so the check
            // fails.
            long currentTime = System.currentTimeMillis() / 1000;
            long showTime = this.getIntent().getLongExtra("fromNotifyShowTime", 0);
            if (currentTime - showTime >= 7200)
            {
                return false;
            }
        }
        // Without either notification extra this always returns true.
        return true;
    }

    private void startResultActivity()
    {
        // Each item is preceded by a CoolerBoostEvent.
        for (int i = 0; i < items.size(); i++)
        {
            TextHolder holder = new TextHolder();
            holder.setText(items.get(i).getPackageName());
            EventBus.getDefault().post(new CoolerBoostEvent());
            EventBus.getDefault().post(holder);
        }
        // CLEAR_TOP removes any activities above an existing CleanResultActivity in this task, and
        // finish then drops this screen.
        Intent intent = new Intent(this, CleanResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A coolType of 0 read from notify_click_type maps to DeviceCooler here.
        intent.putExtra("result_mode", coolType == 1 ? ToolType.CpuCooler.toString() : ToolType.DeviceCooler.toString());
        intent.putExtra("overHeat", overHeat);
        intent.putExtra("tomain", toMain);
        intent.putExtra("fromWarning", fromWarning);
        startActivity(intent);
        finish();
    }

    /**
     * Touches a view and the adapter, so callers must be on the main thread.
     */
    public void updateCount()
    {
        countText.setText(String.valueOf(items.size()));
        processAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing until scanFinished is true, so the screen cannot be left during the
        // scan.
        if (scanFinished)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        app = (ApplicationEx) this.getApplication();

        Intent intent = getIntent();
        if (intent != null)
        {
            overHeat = intent.getIntExtra("isOverHeat", 0);
            // Defaults to 1 (CPU); isNotifyValid may overwrite it further down.
            coolType = intent.getIntExtra("coolType", 1);
            fromWarning = intent.getIntExtra("fromWarning", 0);
            toMain = intent.getIntExtra("tomain", 0);

            if (fromWarning == 1)
            {
                int customCommand = intent.getIntExtra("customCommand", 0);
                // Locale.US keeps the digits in the event name ASCII whatever the device language.
                Analytics.getInstance().logButtonClick(String.format(Locale.US, "Notification-CPUBoostActivity-%d", customCommand));
            }
        }

        scanningView = this.findViewById(R.id.et);
        finishedView = this.findViewById(R.id.ev);
        actionButton = (Button) this.findViewById(R.id.dr);
        // Uses the same 0–3 mapping as BaseFragmentActivity's styles; any other value gets the
        // last drawable.
        int theme = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));
        if (theme == 0)
        {
            actionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ea));
        }
        else if (theme == 1)
        {
            actionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.e1));
        }
        else if (theme == 2)
        {
            actionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.e5));
        }
        else if (theme == 3)
        {
            actionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.e9));
        }
        else
        {
            actionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.e_));
        }
        actionButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startResultActivity();
            }
        });

        detectView = (DetectView) this.findViewById(R.id.eu);

        ((ImageView) findViewById(R.id.f4)).setImageDrawable(DrawableLoader.load(this, R.xml.a1));
        TextView hint = (TextView) findViewById(R.id.a57);

        // The hint, title and icon are chosen from the intent's coolType, before isNotifyValid can
        // replace it below.
        if (coolType == 2)
        {
            hint.setText(this.getResources().getString(R.string.hf));
            detectView.setDeviceViewResource(R.drawable.id);
        }
        else
        {
            TextView title = (TextView) findViewById(R.id.e4);
            title.setText(R.string.fs);
            hint.setText(this.getResources().getString(R.string.hg));
        }

        View backButton = findViewById(R.id.es);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (scanFinished)
                {
                    onBackPressed();
                }
            }
        });

        ((ImageView) findViewById(R.id.e3)).setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE));
        temperatureText = (TextView) findViewById(R.id.ex);
        countText = (TextView) findViewById(R.id.f5);
        ListView listView = (ListView) findViewById(R.id.f6);
        resultPanel = findViewById(R.id.ew);
        tipText = (TextView) findViewById(R.id.f2);
        detailView = findViewById(R.id.ey);
        resultText = (TextView) findViewById(R.id.f1);
        scanFinished = false;

        items = new ArrayList<>();
        processAdapter = new AppUsageAdapter(this, items);
        listView.setAdapter(processAdapter);
        // With a stale notification neither the rotation nor the repeat listener is set up, so the
        // results open only through the action button.
        if (isNotifyValid())
        {
            scanningView.setVisibility(View.VISIBLE);
            finishedView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            detectView.startRotation();
            detectView.setListener(new DetectView.RepeatListener()
            {
                @Override
                public void onRepeat()
                {
                    // Checked on each animation repeat. The first repeat after scanFinished turns
                    // true cancels the animator and opens the results.
                    if (scanFinished)
                    {
                        detectView.getValueAnimator().cancel();
                        startResultActivity();
                    }
                }
            });
        }
        // Registered after every field is assigned. Non-sticky events posted before this call are
        // not delivered here.
        EventBus.getDefault().register(this);
        // With overHeat 0 the scan counts as finished after 3 s even if no ItemListHolder2 has
        // come. The repeat listener then opens the results with whatever items exist, possibly
        // none.
        if (overHeat == 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    scanFinished = true;
                }
            }, 3000);
        }
        else
        {
            // Timer runs the task on its own thread, and the cancel inside the task ends that
            // thread after its single post.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new LevelHolder(2));
                    timer.cancel();
                }
            };
            if (isNotifyValid())
            {
                // Posts after 3 s while the notification is still valid, and at once otherwise.
                timer.schedule(task, 3000);
            }
            else
            {
                timer.schedule(task, 0);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * greenrobot EventBus delivers to onEventMainThread methods on the main thread. scanFinished
     * is set even for a null or empty list, and then nothing else changes.
     */
    public void onEventMainThread(ItemListHolder2 holder)
    {
        scanFinished = true;
        if (holder.getItems() != null && holder.getItems().size() > 0)
        {
            detectView.getValueAnimator().cancel();
            items.addAll(holder.getItems());
            // The singular string is used for exactly one item and the plural form for anything
            // more.
            if (items.size() == 1)
            {
                resultText.setText(getString(R.string.gc, items.size()));
            }
            else
            {
                resultText.setText(getString(R.string.ga, items.size()));
            }
            updateCount();
            if (coolType == 1)
            {
                // A temperature shows only when a positive reading exists; isCelsius picks between
                // the raw value and the converted one.
                if (ApplicationEx.cpuTemperature > 0)
                {
                    if (app.isCelsius())
                    {
                        temperatureText.setText(ApplicationEx.cpuTemperature + "\u00B0");
                    }
                    else
                    {
                        int value = DeviceTemperature.celsiusToFahrenheit(ApplicationEx.cpuTemperature);
                        temperatureText.setText(value + "\u00B0");
                    }
                }
                scanningView.setVisibility(View.GONE);
                finishedView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
            }
            else
            {
                // This branch applies the same temperature and visibility changes as the coolType
                // 1 branch.
                if (ApplicationEx.cpuTemperature > 0)
                {
                    if (app.isCelsius())
                    {
                        temperatureText.setText(ApplicationEx.cpuTemperature + "\u00B0");
                    }
                    else
                    {
                        int value = DeviceTemperature.celsiusToFahrenheit(ApplicationEx.cpuTemperature);
                        temperatureText.setText(value + "\u00B0");
                    }
                }
                scanningView.setVisibility(View.GONE);
                finishedView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                resultPanel.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Posted on every stop, including when startResultActivity finishes this screen.
        EventBus.getDefault().post(new ActivityStopEvent());
    }

}
