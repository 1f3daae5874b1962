package com.cyterex.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as the launcher does it, for the tests: the MAIN/LAUNCHER intent to the
 * manifest's launcher activity, the splash running its course, then the screen it opens.
 */
public final class AppStart {

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    private AppStart() {
    }

    /** Launches SplashActivity from the launcher and returns the activity it routes to, resumed. */
    public static <T extends Activity> T launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(RuntimeApp.get(), SplashActivity.class.getName());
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

    /**
     * Pauses, stops and destroys every activity built here (call it in @After), so their worker
     * threads, such as MainActivity's monitor, end with the test.
     */
    public static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the program itself
            }
        }
        started.clear();
    }
}
