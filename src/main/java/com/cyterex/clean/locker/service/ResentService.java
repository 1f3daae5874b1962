/*
 * Shows a full-screen overlay window that lists saved picture files whose paths are kept in a
 * SharedPreferences list. The file names carry date, time, package and wrong-attempt count
 * separated by "=", and parseSelfieFileName turns a name into display fields. markWrongCount adds
 * the count to the last saved file's name and can append the new path to SelfieStore. Any non-hide
 * start builds the window parameters and calls showOverlay, which reads the list and then clears
 * it. The Back key, screen off, the hide action or the dismiss button remove the overlay.
 */
package com.cyterex.clean.locker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.cyterex.clean.R;
import com.cyterex.clean.broadcast.HomeReceiver;
import com.cyterex.clean.locker.camera.PhotoEntry;
import com.cyterex.clean.locker.camera.PictureSaver;
import com.cyterex.clean.locker.list.AppListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResentService extends Service implements View.OnClickListener, View.OnKeyListener
{
    /**
     * Static, so every instance shares these receivers; null means not yet created or already
     * unregistered.
     */
    private static HomeReceiver homeReceiver = null;
    private static BroadcastReceiver screenReceiver = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View overlayView;
    private ListView listView;

    /**
     * For example "A=09-05=pkg=3.jpeg" gives date "A", time "9:05", packagename "pkg", the label
     * of pkg as app when getAppLabel is not empty, and wrongCount "3". Any missing segment keeps
     * the R.string.qq default, and "packagename" is set only when a third segment exists.
     */
    public static Map<String, String> parseSelfieFileName(Context context, String filename)
    {
        Map<String, String> result = new HashMap<String, String>();
        String[] segs = filename.replace(".jpeg", "").split("=");
        String date = context.getString(R.string.qq);
        String time = context.getString(R.string.qq);
        String app = context.getString(R.string.qq);
        String wrongCount = context.getString(R.string.qq);
        if (segs[0] != null)
        {
            date = segs[0];
        }
        if (segs.length > 1 && segs[1] != null)
        {
            time = segs[1].replace("-", ":");
            // Removes a single leading zero, so "09:05" becomes "9:05".
            if (time.startsWith("0"))
            {
                time = time.substring(1);
            }
        }
        if (segs.length > 2 && segs[2] != null)
        {
            result.put("packagename", segs[2]);
            if (!"".equals(PictureSaver.getAppLabel(context, segs[2])))
            {
                app = PictureSaver.getAppLabel(context, segs[2]);
            }
        }
        if (segs.length > 3 && segs[3] != null)
        {
            wrongCount = segs[3];
        }
        result.put("date", date);
        result.put("time", time);
        result.put("app", app);
        result.put("wrongCount", wrongCount);
        return result;
    }

    public static void requestHide(Context context)
    {
        Intent intent = new Intent(context, ResentService.class);
        intent.setAction("com.cyterex.locker.lock.resentservice.action.hide");
        context.startService(intent);
    }

    /**
     * Builds the path of the last picture under filesDir/ImageCache and collapses "//" into "/".
     * For example, a name "A=09-05=pkg.jpeg" with count 2 becomes "A=09-05=pkg=2.jpeg". Nothing
     * happens when that file does not exist.
     */
    public static void markWrongCount(Context context, int wrongCount)
    {
        String path = (context.getFilesDir() + "/ImageCache/" +
                (File.separator) + PictureSaver.getLastFileName()).replace("//", "/");
        String renamedPath = path.replace(".jpeg", "=" + String.valueOf(wrongCount) + ".jpeg");
        File currentFile = new File(path);
        if (currentFile.exists() && currentFile.isFile())
        {
            currentFile.renameTo(new File(renamedPath));
            // The renamed path is added to the list only when LockService.isResentAllowed returns
            // true.
            if (LockService.isResentAllowed())
            {
                SelfieStore store = new SelfieStore(context.getSharedPreferences("com.cyterex" +
                        ".clean" + ".current.selfie.list", 0));
                store.appendSelfie(renamedPath);
            }
        }
    }

    /**
     * Keeps only the text after the last "/", so a bare file name passes through whole.
     */
    public static Map<String, String> parseSelfiePath(Context context, String path)
    {
        return parseSelfieFileName(context, path.substring(path.lastIndexOf("/") + 1));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Created once and held statically; registerReceivers registers it, and on screen off it
        // removes the overlay.
        if (screenReceiver == null)
        {
            screenReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(final Context context, Intent intent1)
                {
                    String intent = intent1.getAction();
                    if (intent.equals(Intent.ACTION_SCREEN_ON))
                    {
                    }
                    else if (intent.equals(Intent.ACTION_SCREEN_OFF))
                    {
                        removeOverlay();
                    }
                }
            };
        }

        try
        {
            // A null intent throws inside this try and ends in stopSelf.
            if ("com.cyterex.locker.lock.resentservice.action.hide".equals(intent.getAction()))
            {
                removeOverlay();
                stopSelf();
            }
            else
            {
                registerReceivers(this);
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // A full-screen, translucent TYPE_PHONE window that does not capture touches
                // outside it, locked to portrait.
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams
                        .MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams
                        .FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager
                        .LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                showOverlay();
            }
        }
        catch (Exception ignore)
        {
            stopSelf();
        }

        // Returns the default result of Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy()
    {
        // The static receivers are unregistered and set to null so a later instance registers them
        // again, and the stored list is emptied.
        super.onDestroy();
        if (homeReceiver != null)
        {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }

        if (screenReceiver != null)
        {
            try
            {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
            catch (Exception e)
            {

            }
            screenReceiver = null;
        }
        clearResentSelfies();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    /**
     * Any existing overlay is removed first so repeated starts do not stack windows. The view is
     * made focusable so Back reaches onKey. The list is cleared right after it is read, so each
     * path is shown once. An empty stored string splits into [""], which gives one entry with an
     * empty path.
     */
    private void showOverlay()
    {
        removeOverlay();
        final LayoutInflater mInflater = LayoutInflater.from(this);
        overlayView = mInflater.inflate(R.layout.a_, null);
        overlayView.setOnKeyListener(this);
        overlayView.setFocusable(true);
        overlayView.setFocusableInTouchMode(true);
        windowManager.addView(overlayView, layoutParams);

        try
        {
            ArrayList<PhotoEntry> allPhotoPaths = new ArrayList<PhotoEntry>();
            final SharedPreferences preferences = getSharedPreferences
                    ("com.cyterex.clean.current.selfie.list", MODE_PRIVATE);
            SelfieStore store = new SelfieStore(preferences);
            for (String path : store.getSelfies())
            {
                Map<String, String> props = parseSelfiePath(this, path);
                PhotoEntry entry = new PhotoEntry(props.get("date"), props.get("time"), props
                        .get("app"), path, PictureSaver.getAppIcon(this, props.get("packagename")), true, props.get
                        ("wrongCount"));
                allPhotoPaths.add(entry);
            }

            clearResentSelfies();

            listView = (ListView) overlayView.findViewById(R.id.fr);
            listView.setCacheColorHint(0);
            listView.setAdapter(new AppListAdapter(this, R.layout.dw,
                    allPhotoPaths));

            // The dismiss button empties the list, resets the LockService remind flag, removes the
            // overlay and stops the service.
            overlayView.findViewById(R.id.ft).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            SharedPreferences.Editor editor = preferences
                                    .edit();
                            editor.clear();
                            editor.apply();
                            LockService.setRemindLocked(false);
                            removeOverlay();
                            stopSelf();
                        }
                    });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The home receiver is created and registered only once; screenReceiver is registered on every
     * call.
     */
    public static void registerReceivers(Context context)
    {
        if (homeReceiver == null)
        {
            homeReceiver = new HomeReceiver();
            context.registerReceiver(homeReceiver, new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        context.registerReceiver(screenReceiver, new IntentFilter(
                Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Empties the stored path list and resets the LockService remind flag and lock state to 0.
     */
    private void clearResentSelfies()
    {
        SharedPreferences.Editor editor = getSharedPreferences("com.cyterex" +
                ".clean.current.selfie.list", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        LockService.setRemindLocked(false);
        LockService.setLockState(0);
    }

    /**
     * Errors are swallowed so that it can be called when the view was never added or was already
     * removed; overlayView is not set to null.
     */
    void removeOverlay()
    {
        try
        {
            if (overlayView != null && windowManager != null)
            {
                windowManager.removeView(overlayView);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Back removes the overlay and stops the service; returning true consumes every key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                removeOverlay();
                stopSelf();
                break;
        }
        return true;
    }
}
