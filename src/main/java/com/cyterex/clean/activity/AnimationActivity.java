/*
 * Plays a ripple animation over the icon that launched it, kills background apps during onCreate,
 * and two seconds later shows a toast with the result and closes. The launch intent's source
 * bounds position the icon; with no intent or no bounds the activity finishes at once.
 * cleanRunningApps fills the static statusMessage, which the delayed handler message reads in
 * showResultAndClose. The static lastCleanTime makes a second run within 20 seconds skip killing
 * and show the same message as a run that freed nothing.
 */
package com.cyterex.clean.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyterex.clean.R;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnimationActivity extends BaseActivity
{
    private RelativeLayout iconContainer;
    private ImageView iconView;
    private ImageView rippleView;
    private RelativeLayout rootLayout;
    private Rect sourceBounds;
    private boolean isCleaning = false;
    private String lastResult = null;
    private int pendingCount = 0;
    private static long lastCleanTime = 0;
    private ActivityManager activityManager;
    /**
     * Handles only message 0, which onCreate sends with a 2000 ms delay; other codes are ignored.
     */
    private Handler dismissHandler = new Handler()
    {
        final AnimationActivity activity = AnimationActivity.this;

        public final void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                    showResultAndClose(activity);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static, so the text set by cleanRunningApps is still there when the handler fires; while it
     * is null, no toast is shown and the handler does not close the activity.
     */
    private static String statusMessage = null;

    /**
     * Reads the status bar height by reflection on the internal dimen class, taking the resource
     * id held in its status_bar_height field; if any step throws, 0 is returned.
     */
    public static int getStatusBarHeight(Context context)
    {
        int i = 0;
        try
        {
            Class cls = Class.forName("com.android.internal.R$dimen");
            i = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(cls.newInstance()).toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return i;
        }
        return i;
    }

    static void showResultAndClose(AnimationActivity activity)
    {
        if (statusMessage != null)
        {
            ToastUtil.show(activity.getApplicationContext(), statusMessage);
            activity.onReturn(null);
        }
    }

    /**
     * Goes through running processes, then running services, skipping the foreground package,
     * names containing "onetap" in any case, packages on the ignore list, and (for processes) a
     * few fixed system names. Each remaining app with a non-empty label has its memory added to
     * the total, the counter raised, and restartPackage called on it.
     */
    private void cleanRunningApps(Context context)
    {
        this.activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        int num = 0;
        long freedMemory = 0;

        Resources rs = context.getResources();

        // Within 20000 ms of the last clean, e.g. 15 s later, nothing is killed and lastCleanTime
        // is not renewed, so the window runs from the last real clean.
        if (lastCleanTime != 0 && System.currentTimeMillis() - lastCleanTime < 20000)
        {
            statusMessage = rs.getString(R.string.ji);
        }
        else
        {
            Set<String> killed4Notify = new HashSet<String>();
            killed4Notify.clear();

            if (this.activityManager != null)
            {
                List<String> notifyingAppNames = new ArrayList<String>();
                List<String> ignoreList = IgnoreListManager.getInstance(context).getIgnoreList();
                List<RunningAppProcessInfo> listAppsProcesses = this.activityManager.getRunningAppProcesses();
                Set<String> killedAppNames = new HashSet<String>();
                String foregroundPackage = "";
                PackageManager pm = context.getPackageManager();

                // getRunningTasks(1) gives the top task; if it fails, foregroundPackage stays
                // empty, and since empty names are skipped earlier, no process is spared as
                // foreground.
                try
                {
                    List<ActivityManager.RunningTaskInfo> list = this.activityManager.getRunningTasks(1);
                    foregroundPackage = list.get(0).topActivity.getPackageName();
                }
                catch (Exception ignore)
                {
                }

                for (RunningAppProcessInfo procInfo : listAppsProcesses)
                {
                    int pid = procInfo.pid;
                    // The process name is used as a package name; when no installed package has
                    // that name, getApplicationInfo throws, the catch prints it and the process is
                    // skipped.
                    String packageName = procInfo.processName.toString();

                    if (packageName == null)
                        continue;
                    if (packageName.length() == 0)
                        continue;
                    if (packageName.toLowerCase().contains("onetap"))
                        continue;
                    if (packageName.equals(foregroundPackage))
                        continue;
                    if (packageName.equals("system"))
                        continue;
                    if (packageName.equals("com.android.phone"))
                        continue;
                    if (packageName.equals("com.android.smspush"))
                        continue;
                    if (ignoreList.contains(packageName))
                        continue;

                    try
                    {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                        String appName = appInfo.loadLabel(pm).toString();

                        if (appName != null && appName.length() > 0)
                        {
                            killed4Notify.add(appName);
                            freedMemory += MemoryUtil.getProcessMemory(context, pid);
                            num++;
                            this.activityManager.restartPackage(packageName);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Integer.MAX_VALUE asks for every running service.
                List<RunningServiceInfo> listMemoryinfo = this.activityManager.getRunningServices(Integer.MAX_VALUE);

                for (RunningServiceInfo serviceInfo : listMemoryinfo)
                {
                    int pid = serviceInfo.pid;
                    String packageName = serviceInfo.service.getPackageName();
                    ApplicationInfo appInfo;

                    try
                    {
                        appInfo = pm.getApplicationInfo(packageName, 0);

                        if (packageName == null)
                            continue;
                        if (packageName.length() == 0)
                            continue;
                        if (packageName.toLowerCase().contains("onetap"))
                            continue;
                        if (packageName.equals(foregroundPackage))
                            continue;
                        if (ignoreList.contains(packageName))
                            continue;

                        String appName = null;

                        try
                        {
                            appName = appInfo.loadLabel(pm).toString();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Unlike the process loop, a label already counted is skipped here, so an
                        // app seen as both process and service is counted and measured once.
                        if (appName != null && appName.length() > 0 && !killed4Notify.contains(appName))
                        {
                            killed4Notify.add(appName);
                            freedMemory += MemoryUtil.getProcessMemory(context, pid);
                            num++;
                            this.activityManager.restartPackage(packageName);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Stamped only after a real clean, which starts the 20-second window.
                lastCleanTime = System.currentTimeMillis();
                if (num == 0 || freedMemory == 0)
                {
                    statusMessage = rs.getString(R.string.ji);
                }
                else
                {
                    // The summed memory is divided by 1024 twice, e.g. 3 apps freeing 52428800
                    // give the arguments 3 and 50.
                    statusMessage = rs.getString(R.string.ct, num, freedMemory / 1024 / 1024);
                }
            }
        }
    }

    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    public void onBackPressed()
    {
        onReturn(null);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
            return;
        }

        sourceBounds = intent.getSourceBounds();
        if (sourceBounds == null)
        {
            finish();
            return;
        }

        rootLayout = findViewById(R.id.cx);
        iconContainer = findViewById(R.id.c1);
        rippleView = findViewById(R.id.cz);
        iconView = findViewById(R.id.cy);

        RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
        // Places the container at the launching icon's position; the bounds are in screen
        // coordinates, so the status bar height is subtracted from the top.
        iconParam.setMargins(sourceBounds.left, sourceBounds.top - getStatusBarHeight(this), 0, 0);

        RelativeLayout.LayoutParams iconInsideParam = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        // Icon and ripple are made square, each side equal to the width of the source bounds.
        iconInsideParam.width = sourceBounds.right - sourceBounds.left;
        iconInsideParam.height = iconInsideParam.width;
        iconContainer.updateViewLayout(iconView, iconInsideParam);

        RelativeLayout.LayoutParams rippleInsideParam = (RelativeLayout.LayoutParams) rippleView.getLayoutParams();
        rippleInsideParam.width = sourceBounds.right - sourceBounds.left;
        rippleInsideParam.height = iconInsideParam.width;
        iconContainer.updateViewLayout(rippleView, rippleInsideParam);
        rootLayout.updateViewLayout(iconContainer, iconParam);

        Animation rippleAnim = AnimationUtils.loadAnimation(this, R.anim.u);
        rippleView.startAnimation(rippleAnim);

        Intent service = new Intent(getBaseContext(), MainService.class);
        getBaseContext().startService(service);

        cleanRunningApps(getBaseContext());
        // cleanRunningApps has already run synchronously on the main thread, so statusMessage is
        // set when this message arrives two seconds later.
        dismissHandler.sendEmptyMessageDelayed(0, 2000);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        onReturn(null);
    }

    protected void onPause()
    {
        super.onPause();
        // Leaving the screen, e.g. pressing Home, hides the layout and finishes, so the activity
        // is not returned to later.
        rootLayout.setVisibility(View.GONE);
        finish();
    }

    public void onReturn(View view)
    {
        finish();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }
}
