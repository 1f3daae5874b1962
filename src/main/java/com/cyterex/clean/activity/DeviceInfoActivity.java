/*
 * Shows a device status screen with hardware details, battery, temperatures, memory, storage and
 * traffic counters, plus an ad slot and a share action. onCreate calls initState first, then
 * builds the rows, registers the battery receiver and starts a monitor thread. Once cameraReady
 * and isResumed are both true, that thread pushes temperatures to MainService.statsManager and
 * posts a CounterState about once a second. EventBus hands the event back on the main thread,
 * where the CPU temperature and traffic rows refresh. Camera details are cached in shared
 * preferences, so later visits skip the camera query.
 */
package com.cyterex.clean.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.LabelAdapter;
import com.cyterex.clean.model.adapter.TwoLineAdapter;
import com.cyterex.clean.model.bean.CardItem;
import com.cyterex.clean.model.event.CounterState;
import com.cyterex.clean.model.event.MemoryChangedEvent;
import com.cyterex.clean.model.event.Reserved;
import com.cyterex.clean.model.event.StatusChangedEvent;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.view.BatteryProgressBar;
import com.cyterex.clean.view.ListViewForScrollView;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.DeviceInfo;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ProcessUtils;
import com.cyterex.util.DrawableLoader;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceInfoActivity extends BaseActivity {

    /**
     * AQuery wrapper over this activity's views, created in onCreate before any update method
     * runs; the update methods depend on it being set.
     */
    private AQuery views;
    /**
     * The same list object that backs cameraAdapter after showDeviceInfo; ensureCameraItem appends
     * to it and then notifies the adapter.
     */
    private List<CardItem> cameraItems;
    /**
     * Running byte totals from the last updateNetSpeed call. A value of 0 means no baseline yet,
     * so the first call seeds it and reports 0 bytes.
     */
    private long lastRxBytes;
    private long lastTxBytes;
    /**
     * Picks the screenshot layout in captureScreenshot. initState sets it to true; only
     * buildCameraItem and buildFrontCameraItem change it, from the number of camera entries.
     */
    private boolean hasDualCamera;
    /**
     * Hold entries returned by DeviceInfo.getCameraResolutions or their cached copies in
     * preferences, not numeric camera ids; backCameraId is set only in the two-entry case.
     */
    private String frontCameraId;
    private String backCameraId;
    private LabelAdapter cameraAdapter;
    private BroadcastReceiver batteryReceiver;
    /**
     * Pixel size of the last bitmap passed to scaleBitmap. captureScreenshot computes every text
     * position from these, so scaleBitmap must run first.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Time in milliseconds of the last accepted share click; clicks within 3000 ms of it are
     * ignored.
     */
    private long lastShareTime;
    /**
     * First set by buildModelItem, then replaced by the model row's subtitle in showDeviceInfo.
     * captureScreenshot draws whichever value it holds last and skips that row when it is empty.
     */
    private String modelName;
    /**
     * Created in onCreate before buildDeviceItems; captureScreenshot reads the screen resolution
     * from it.
     */
    private DeviceInfo hardwareInfo;
    private View collapseView;
    /**
     * Written on the main thread and read by the monitor thread, hence volatile. The monitor only
     * polls while cameraReady and isResumed are both true, and isDestroyed ends its loop.
     */
    private volatile boolean cameraReady;
    private volatile boolean isDestroyed = false;
    private volatile boolean isResumed;
    /**
     * Null until onCreate builds the battery list; the battery receiver stashes any intent that
     * arrives before then.
     */
    private TwoLineAdapter batteryAdapter;
    /**
     * Container for the native ad, looked up in loadAd and hidden when every ad source fails.
     */
    private LinearLayout adLayout;

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity alive; if the activity has been collected, the message is dropped. It is built in
     * initState on the main thread without an explicit Looper, so it dispatches on the main
     * looper.
     */
    private static class DeviceInfoHandler extends Handler {

        private WeakReference<DeviceInfoActivity> activityRef;

        private DeviceInfoHandler(DeviceInfoActivity parent) {
            activityRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceInfoActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    switch (msg.what) {
                        // Message 3 comes from onEventAsync(Reserved). The inner Handler is
                        // created on this same main looper and runs ensureCameraItem 500 ms later,
                        // so the camera row is changed on the thread that owns the adapter.
                        case 3:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.ensureCameraItem();
                                }
                            }, 500L);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in initState; onEventAsync sends to it from a background thread.
     */
    private DeviceInfoHandler handler;

    /**
     * Writes the bitmap as PNG to the file at the URI's path, creating the file when it is absent.
     * Quality 100 is passed, but PNG is lossless and ignores it. Any failure, such as unmounted
     * storage or a missing directory, is printed and the method returns normally, so callers
     * cannot tell whether the file was written.
     */
    public static void saveBitmap(Uri uri, Bitmap b) {
        try {
            File f = new File(uri.getPath());
            f.createNewFile();
            OutputStream outStream = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The input is whole degrees Celsius. When the Celsius preference is off, the value goes
     * through DeviceTemperature.celsiusToFahrenheit. The battery receiver uses this for its
     * temperature row.
     */
    private String formatTemperature(int temp) {
        boolean isCelsius = ApplicationEx.getInstance()
                .isCelsius();
        if (isCelsius) {
            return temp + "°C";
        }
        return DeviceTemperature.celsiusToFahrenheit(temp) + "°F";
    }

    /**
     * Appends a camera row only when the list is already shown (non-empty) and holds no row titled
     * eq. This lets a camera query that produced no row during onCreate run again after a Reserved
     * event. A null result from buildCameraItem leaves the list unchanged.
     */
    private void ensureCameraItem() {
        if (cameraItems != null && cameraItems.size() > 0) {
            boolean found = false;
            for (CardItem item : cameraItems) {
                // The match uses the eq string, the same title both camera builders set.
                if (getString(R.string.eq).equals(item.getTitle())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                CardItem item = buildCameraItem();
                if (item != null) {
                    cameraItems.add(item);
                    cameraAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Prefers the values cached under frontcamera, backcamera and cameranumber. Otherwise it
     * queries the resolutions. One entry gives a single-line row and sets hasDualCamera false; two
     * entries give a two-line row with the iu and pi labels and set it true. Both cases save the
     * result to preferences. A null array returns null, any other length returns a CardItem with
     * no title or subtitle, and an exception returns whatever was built before it.
     */
    private CardItem buildCameraItem() {
        CardItem cameraItem = null;
        DeviceInfo f = new DeviceInfo(getApplicationContext());
        try {
            if (ApplicationEx.getPrefs(this)
                    .getString("frontcamera", null) != null){
                cameraItem = buildFrontCameraItem();
            }else if (f.hasCamera()) {
                cameraItem = new CardItem();
                String[] camerainfo = f.getCameraResolutions();
                if (camerainfo != null && camerainfo.length == 1) {
                    cameraItem.setTitle(getString(R.string.eq));
                    cameraItem.setSubtitle(camerainfo[0]);
                    hasDualCamera = false;
                    // With one entry, frontCameraId takes it and backCameraId is left as it was.
                    frontCameraId = camerainfo[0];
                    ApplicationEx.getPrefs(this)
                            .edit().putBoolean("cameranumber",hasDualCamera).apply();
                    ApplicationEx.getPrefs(this)
                            .edit().putString("frontcamera",frontCameraId).apply();

                } else if (camerainfo != null && camerainfo.length == 2) {
                    cameraItem = new CardItem();
                    cameraItem.setTitle(getString(R.string.eq));
                    cameraItem.setSubtitle(getResources().getString(R.string.iu) + " : " + camerainfo[0] + "\n" + getResources().getString
                        (R.string.pi) + " : " + camerainfo[1]);
                    hasDualCamera = true;
                    frontCameraId = camerainfo[0];
                    backCameraId = camerainfo[1];
                    ApplicationEx.getPrefs(this)
                            .edit().putBoolean("cameranumber",hasDualCamera).apply();
                    ApplicationEx.getPrefs(this)
                            .edit().putString("frontcamera",frontCameraId).apply();
                    ApplicationEx.getPrefs(this)
                            .edit().putString("backcamera",backCameraId).apply();
                } else {
                    if (camerainfo == null) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            return cameraItem;
        }
        return cameraItem;
    }

    /**
     * Same conversion as formatTemperature; updateCpuTemp uses it for the CPU and battery
     * temperature texts.
     */
    private String formatTemperatureText(int temp) {
        boolean isCelsius = ApplicationEx.getInstance()
                .isCelsius();
        if (isCelsius) {
            return temp + "°C";
        }
        return DeviceTemperature.celsiusToFahrenheit(temp) + "°F";
    }

    /**
     * The result depends on whether MODEL already contains MANUFACTURER, ignoring case. With
     * manufacturer "acme" and model "acme X1", modelName is "Acme X1", and the subtitle drops the
     * manufacturer's length, giving " X1" with a leading space. With model "X1", modelName is
     * "Acme X1" and the subtitle is "X1". This item is position 0, which showDeviceInfo moves into
     * the header; exceptions are printed and leave the item as built so far.
     */
    private CardItem buildModelItem() {
        CardItem modelItem = new CardItem();
        modelItem.setTitle("modelName");
        try {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            if (model.toLowerCase().contains(manufacturer.toLowerCase())) {
                modelName = model.substring(0, 1).toUpperCase() + model.substring(1);
                modelItem.setSubtitle(modelName.substring(manufacturer.length()));
            } else {
                modelName = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1) + " "
                        + model;
                modelItem.setSubtitle(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelItem;
    }

    /**
     * With 8 cores, the subtitle reads the hardware name, then "8" followed by the fq string, then
     * the max frequency text. A count of 1 or less uses fp instead of fq.
     */
    private CardItem buildCpuItem() {
        CardItem cpuItem = new CardItem();
        int cpuCoreCount = DeviceInfo.getCpuCoreCount();
        String cpuModel = DeviceInfo.getMaxCpuFreq();
        String subTitle = cpuCoreCount > 1 ? (cpuCoreCount + getString(R.string.fq))
                : (cpuCoreCount + getString(R.string.fp));
        subTitle += " " + cpuModel;
        cpuItem.setSubtitle(DeviceInfo.getHardwareName() + " "+subTitle);
        cpuItem.setTitle(getResources().getString(R.string.wp));
        return cpuItem;
    }

    /**
     * Shows the DeviceInfo.getTotalMemory() text under the lg title; captureScreenshot draws the
     * same text next to lg.
     */
    private CardItem buildKernelItem() {
        CardItem kernelItem = new CardItem();
        kernelItem.setSubtitle(DeviceInfo.getTotalMemory());
        kernelItem.setTitle(getResources().getString(R.string.lg));
        return kernelItem;
    }

    /**
     * Builds a one- or two-line subtitle. The first line is the ua label with IconLoader's total
     * memory text, or N/A if that throws. A second line with the u9 label follows only when the
     * total storage text is not the literal "Unknown". A failure on the storage line is printed
     * and leaves just the first line.
     */
    private CardItem buildRomItem() {
        CardItem romItem = new CardItem();
        romItem.setTitle(getResources().getString(R.string.sk));
        StringBuilder romInfo = new StringBuilder();
        IconLoader f = new IconLoader(this);
        try {
            romInfo.append(getResources().getString(R.string.ua)).append(" ").append(f.totalMemoryText());
        } catch (Exception e) {
            romInfo.append(getResources().getString(R.string.ua)).append(" N/A");
        }
        try {
            String totalStorage = f.totalStorageText();
            if (!"Unknown".equals(totalStorage)) {
                romInfo.append("\n").append(getResources().getString(R.string
                        .u9)).append(" ").append(totalStorage);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        romItem.setSubtitle(romInfo.toString());
        return romItem;
    }

    /**
     * Shows the screen resolution from DeviceInfo under the qe title; captureScreenshot draws the
     * same value.
     */
    private CardItem buildWifiItem() {
        CardItem wifiItem = new CardItem();
        wifiItem.setTitle(getResources().getString(R.string.qe));
        DeviceInfo i = new DeviceInfo(getApplicationContext());
        wifiItem.setSubtitle(i.getScreenResolution());
        return wifiItem;
    }

    /**
     * Rebuilds the camera row from preferences alone, without querying the camera, and returns
     * null when nothing is cached under frontcamera. It also restores hasDualCamera, frontCameraId
     * and backCameraId for the screenshot. The back value is read only when cameranumber is true.
     * An exception leaves null or a partly filled row.
     */
    private CardItem buildFrontCameraItem() {
        CardItem frontCameraItem = null;
        if (ApplicationEx.getPrefs(this)
                .getString("frontcamera", null) != null) {
            try {
                hasDualCamera = ApplicationEx.getPrefs(this)
                        .getBoolean("cameranumber",false);
                if (hasDualCamera) {
                    backCameraId = ApplicationEx.getPrefs(this)
                            .getString("backcamera",null);
                }
                frontCameraId = ApplicationEx.getPrefs(this)
                        .getString("frontcamera",null);
                frontCameraItem = new CardItem();
                frontCameraItem.setTitle(getString(R.string.eq));
                if(hasDualCamera) {
                    frontCameraItem.setSubtitle(getResources().getString(R.string.iu) + " : " + frontCameraId
                            + "\n" + getResources().getString
                            (R.string.pi) + " : " + backCameraId);
                }else{
                    frontCameraItem.setSubtitle(frontCameraId);
                }
            }catch (Exception e){
            }
        }
        return frontCameraItem;
    }

    private CardItem buildVersionItem() {
        CardItem versionItem = new CardItem();
        versionItem.setTitle(getResources().getString(R.string.sw));
        versionItem.setSubtitle(Build.VERSION.RELEASE);
        return versionItem;
    }

    /**
     * The six fixed rows are built first, then the camera row. The order of the adds is the
     * display order, and position 0 must stay the model row because showDeviceInfo removes it for
     * the header. The camera row is left out when buildCameraItem returns null; ensureCameraItem
     * can add it later.
     */
    private List<CardItem> buildDeviceItems() {
        List<CardItem> items = new ArrayList<>();
        CardItem modelItem = buildModelItem();
        CardItem cpuItem = buildCpuItem();
        CardItem kernelItem = buildKernelItem();
        CardItem romItem = buildRomItem();
        CardItem wifiItem = buildWifiItem();
        CardItem versionItem = buildVersionItem();
        CardItem cameraItem = buildCameraItem();
        items.add(modelItem);
        items.add(cpuItem);
        items.add(kernelItem);
        items.add(romItem);
        items.add(wifiItem);
        items.add(versionItem);
        if (cameraItem != null) {
            items.add(cameraItem);
        }
        return items;
    }

    /**
     * Refreshes the temperature widgets from ApplicationEx.cpuTemperature and batteryTemperature.
     * A CPU reading above 0 shows h_ and sets the hb text and ha bar; otherwise h_ is hidden. The
     * readings go to setProgress as raw degrees, so 45 degrees gives progress 45.
     */
    private void updateCpuTemp() {
        int batteryTemp;
        if (ApplicationEx.cpuTemperature > 0) {
            views.id(R.id.h_)
                    .visibility(View.VISIBLE)
                    .clicked(new View.OnClickListener() {
                        public void onClick(View v) {
                            startCoolActivity(0);
                            Analytics.getInstance().logButtonClick("Device-CPUCool");
                        }
                    });
            views.id(R.id.hb).text(getResources().getString(R.string.wp)+": "+formatTemperatureText(ApplicationEx.cpuTemperature));
            try {
                BatteryProgressBar p = (BatteryProgressBar) findViewById(R.id.ha);
                p.setProgressColor(0xff00a551);
                p.setProgress(ApplicationEx.cpuTemperature);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            views.id(R.id.h_).visibility(View.GONE);
        }
        // Negative battery readings are treated as 0, meaning no reading.
        if (ApplicationEx.batteryTemperature > 0) {
            batteryTemp = ApplicationEx.batteryTemperature;
        } else {
            batteryTemp = 0;
        }
        // With no battery reading, hf reads N/A and hd is hidden. h9 is hidden only when the CPU
        // reading is also exactly 0.
        if (batteryTemp == 0) {
            views.id(R.id.hf)
                    .text("N/A");
            views.id(R.id.hd).visibility(View.GONE);
            if(ApplicationEx.cpuTemperature == 0){
                views.id(R.id.h9).visibility(View.GONE);
            } else {
                views.id(R.id.h9).visibility(View.VISIBLE);
            }
        } else {
            views.id(R.id.hd).visibility(View.VISIBLE);
            views.id(R.id.h9).visibility(View.VISIBLE);
            views.id(R.id.hf)
                    .text(getResources().getString(R.string.dg) + ": " + formatTemperatureText(batteryTemp));
            try {
                BatteryProgressBar progressBar = (BatteryProgressBar) findViewById(R.id.he);
                progressBar.setProgressColor(0xff00a551);
                progressBar.setProgress(batteryTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The hd click handler is attached again on every call, whether or not hd is visible.
        views.id(R.id.hd)
                .clicked(new View.OnClickListener() {
                    public void onClick(View v) {
                        startCoolActivity(1);
                        Analytics.getInstance().logButtonClick("Device-BatteryCool");
                    }
                });
    }


    /**
     * Used memory is the total from MemoryUtil minus the available amount, and the bar shows the
     * used share. With 4 GB total and 1 GB available, used is 3 GB and percent is 75. If
     * formatSize throws, the text becomes N/A but the bar is still set.
     */
    private void updateMemoryInfo() {
        StringBuffer useMemText = new StringBuffer();
        IconLoader loader = new IconLoader(getApplicationContext());
        long totalMemory = MemoryUtil.getTotalMemory();
        long usedMemory = totalMemory - MemoryUtil.getAvailableMemory(getApplicationContext());
        double rate = (((double) usedMemory) * 1.0d) / ((double) totalMemory);
        int percent = (int) (100.0d * rate);
        try {
            useMemText.append(loader.formatSize(usedMemory));
            useMemText.append(" / ").append(loader.formatSize(totalMemory));
        } catch (Exception e) {
            useMemText = new StringBuffer();
            useMemText.append("N/A");
        }
        views.id(R.id.hl).
                text(useMemText.toString());
        BatteryProgressBar p = (BatteryProgressBar) findViewById(R.id.hk);
        p.setProgress(percent);
        p.setProgressColor(0xff509dff);
    }

    /**
     * Reports bytes moved since the previous call, labelled per second because the CounterState
     * that triggers it arrives about once a second. The first call seeds the baselines and shows
     * 0. If the receive totals are 10000 and 12048 on consecutive calls, the i2 row shows the
     * 2048-byte difference formatted by FileSizeFormatter, followed by "/s".
     */
    private void updateNetSpeed() {
        try {
            Long rxBytes = MemoryUtil.getTotalRxBytes();
            Long txBytes = MemoryUtil.getTotalTxBytes();
            if (lastRxBytes == 0) {
                lastRxBytes = rxBytes;
            }
            if (lastTxBytes == 0) {
                lastTxBytes = txBytes;
            }
            long diffRx = rxBytes - this.lastRxBytes;
            long diffTx = txBytes - this.lastTxBytes;
            this.lastRxBytes = rxBytes;
            this.lastTxBytes = txBytes;
            String rx = " " + FileSizeFormatter.formatSizeFixed(Long.valueOf(diffRx));
            String tx = " " + FileSizeFormatter.formatSizeFixed(Long.valueOf(diffTx));
            this.views.id(R.id.i2)
                    .text(rx + "/s ");
            this.views.id(R.id.i4)
                    .text(tx + "/s ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hd string is chosen only when network speed protection is enabled and a network is
     * available; otherwise the text is ot. An exception leaves the text as it was.
     */
    private void updateSecurityStatus(){
        try {
            if(ProcessUtils.isNetworkSpeedProtectEnabled(getApplicationContext())
                    && DeviceUtils.isNetworkAvailable(getApplicationContext())){
                views.id(R.id.i5)
                        .text(getResources().getString(R.string.hd));
            }else {
                views.id(R.id.i5)
                        .text(getResources().getString(R.string.ot));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Body of the background monitor thread, created in initState and started near the end of
     * onCreate.
     */
    private Runnable monitorRunnable;
    /**
     * A battery intent that arrived before batteryAdapter existed; onCreate replays it once the
     * battery list is built.
     */
    private Intent pendingBatteryIntent;

    /**
     * Capacity in mAh from DeviceTemperature, truncated to int; the battery receiver multiplies it
     * by the charge percent.
     */
    private int getBatteryCapacity() {
        return (int) DeviceTemperature.getBatteryCapacity(this);
    }

    /**
     * Must run in onCreate before the views are built, because it creates the handler, monitor
     * body and battery receiver that later steps use. Starting cameraReady and isResumed at false
     * keeps the monitor idle until onCreate finishes and onResume runs.
     */
    private void initState() {
        cameraReady = false;
        isResumed = false;
        batteryLevel = 0;
        hasDualCamera = true;

        monitorRunnable = new Runnable() {
            public void run() {
                // isDestroyed is checked once per pass, so after onDestroy the thread ends within
                // about one sleep period.
                while (!isDestroyed) {
                    // While the screen is not ready or is paused, the thread only sleeps one
                    // second and checks again.
                    if (!cameraReady || !isResumed) {
                        SystemClock.sleep(1000L);
                    } else {
                        long startTime = System.currentTimeMillis();
                        // The CPU reading is sent as type 0 and the battery reading as type 1, the
                        // same type the battery receiver uses. The battery value is skipped when
                        // it reads 0.
                        if (MainService.statsManager != null && !isFinishing()) {
                            MainService.statsManager
                                    .updateTemperature(DeviceTemperature.getTemperature(getApplicationContext()), 0);
                        }
                        int batteryTemp = DeviceTemperature.getBatteryTemperature();
                        if (!(batteryTemp == 0 || MainService.statsManager == null)) {
                            MainService.statsManager.updateTemperature(batteryTemp, 1);
                        }
                        // Posts from the main thread. The CounterState carries ApplicationEx's
                        // battery temperature and, as its second value, the CPU temperature; both
                        // are read from those fields, not from the readings just taken.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (!isFinishing()) {
                                        CounterState s = new
                                                CounterState(ApplicationEx.batteryTemperature);
                                        s.setSecond(ApplicationEx.cpuTemperature);
                                        EventBus.getDefault().post(s);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Keeps each pass near one second. If the work took 200 ms, the thread
                        // sleeps 800 ms. If it took 950 ms, the 50 ms remainder is under the 100
                        // ms floor and the next pass starts at once.
                        long sleepTime = 1000 - (System.currentTimeMillis() - startTime);
                        if (sleepTime > 100) {
                            SystemClock.sleep(sleepTime);
                        }
                    }
                }
            }
        };

        this.pendingBatteryIntent = null;
        // Fills battery rows from each BATTERY_CHANGED broadcast. Subtitles are written by list
        // position: 0 health, 1 charge, 2 capacity, 3 voltage, 4 temperature, 5 status, 6 plugged.
        // Position 7 is never written, so reordering batteryItems in onCreate changes what each
        // row shows.
        this.batteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                    if (batteryAdapter == null) {
                        pendingBatteryIntent = intent;
                        return;
                    }
                    String batteryHealth = "";
                    String batteryStatus = "";
                    String batteryPlugged = "";
                    String temp = "N/A";
                    int temperature = intent.getIntExtra("temperature", 0);
                    // scale the raw reading down to at most two digits
                    if (temperature > 0) {
                        // For example, 315 becomes 31, and 1050 becomes 105 and then 10; exactly
                        // 100 is kept. Readings of zero or below skip the loop and pass through
                        // unchanged.
                        while (temperature > 100) {
                            temperature /= 10;
                        }
                    }
                    // The scaled value goes to the stats manager as type 1, even when it is 0.
                    if (MainService.statsManager != null) {
                        MainService.statsManager.updateTemperature(temperature, 1);
                    }
                    int scale = intent.getIntExtra("scale", 100);
                    int level = intent.getIntExtra("level", 100);
                    int v = intent.getIntExtra("voltage", 0);
                    // Integer percent: level 45 on scale 100 gives 45, and level 1 on scale 3
                    // gives 33. A scale extra of 0 would throw ArithmeticException inside
                    // onReceive.
                    int percent = (level * 100) / scale;
                    batteryLevel = percent;
                    int status = intent.getIntExtra("status", 1);
                    int plugged = intent.getIntExtra("plugged", 1);
                    int health = intent.getIntExtra("health", 1);
                    // Status values 1 to 5 each pick a string, and any other value leaves the
                    // status text empty. Health below works the same way, and its case 1 reuses
                    // the uv string.
                    switch (status) {
                        case 1:
                            batteryStatus = getString(R.string.uv);
                            break;
                        case 2:
                            batteryStatus = getString(R.string.ev);
                            break;
                        case 3:
                            batteryStatus = getString(R.string.hw);
                            break;
                        case 4:
                            batteryStatus = getString(R.string.mt);
                            break;
                        case 5:
                            batteryStatus = getString(R.string.iv);
                            break;
                    }
                    // Plugged values 1 and 2 have their own strings; every other value, including
                    // 0, maps to u2. A missing extra defaults to 1.
                    switch (plugged) {
                        case 1:
                            batteryPlugged = getString(R.string.bf);
                            break;
                        case 2:
                            batteryPlugged = getString(R.string.uy);
                            break;
                        default:
                            batteryPlugged = getString(R.string.u2);
                            break;
                    }
                    switch (health) {
                        case 1:
                            batteryHealth = getString(R.string.uv);
                            break;
                        case 2:
                            batteryHealth = getString(R.string.ja);
                            break;
                        case 3:
                            batteryHealth = getString(R.string.ni);
                            break;
                        case 4:
                            batteryHealth = getString(R.string.h3);
                            break;
                        case 5:
                            batteryHealth = getString(R.string.nj);
                            break;
                    }
                    int maxCapacity = getBatteryCapacity();
                    // Remaining charge in mAh: 45% of a 3000 mAh capacity is 1350, shown as
                    // "1350mAh / 45%". Locale.US keeps the digits ASCII.
                    int value = (batteryLevel * maxCapacity) / 100;
                    batteryItems.get(0).setSubtitle(batteryHealth);
                    batteryItems.get(1).setSubtitle(value + "mAh / " + String.format(Locale.US, "%d%%", batteryLevel));
                    batteryItems.get(2).setSubtitle(maxCapacity + "mAh");
                    CardItem tempItem = batteryItems.get(4);
                    CardItem statusItem = (CardItem) batteryItems.get(5);
                    CardItem chargingItem = (CardItem) batteryItems.get(6);
                    // 4200 becomes "4.2V". A value below 10, such as 4, is shown as "4.0V", and
                    // values from 10 to 999, such as 500, are shown as "500.0mV".
                    if (v >= 1000) {
                        batteryItems.get(3).setSubtitle(String.format(Locale.US, "%.1fV", new Object[]{Double.valueOf(((double) v) / 1000.0d)}));
                    } else {
                        if (v < 10) {
                            batteryItems.get(3).setSubtitle(String.format(Locale.US, "%.1fV", new Object[]{Double.valueOf(((double) v) / 1.0d)}));
                        } else {
                            batteryItems.get(3).setSubtitle(String.format(Locale.US, "%.1fmV", new Object[]{Double.valueOf(((double) v) / 1.0d)}));
                        }
                    }
                    // A reading of 0 shows N/A; any other value, including a negative one, goes
                    // through formatTemperature.
                    if (temperature == 0) {
                        tempItem.setSubtitle(temp);
                    } else {
                        tempItem.setSubtitle(formatTemperature(temperature));
                    }
                    statusItem.setSubtitle(batteryStatus);
                    chargingItem.setSubtitle(batteryPlugged);
                    batteryAdapter.notifyDataSetChanged();
                }
            }
        };
        this.handler = new DeviceInfoHandler(this);
        this.lastShareTime = 0;
    }

    /**
     * Set from the tomain extra in onCreate. When true, leaving this screen opens MainActivity
     * with CLEAR_TOP before finishing.
     */
    private boolean toMainScreen = false;

    /**
     * Both the back press and the d0 click go through here, so the two exits behave the same.
     */
    private void finishToMain() {
        if (toMainScreen) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }finish();
    }

    /**
     * Non-null after the first loadAd call, so later calls do nothing; onDestroy releases it.
     */
    private NativeAdLoader adLoader = null;

    /**
     * Inflates the ad view up front and asks NativeAdLoader for a Facebook native ad or an AdMob
     * express ad. A Facebook ad is bound into the inflated da layout and shown at 72 dp high,
     * while an AdMob view is added as is at 80 dp. Nothing is shown if the activity is finishing
     * when the callback runs. All exceptions are printed and swallowed, so the screen works
     * without an ad.
     */
    private void loadAd() {
        try {
            if (adLoader == null) {
                adLayout = (LinearLayout) findViewById(R.id.gq);
                final RelativeLayout adView;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    adView = (RelativeLayout) inflater.inflate(R.layout.da, null);
                } else {
                    return;
                }
                adLoader = new NativeAdLoader(this, new NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onLoaded(NativeAd fbNativeAd, NativeExpressAdView adMobNative) {
                        try {
                            if (!isFinishing()) {
                                if (fbNativeAd != null) {
                                    fillAdView(DeviceInfoActivity.this, fbNativeAd, adView);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                                            DisplayUtils.dpToPx
                                                    (72f, getResources()));
                                    adLayout.setLayoutParams(params);
                                    adLayout.removeAllViews();
                                    adLayout.addView(adView);
                                    adLayout.setVisibility(View.VISIBLE);
                                    Analytics.getInstance().logNormalEvent("DeviceStateAd_FBImpression");
                                } else if (adMobNative != null) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                                            DisplayUtils.dpToPx
                                                    (80f, getResources()));
                                    adLayout.setLayoutParams(params);
                                    adLayout.removeAllViews();
                                    adLayout.addView(adMobNative);
                                    adLayout.setVisibility(View.VISIBLE);
                                    Analytics.getInstance().logNormalEvent("DeviceStateAd_AMImpression");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAllFailed() {
                        if (!isFinishing()) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }
                });
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                @SuppressWarnings("ConstantConditions")
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // The requested width is the screen width in dp minus 16, with a floor of 280: a
                // 360 dp screen asks for 344, and a 270 dp screen for 280. The height argument is
                // 80.
                int adWidth = DensityUtil.pxToDp(this, displayMetrics.widthPixels) - 16;
                adWidth = adWidth < 280 ? 280 : adWidth;
                adLoader.load(AdConfig.getFacebookDsNativeId(), AdConfig.getAdMobDsNativeId(), adWidth, 80,
                        "DeviceStateAd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a SEND intent. Each setType replaces the last, so the type ends as image/png with the
     * saved file attached when it exists, or text/plain otherwise. The text is the hi string
     * formatted with this package name. The intent first targets one package; getPackageInfo
     * throws when that package is missing, and that or a failed startActivity falls through to an
     * untargeted SEND. If nothing handles that either, MainActivity opens and the mg toast shows.
     */
    private void shareScreenshot() {
        Analytics.getInstance().logButtonClick("Device-Share");
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("image/png");
        share.setType("text/plain");
        String imagePath;
        // This path has to match the one saveScreenshot writes to, since the file attached here is
        // the one it saved.
        if (Environment.getExternalStorageState().equals("mounted")) {
            imagePath = Environment.getExternalStorageDirectory() + File.separator + "onetapdeviceshare.jpg";
        } else {
            imagePath = "sdcard/onetapdeviceshare.jpg";
        }
        File sharedFile = new File(imagePath);
        if (sharedFile.exists() && sharedFile.isFile()) {
            share.setType("image/png");
            share.putExtra("android.intent.extra.STREAM", Uri.fromFile(sharedFile));
        }
        share.putExtra("android.intent.extra.TEXT", getString(R.string.hi, getPackageName()));
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_SIGNATURES);
            share.setPackage("com.facebook.katana");
            startActivity(share);
        } catch (Exception e2) {
            try {
                Intent shareChoose = new Intent("android.intent.action.SEND");
                shareChoose.setType("image/png");
                shareChoose.setType("text/plain");
                if (sharedFile.exists() && sharedFile.isFile()) {
                    shareChoose.setType("image/png");
                    shareChoose.putExtra("android.intent.extra.STREAM", Uri.fromFile(sharedFile));
                }
                shareChoose.putExtra("android.intent.extra.TEXT", getString(R.string.hi, getPackageName()));
                startActivity(shareChoose);
            } catch (ActivityNotFoundException e3) {
                Intent startIntent = new Intent(this, MainActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
                Toast.makeText(this, getString(R.string.mg), 0).show();
            }
        }
    }

    /**
     * Draws label and value pairs onto a copy of the hc drawable. Rows whose value is empty are
     * skipped, and later rows move up. With dual cameras the camera rows use the ia and rr labels;
     * otherwise a single row uses eq. Labels sit at 1/18 of the width and values at 4/9. Positions
     * are computed in int arithmetic and truncated before the float cast.
     */
    public Bitmap captureScreenshot() {
        // scaleBitmap must run before any coordinates are computed, since it sets bitmapWidth and
        // bitmapHeight.
        Bitmap bitmap = this.scaleBitmap(BitmapFactory.decodeResource(getResources(), R
                .drawable.hc));
        String model = getString(R.string.lx);
        String cpu = getString(R.string.wp);
        String cores = DeviceInfo.getCpuCoreCount() + " " + getString(R.string.fq) + "  " + DeviceInfo.getMaxCpuFreq();
        if (DeviceInfo.getCpuCoreCount() == 1) {
            cores = DeviceInfo.getCpuCoreCount() + " " + getString(R.string.fp) + "  " + DeviceInfo.getMaxCpuFreq();
        }
        String RAMStorage = getString(R.string.lg);
        String RAMStorageValue = "";
        if (DeviceInfo.getTotalMemory() != null) {
            RAMStorageValue = DeviceInfo.getTotalMemory();
        }
        String phoneResolution = getString(R.string.qe);
        // Holds the screen resolution from hardwareInfo, the same value as the qe row.
        String wifiAddress = this.hardwareInfo.getScreenResolution();
        String frontCamera = getString(R.string.eq);
        String frontCameraValue = "";
        if (this.frontCameraId != null) {
            frontCameraValue = this.frontCameraId;
        }

        String Android = getString(R.string.sw);
        String AndroidVersion = Build.VERSION.RELEASE;

        String backCamera = getString(R.string.rr);
        String backCameraValue = "";
        if (this.backCameraId != null) {
            backCameraValue = this.backCameraId;
        }



        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextSize(getResources().getDimension(R.dimen.f3));
        paint.setAntiAlias(true);

        int lineOffset = 0;

        // For a 1080 x 1200 bitmap, labels start at x = 60 and values at x = 480. The first row
        // sits at y = 384, and each further row is 96 px lower. If modelName is empty, lineOffset
        // stays 0 and the CPU row takes the first position.
        if (hasDualCamera) {
            String backCameraFix = getString(R.string.ia);
            if(!TextUtils.isEmpty(modelName)){
                canvas.drawText(model, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * 16) / 50), paint);
                canvas.drawText(modelName, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * 16) / 50), paint);
                lineOffset=1;
            }
            if(!TextUtils.isEmpty(cores)){
                canvas.drawText(cpu, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                canvas.drawText(cores, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(RAMStorageValue)){
                canvas.drawText(RAMStorage, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                canvas.drawText(RAMStorageValue, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(wifiAddress)){
                canvas.drawText(phoneResolution, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                canvas.drawText(wifiAddress, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(frontCameraValue)){
                canvas.drawText(backCameraFix, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                canvas.drawText(frontCameraValue, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(backCameraValue)){
                canvas.drawText(backCamera, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                canvas.drawText(backCameraValue, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(AndroidVersion)){
                canvas.drawText(Android, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
                canvas.drawText(AndroidVersion, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (4 * lineOffset + 16)) / 50), paint);
            }
        } else {
            // Single-camera layout: with the same 1200 px height, the first row is at y = 360 and
            // each further row is 120 px lower.
            if(!TextUtils.isEmpty(modelName)){
                canvas.drawText(model, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * 15) / 50), paint);
                canvas.drawText(modelName, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * 15) / 50), paint);
                lineOffset=1;
            }
            if(!TextUtils.isEmpty(cores)){
                canvas.drawText(cpu, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                canvas.drawText(cores, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(RAMStorageValue)){
                canvas.drawText(RAMStorage, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                canvas.drawText(RAMStorageValue, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(wifiAddress)){
                canvas.drawText(phoneResolution, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                canvas.drawText(wifiAddress, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(frontCameraValue)){
                canvas.drawText(frontCamera, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                canvas.drawText(frontCameraValue, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                lineOffset++;
            }
            if(!TextUtils.isEmpty(AndroidVersion)){
                canvas.drawText(Android, (float) (this.bitmapWidth / 18), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
                canvas.drawText(AndroidVersion, (float) ((this.bitmapWidth * 4) / 9), (float) ((this.bitmapHeight * (5*lineOffset + 15)) / 50), paint);
            }
        }
        return bitmap;
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size and records that size in
     * bitmapWidth and bitmapHeight. The copy matters because Canvas can only draw into a mutable
     * bitmap, and a bitmap decoded from resources is immutable by default; no resizing takes
     * place.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(scaledBitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas2.drawBitmap(bitmap, (Rect) null, rect, paint);
        return scaledBitmap;
    }

    /**
     * Type 0 is the CPU and maps to coolType 1; any other type maps to coolType 2. isOverHeat is 1
     * when the reading is at or above the threshold stored as text under "temp_value", which
     * defaults to ApplicationEx.defaultTempThreshold. With a threshold of 45, a reading of 50 sends 1
     * and a reading of 40 sends 0. A non-numeric preference makes Integer.valueOf throw.
     */
    void startCoolActivity(int type) {
        Intent intent;
        int temp = 1;
        int i = type == 0 ? ApplicationEx.cpuTemperature : ApplicationEx.batteryTemperature;
        if (i < Integer.valueOf(ApplicationEx.getPrefs(this)
                .getString("temp_value", String.valueOf(ApplicationEx.defaultTempThreshold)))) {
            intent = new Intent(this, CPUBoostActivity.class);
            intent.putExtra("isOverHeat", 0);
            if (type == 0) {
                intent.putExtra("coolType", 1);
            } else {
                intent.putExtra("coolType", 2);
            }
            startActivity(intent);
            return;
        }

        intent = new Intent(this, CPUBoostActivity.class);
        intent.putExtra("isOverHeat", temp);
        if (type == 0) {
            intent.putExtra("coolType", 1);
        } else {
            intent.putExtra("coolType", 2);
        }
        startActivity(intent);
    }
    /**
     * Binds a loaded Facebook native ad into adView: the call-to-action, title and body text, and
     * the ad icon downloaded into the w9 image. The whole view is registered for interaction. A 30
     * x 30 dp AdChoicesView is added at the bottom left of the w8 container.
     */
    public void fillAdView(Context context,NativeAd fbNativeAd,View adView){
        ImageView adChoice = (ImageView) adView.findViewById(R.id.w9);
        TextView btnInstall = (TextView) adView.findViewById(R.id.w_);
        TextView title = (TextView) adView.findViewById(R.id.wb);
        TextView desc = (TextView) adView.findViewById(R.id.wc);
        FrameLayout iconContainer = (FrameLayout) adView.findViewById(R.id.w8);

        btnInstall.setText(fbNativeAd.getAdCallToAction());
        btnInstall.setVisibility(View.VISIBLE);
        title.setText(fbNativeAd.getAdTitle());
        desc.setText(fbNativeAd.getAdBody());

        NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(),adChoice);
        fbNativeAd.registerViewForInteraction(adView);


        AdChoicesView adChoicesView = new AdChoicesView(context,
                fbNativeAd, true);
        FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(DisplayUtils.dpToPx(30f,
                getResources()),
                DisplayUtils.dpToPx(30f,
                        getResources()));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        iconContainer.addView(adChoicesView,layoutParams);
    }


    /**
     * Charge percent from the last battery broadcast, 0 until the first one arrives.
     */
    private int batteryLevel;
    /**
     * Eight battery rows built in onCreate; the receiver writes their subtitles by index.
     */
    private List<CardItem> batteryItems;

    /**
     * Changes the list passed in. Item 0 (the model row) is removed, and its subtitle goes to the
     * gu header and into modelName. The rest become cameraItems, which backs cameraAdapter. The
     * list must be non-empty, or get(0) throws; onCreate checks the size first.
     */
    public void showDeviceInfo(List<CardItem> deviceItems) {
        views.id(R.id.gv).visibility(View.GONE);
        views.id(R.id.gt)
                .visibility(View.VISIBLE)
                .text(Build.MANUFACTURER.toUpperCase());
        CardItem item = deviceItems.get(0);
        this.modelName = item.getSubtitle();
        views.id(R.id.gu)
                .text(item.getSubtitle());
        deviceItems.remove(0);
        views.id(R.id.gr).visibility(View.VISIBLE);
        ListViewForScrollView list = (ListViewForScrollView) findViewById(R.id.gy);
        list.setSelector(new ColorDrawable(0));
        cameraItems = deviceItems;
        cameraAdapter = new LabelAdapter(getApplicationContext(), cameraItems);
        list.setAdapter(cameraAdapter);
        cameraAdapter.notifyDataSetChanged();
        View headView = findViewById(R.id.gr);
        headView.setFocusable(true);
        headView.requestFocus();
    }

    public void saveScreenshot(Bitmap screenshot) {
        try {
            String sharedUrl;
            if (Environment.getExternalStorageState().equals("mounted")) {
                sharedUrl = "file://"+Environment.getExternalStorageDirectory() + File.separator + "onetapdeviceshare.jpg";
            } else {
                sharedUrl = "file:///sdcard/onetapdeviceshare.jpg";
            }
            saveBitmap(Uri.parse(sharedUrl), screenshot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finishToMain();
    }

    /**
     * Order matters here. initState creates the handler, receiver and monitor body used below. The
     * battery list and batteryAdapter exist before the receiver is registered. cameraReady is set
     * last, so the monitor thread, started just before it, stays idle until the screen is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            // Only the value 1 sets toMainScreen; a missing extra defaults to 0.
            toMainScreen = getIntent().getIntExtra("tomain", 0) == 1;
        }

        views = new AQuery(this);
        initState();

        views.id(R.id.d3)
                .image(DrawableLoader.load(this, R.xml.k).tint(Color
                        .WHITE));
        views.id(R.id.d0)
                .image(DrawableLoader.load(this, R.xml.o)
                        .tint(Color.WHITE))
                .clicked(new View.OnClickListener() {
                    public void onClick(View v) {
                        finishToMain();
                    }
                });
        hardwareInfo = new DeviceInfo(getApplicationContext());
        List<CardItem> deviceItems = buildDeviceItems();
        if (deviceItems.size() > 0) {
            showDeviceInfo(deviceItems);
        }
        // The general section's collapsed state is kept in collapseView's selected flag: selected
        // means collapsed, with gy and gx hidden.
        collapseView = findViewById(R.id.gw);
        findViewById(R.id.gs)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean nextCollapseState;
                        if (!collapseView.isSelected()) {
                            nextCollapseState = true;
                        } else {
                            nextCollapseState = false;
                        }
                        collapseView.setSelected(nextCollapseState);
                        if (nextCollapseState) {
                            Analytics.getInstance().logButtonClick("Device-GeneralCollapse");
                            findViewById(R.id.gy)
                                    .setVisibility(View.GONE);
                            findViewById(R.id.gx)
                                    .setVisibility(View.GONE);
                            return;
                        }
                        Analytics.getInstance().logButtonClick("Device-ExpandCollapse");
                        findViewById(R.id.gy)
                                .setVisibility(View.VISIBLE);
                        findViewById(R.id.gx)
                                .setVisibility(View.VISIBLE);
                    }
                });
        // Rows are added in a fixed order because the battery receiver fills subtitles by
        // position. Every row starts with the he placeholder except the last, which stays
        // "Li-poly".
        batteryItems = new ArrayList<>();
        ListViewForScrollView batteryList = (ListViewForScrollView) findViewById(R.id.h6);
        batteryList.setSelector(new ColorDrawable(0));
        CardItem battery_level = new CardItem();
        battery_level.setTitle(getString(R.string.jj));
        battery_level.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_level);
        CardItem battery_health = new CardItem();
        battery_health.setTitle(getString(R.string.gk));
        battery_health.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_health);
        CardItem battery_capacity = new CardItem();
        battery_capacity.setTitle(getString(R.string.tg));
        battery_capacity.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_capacity);
        CardItem battery_remaining = new CardItem();
        battery_remaining.setTitle(getString(R.string.v3));
        battery_remaining.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_remaining);
        CardItem battery_voltage = new CardItem();
        battery_voltage.setTitle(getString(R.string.b_));
        battery_voltage.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_voltage);
        CardItem battery_temp = new CardItem();
        battery_temp.setTitle(getString(R.string.dh));
        battery_temp.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_temp);
        CardItem battery_status = new CardItem();
        battery_status.setTitle(getString(R.string.ew));
        battery_status.setSubtitle(getString(R.string.he));
        batteryItems.add(battery_status);
        CardItem battery_type = new CardItem();
        battery_type.setTitle(getResources().getString(R.string.di));
        battery_type.setSubtitle("Li-poly");
        batteryItems.add(battery_type);
        batteryAdapter = new TwoLineAdapter(this, batteryItems);
        batteryList.setAdapter(batteryAdapter);
        batteryAdapter.notifyDataSetChanged();
        batteryList.setFocusable(false);
        views.id(R.id.h4)
                .clicked(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(DeviceInfoActivity.this, BatteryLPPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Analytics.getInstance().logButtonClick("Device-BatteryDetail");
                    }
                });
        // The battery section toggle uses h2's selected flag the same way: selected hides h3 and
        // h4.
        views.id(R.id.h0)
                .clicked(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean nextCollapseState;
                        View view = findViewById(R.id.h2);
                        if (!view.isSelected()) {
                            nextCollapseState = true;
                        } else {
                            nextCollapseState = false;
                        }
                        view.setSelected(nextCollapseState);
                        if (nextCollapseState) {
                            Analytics.getInstance().logButtonClick("Device-BatteryCollapse");
                            findViewById(R.id.h3)
                                    .setVisibility(View.GONE);
                            findViewById(R.id.h4)
                                    .setVisibility(View.GONE);
                            return;
                        }
                        Analytics.getInstance().logButtonClick("Device-BatteryCollapse");
                        findViewById(R.id.h3)
                                .setVisibility(View.VISIBLE);
                        findViewById(R.id.h4)
                                .setVisibility(View.VISIBLE);
                    }
                });
        // Replays a battery broadcast that arrived before batteryAdapter existed, now that the
        // rows can take it.
        if (pendingBatteryIntent != null) {
            batteryReceiver.onReceive(getApplicationContext(), pendingBatteryIntent);
        }
        View headView = findViewById(R.id.gr);
        headView.setFocusable(true);
        headView.requestFocus();
        findViewById(R.id.hq)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceInfoActivity.this, JunkClearActivity.class);
                        intent.putExtra("fromDeviceInfo", 1);
                        startActivity(intent);
                        Analytics.getInstance().logButtonClick("Device-JunkClear");
                    }
                });
        findViewById(R.id.i0)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceInfoActivity.this, NetSpeedActivity.class);
                        intent.putExtra("from_device_states", true);
                        startActivity(intent);
                        Analytics.getInstance().logButtonClick("Device-Network");
                    }
                });
        updateCpuTemp();
        // Main storage row: mainStorageUsed is the smaller of used memory and used storage from
        // IconLoader, and the bar shows it as a share of used storage. With 2 GB used memory and
        // 20 GB used storage, the text reads 2 GB / 20 GB and the bar 10. If a step throws, the
        // text becomes N/A and the bar may be left unset.
        StringBuffer mainStorageText = new StringBuffer();
        IconLoader iconLoader = new IconLoader(this);
        iconLoader.refresh();
        long totalMemory = iconLoader.totalMemory;
        long totalStorage = iconLoader.totalStorage;
        iconLoader.totalStorageText();
        try {
            long usedMemory = totalMemory - iconLoader.availableMemory();
            long usedStorage = totalStorage - iconLoader.availableStorage();
            long mainStorageUsed = usedMemory > usedStorage ? usedStorage : usedMemory;
            int percent = (int) (((double) mainStorageUsed * 1.0d / (double) usedStorage) * 100.0d);
            mainStorageText.append(getResources().getString(R.string.ua)). append(": ").append(iconLoader
                    .formatSize(mainStorageUsed));
            mainStorageText.append(" / ").append(iconLoader.formatSize(usedStorage));
            BatteryProgressBar mainProgress = (BatteryProgressBar) findViewById(R.id.ht);
            mainProgress.setProgress(percent);
            mainProgress.setProgressColor(0xfffeb540);
        } catch (Exception e) {
            mainStorageText.append("N/A");
        }
        views.id(R.id.hu)
                .text(mainStorageText.toString());
        // The bench screen gets has_external_storage from hw's visibility at click time, which the
        // code below sets.
        views.id(R.id.ho)
                .clicked(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceInfoActivity.this, SDBenchActivity.class);
                        intent.putExtra("sdType", getResources().getString(R.string.jw));
                        intent.putExtra("has_external_storage", findViewById(R.id.hw).getVisibility
                                () == View.VISIBLE);
                        startActivity(intent);
                        Analytics.getInstance().logButtonClick("Device-SDBench");
                    }
                });
        // SD row: the bar shows availableMemory as a share of availableStorage. The text is the u9
        // label, the formatted availableMemory and the total storage text. Any exception nulls the
        // text, so the row is hidden.
        StringBuffer sdStorageText = new StringBuffer();
        try {
            long availableSD = iconLoader.availableMemory();
            int percent = (int) (((double) availableSD * 1.0d / (double) iconLoader.availableStorage()) * 100.0d);
            BatteryProgressBar sdProgress = (BatteryProgressBar) findViewById(R.id.hx);
            sdProgress.setProgress(percent);
            sdProgress.setProgressColor(0xfff1b540);
            sdStorageText.append(getResources().getString(R.string.u9)).
                    append(": ").append(iconLoader.formatSize(availableSD));
            sdStorageText.append(" / ").append(iconLoader.totalStorageText());
        } catch (Exception e2) {
            sdStorageText = null;
        }
        // hw is hidden and hv shown when the text failed or the total storage text is the literal
        // "Unknown".
        if (sdStorageText == null || "Unknown".equals(iconLoader.totalStorageText())) {
            views.id(R.id.hw)
                    .visibility(View.GONE);
            views.id(R.id.hv)
                    .visibility(View.VISIBLE);
        } else {
            views.id(R.id.hy)
                    .text(sdStorageText.toString());
            views.id(R.id.hv)
                    .visibility(View.GONE);
        }
        updateMemoryInfo();
        // The hh row is shown only when the root_switcher preference is on. It opens the memory
        // presets below API 21 and the CPU governor tuner from 21 on.
        if (ApplicationEx.getPrefs(this)
                .getBoolean("root_switcher", false)) {
            views.id(R.id.hh)
                    .image(DrawableLoader.load(this, R.xml.c))
                    .visibility(View.VISIBLE)
                    .clicked(new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(DeviceInfoActivity.this, Build.VERSION.SDK_INT < 21 ? MemoryManagerActivity.class : CPUOptimizeActivity.class));
                            Analytics.getInstance().logButtonClick("Device-Optimize");
                        }
                    });
        } else {
            views.id(R.id.hh).visibility(View.GONE);
        }
        views.id(R.id.hj)
                .clicked(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(DeviceInfoActivity.this, TaskActivity.class);
                        intent.putExtra("fromDeviceInfo", 1);
                        startActivity(intent);
                        Analytics.getInstance().logButtonClick("Device-RamBoost");
                    }
                });
        // Share clicks are ignored within 3000 ms of the last accepted one. The bitmap is written
        // to the file before the intent is built, and recycled afterwards because the intent
        // carries the file's URI, not the bitmap.
        views.id(R.id.d3)
                .clicked(new View.OnClickListener() {
                    public final void onClick(View view) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastShareTime > 3000) {
                            lastShareTime = currentTime;
                            Bitmap screenshot = captureScreenshot();
                            saveScreenshot(screenshot);
                            shareScreenshot();
                            if (screenshot != null && !screenshot.isRecycled()) {
                                screenshot.recycle();
                            }
                        }
                    }
                });
        // This first call seeds the traffic baselines, so the first monitor pass shows a real
        // one-second delta.
        updateNetSpeed();
        // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state right
        // after registering; batteryAdapter already exists by now.
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // The monitor thread starts here but stays idle until cameraReady (set below) and
        // isResumed (set in onResume) are both true.
        new Thread(monitorRunnable).start();
        loadAd();
        cameraReady = true;
    }

    /**
     * Setting isDestroyed ends the monitor loop on its next check. The unregister call is wrapped
     * in try because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;

        if(adLoader != null){
            adLoader.destroy();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * greenrobot EventBus runs onEventAsync methods on a background thread. The work is passed to
     * the main-looper handler as message 3, which schedules ensureCameraItem.
     */
    public void onEventAsync(Reserved event) {
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }
    /**
     * Arrives once per monitor pass. The CPU widgets refresh only when a CPU reading exists, but
     * traffic refreshes every time, which is why the updateNetSpeed delta is a per-second figure.
     */
    public void onEventMainThread(CounterState event) {
        if (ApplicationEx.cpuTemperature > 0) {
            updateCpuTemp();
        }
        updateNetSpeed();
    }
    public void onEventMainThread(MemoryChangedEvent event) {
        updateMemoryInfo();
    }
    /**
     * A status change refreshes both the protection text and the memory row.
     */
    public void onEventMainThread(StatusChangedEvent event) {
        updateSecurityStatus();
        updateMemoryInfo();
    }

    /**
     * Clearing isResumed makes the monitor thread idle while the screen is not in front.
     */
    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * Setting isResumed lets the monitor resume polling. The protection text and memory row are
     * refreshed because they may have changed while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        updateSecurityStatus();
        updateMemoryInfo();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }
}
