package com.cyterex.clean.junk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.ResidualCleanDialogActivity;
import com.cyterex.clean.model.event.PackageEntry;
import com.cyterex.clean.quietnotifications.database.DatabaseHolder;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.FileSizeFormatter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** What the junk tests share: the device's files and apps, the service, waiting for the workers. */
final class JunkTests {

    private static ServiceController<MainService> service;

    private JunkTests() {
    }

    static ApplicationEx app() {
        return (ApplicationEx) RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh event bus and fresh singletons (whatever an earlier test left), then the
     * application's own start again.
     */
    static void reset() {
        AppStart.killProcess();
        DatabaseHolder.init(app());
    }

    static File ext(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    static File write(String relative, int size) throws Exception {
        File file = ext(relative);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    static PackageInfo install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /** MainService created as the system does after the activities' startService. */
    static MainService startService() {
        try {
            service = AppStart.mainService();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return service.get();
    }

    /** MainService started, with the app labels loaded and the package broadcasts heard. */
    static void startPackageWatch() throws Exception {
        final MainService started = startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !app().getAppLabels().isEmpty() && started.isWidgetEnabled()
                        && EventBus.getDefault().hasSubscriberForEvent(PackageEntry.class);
            }
        });
    }

    /** Sends a package broadcast; returns the leftover dialog's intent that the app starts. */
    static Intent residualDialogFor(String action, String packageName) throws Exception {
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(app()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(ResidualCleanDialogActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Ends the test's activities and service; the files stay for the app's next start. */
    static void stop() {
        AppStart.killProcess();
        if (service != null) {
            ApplicationEx.isExiting = true;
            service.destroy();
            ApplicationEx.isExiting = false;
            service = null;
        }
    }

    /** Ends the test's activities and service, and empties shared storage. */
    static void close() {
        stop();
        AppStart.closeAll();
    }

    /**
     * Runs the main looper, its clock in step with the workers' real time, until the condition
     * holds (at most 20 s).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Taps the main screen's junk card and waits until the scan's result list shows. */
    static JunkClearActivity scanFromMain(MainActivity main) throws Exception {
        main.findViewById(R.id.n9).performClick();
        final JunkClearActivity junk = AppStart.follow(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return junk.findViewById(R.id.jy).getVisibility() == View.VISIBLE;
            }
        });
        return junk;
    }

    /** The junk screen's rows as "section/name/size"; a section header is "section//size". */
    static List<String> rows(JunkClearActivity junk) {
        ListView list = (ListView) junk.findViewById(R.id.jy);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        String section = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = texts(adapter.getView(i, null, list));
            if (texts.size() == 2) {
                section = texts.get(0);
                rows.add(section + "//" + texts.get(1));
            } else {
                rows.add(section + "/" + texts.get(0) + "/" + texts.get(2));
            }
        }
        return rows;
    }

    /** The row view of the junk screen whose name is the given text. */
    static View row(JunkClearActivity junk, String name) {
        ListView list = (ListView) junk.findViewById(R.id.jy);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).get(0).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(junk));
    }

    static String size(long bytes) {
        return FileSizeFormatter.formatSizeOrZero(bytes);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
