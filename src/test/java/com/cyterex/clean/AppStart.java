package com.cyterex.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.SplashActivity;
import com.cyterex.clean.service.MainService;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start as the launcher does it, for the tests: the MAIN/LAUNCHER intent to the
 * manifest's launcher activity, the splash running its course, then the screen it opens.
 */
public final class AppStart {

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** ApplicationEx's shared flags and readings as the app starts with them. */
    private static final Map<Field, Object> appDefaults = new HashMap<Field, Object>();

    static {
        for (Field field : ApplicationEx.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                try {
                    appDefaults.put(field, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private AppStart() {
    }

    /** Launches SplashActivity from the launcher and returns the activity it routes to, resumed. */
    public static <T extends Activity> T launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(ApplicationEx.getInstance(), SplashActivity.class.getName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // title, subtitle and logo animations: about 4.3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        T next = follow(splash.get());
        splash.pause().stop().destroy();
        return next;
    }

    /**
     * MainService created as the system does after the app's startService, once its managers are
     * up: they are built on a thread, whose last step stores the version it started.
     */
    public static ServiceController<MainService> mainService()
            throws InterruptedException {
        ServiceController<MainService> service =
                Robolectric.buildService(MainService.class).create();
        for (int i = 0; i < 1000 && !ApplicationEx.getPrefs(ApplicationEx.getInstance()).contains("onetap_last_version"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return service;
    }

    /** The main screen, reached from the launcher. */
    public static MainActivity main() {
        return launch(null);
    }

    /** Builds and resumes the activity that {@code from} started last, with the started intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        return start(from, started);
    }

    /** Builds and resumes the activity of {@code started}, as the system does for an intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Activity from, Intent started) {
        if (started == null) {
            throw new AssertionError((from == null ? "nothing" : from.getClass().getSimpleName()) + " started no activity");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
            AppStart.started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the settings from the main screen's drawer and taps the row with the given key. */
    public static <T extends Activity> T openSetting(MainActivity main, String key) {
        main.findViewById(R.id.a25).performClick();
        PreferenceActivity settings = follow(main);
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                ListView list = settings.getListView();
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                return follow(settings);
            }
        }
        throw new AssertionError("no settings row " + key);
    }

    /** Installs the bundled rule database with one more app row, kept as the current version. */
    public static void installAppRule(String label, String packageName, String path) throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        File rules = app.getDatabasePath("ruledb");
        rules.getParentFile().mkdirs();
        Files.copy(app.getAssets().open("ruledb"), rules.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(rules.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO app VALUES (?, ?, ?)", new Object[] {label, packageName, path});
        db.close();
        ApplicationEx.getPrefs().edit().putInt("ruledb_version", 2).commit();
    }

    /**
     * Ends the app as its process would end (call it in @After), and empties shared storage: see
     * {@link #empty}.
     */
    public static void closeAll() {
        killProcess();
        empty(Environment.getExternalStorageDirectory());
    }

    /**
     * Pauses, stops and destroys every activity built here, so their worker threads, such as
     * MainActivity's monitor, end, and drops the process's state. Files stay for the next start.
     */
    public static void killProcess() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the program itself
            }
        }
        started.clear();
        ShadowClosingFileObserver.closeAll();
        dropProcessState();
    }

    /**
     * Deletes what the test left in shared storage. Robolectric makes that folder on first use,
     * so a worker thread that reads it after the test can hand this folder to the next test.
     */
    private static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                empty(file);
                file.delete();
            }
        }
    }

    /**
     * The app's process-wide singletons. Robolectric keeps static fields from one test to the next
     * (one sandbox for all), so they would hand the next test the last one's context, closed
     * databases, dead subscribers and a main-thread event poster stuck on a dropped message.
     */
    private static final String[] SINGLETONS = {
            "com.cyterex.clean.Analytics", "com.cyterex.clean.cache.AlarmController",
            "com.cyterex.clean.cache.AppUsageTracker", "com.cyterex.clean.cache.BackgroundLoader",
            "com.cyterex.clean.cache.BatteryTempMonitor", "com.cyterex.clean.cache.CacheCleaner",
            "com.cyterex.clean.cache.ChargeBoostManager", "com.cyterex.clean.cache.ChargingStateMonitor",
            "com.cyterex.clean.cache.FlashlightController", "com.cyterex.clean.cache.GamePackageChecker",
            "com.cyterex.clean.cache.IgnoreListManager", "com.cyterex.clean.cache.OverlayMessenger",
            "com.cyterex.clean.cache.PackageMonitor", "com.cyterex.clean.cache.PackageResidualCleaner",
            "com.cyterex.clean.cache.RecycleCleaner", "com.cyterex.clean.cache.ResourceMonitor",
            "com.cyterex.clean.cache.RuleUpdater", "com.cyterex.clean.cache.ScheduledCheckManager",
            "com.cyterex.clean.cache.TaskCleaner",
            "com.cyterex.clean.quietnotifications.database.DatabaseHolder",
            "com.cyterex.clean.quietnotifications.database.TableRegistry",
            "com.cyterex.update.UpdateManager", "com.cyterex.util.AppIconLoader2",
            "com.cyterex.util.CacheManager", "com.cyterex.util.IgnoreDatabaseManager",
            "com.cyterex.util.RuleDatabase", "com.cyterex.util.StatsDbHelper",
            "com.cyterex.util.notification.CpuUsageConfig", "com.cyterex.util.notification.FreqAppConfig",
            "com.cyterex.util.notification.HighMemoryConfig", "com.cyterex.util.notification.HighTempConfig",
            "com.cyterex.util.notification.JunkCleanConfig", "com.cyterex.util.notification.UpdateVersionConfig"};

    /**
     * A fresh event bus and fresh singletons for the next test: each self-typed static field is
     * cleared, or refilled with a new instance where the class creates it eagerly.
     */
    private static void dropProcessState() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field stats = MainService.class.getField("statsManager");
            stats.set(null, null);
            for (Map.Entry<Field, Object> entry : appDefaults.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        boolean eager = field.get(null) != null && isEager(type);
                        Object fresh = null;
                        if (eager) {
                            Constructor<?> constructor = type.getDeclaredConstructor();
                            constructor.setAccessible(true);
                            fresh = constructor.newInstance();
                        }
                        field.set(null, fresh);
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Classes whose singleton is created with the class, not on first use. */
    private static boolean isEager(Class<?> type) {
        String name = type.getSimpleName();
        return name.equals("Analytics") || name.equals("TableRegistry")
                || name.equals("AppIconLoader2") || name.equals("RuleDatabase");
    }
}
