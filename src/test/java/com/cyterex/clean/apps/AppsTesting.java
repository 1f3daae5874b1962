package com.cyterex.clean.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Device seeding and waiting for the app-manager tests. */
final class AppsTesting {

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    private static ServiceController<MainService> service;

    private AppsTesting() {
    }

    /** Installs a package whose APK is a real file of {@code size} bytes. */
    static PackageInfo install(String pkg, String label, int size, long updated, int flags) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[size]);
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = updated;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Installs a package whose APK lies at {@code sourceDir} (not read), with the given install location. */
    static PackageInfo installAt(String pkg, String label, String sourceDir, int installLocation) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.installLocation = installLocation;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** MainService with its managers, as the app's start runs it. */
    static void startService() throws Exception {
        service = AppStart.mainService();
    }

    /** Builds the activity {@code from} started last, keeping its controller for pause/resume. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        opened.add(controller);
        return controller;
    }

    /** The app manager, opened from the main screen's card with MainService running. */
    static ActivityController<ApkManagerActivity> openAppManager() throws Exception {
        startService();
        MainActivity main = AppStart.main();
        main.findViewById(R.id.n7).performClick();
        return follow(main);
    }

    /** The app manager with the user app "Notes" installed and listed on its first tab. */
    static ApkManagerActivity openWithNotes() throws Exception {
        install("com.example.notes", "Notes", 1500, 1600000000000L, 0);
        ApkManagerActivity apps = openAppManager().get();
        final ListView list = (ListView) apps.findViewById(R.id.y1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("Notes");
            }
        });
        return apps;
    }

    /** Ends the test's activities and service, then what AppStart.closeAll ends and resets. */
    static void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException gone) {
                // finished by the program
            }
        }
        opened.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        AppStart.closeAll();
    }

    /** Runs the main looper and lets worker threads go on until {@code done} holds (at most 40 s). */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The labels of the AppItems a list shows, in order. */
    static List<String> names(android.widget.ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.cyterex.clean.model.bean.AppItem) {
                names.add(((com.cyterex.clean.model.bean.AppItem) item).getVersion());
            }
        }
        return names;
    }

    /** Every view of {@code type} under {@code view}, in layout order. */
    static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The list row (a direct child of {@code list}) that shows {@code text}. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
