/*
 * Static helpers shared by the privacy tests. They install fake launcher apps and set the
 * usage-stats app op through Robolectric shadows. They drive views by searching the view tree
 * depth-first for a view of a given class, or for a Button with given text, then clicking it or
 * dispatching touch events. Input helpers idle the main looper afterwards so posted work runs.
 * await mixes looper idles with real sleeps, for conditions that depend on other threads.
 */
package com.cyterex.clean.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyterex.clean.locker.view.PasswordView;
import com.cyterex.clean.locker.view.PatternView;

import org.robolectric.RuntimeEnvironment;

/** Device seeding and input for the privacy tests. */
final class Privacy {

    /**
     * Only static helpers; never instantiated.
     */
    private Privacy() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with a launcher activity; returns its uid. */
    static int installLauncherApp(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // hashCode() % 800 lies in -799..799, so the uid falls in 10100..10899; two packages whose
        // hashes agree modulo 800 get the same uid.
        ai.uid = 10100 + Math.abs(pkg.hashCode() % 800);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = ai;
        // The package declares INTERNET as requested and granted.
        info.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        ri.nonLocalizedLabel = label;
        // Registering the ResolveInfo for the MAIN/LAUNCHER intent makes queries for launcher
        // activities return this app with its label.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, ri);
        return ai.uid;
    }

    static void grantUsageAccess(boolean granted) {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this test app's own uid and package; false sets MODE_IGNORED rather
        // than removing the entry.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Idles the main looper until the condition holds (background work ends), at most 5 s. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, so one that already holds returns after one
        // round; otherwise 500 rounds with 10 ms sleeps give about 5 seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    static void clickItem(ListView list, int position) {
        // A fresh row is built from the adapter, not taken from the list's children; the position
        // is passed as the item id too.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a pattern through the given cell indices (row * size + column) of a 3x3 grid. */
    static void draw(PatternView view, int... cells) {
        // A view never laid out gets 300 by 300 pixels, so each of the 3 by 3 cells is 100 pixels
        // wide.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Each touch lands at the centre of its cell: cell 5 is column 2, row 1, so with
            // 100-pixel cells it is x 250, y 150.
            float x = (cells[i] % 3) * cell + cell / 2;
            float y = (cells[i] / 3) * cell + cell / 2;
            // The first cell starts the gesture with DOWN and the rest extend it with MOVE, each
            // event a millisecond later.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The gesture ends with UP, at 0, 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the pad's digit keys. */
    static void type(PasswordView pad, String digits) {
        for (char c : digits.toCharArray()) {
            key(pad, String.valueOf(c)).performClick();
        }
    }

    /**
     * Depth-first in child order, checking the parent before its children; returns the first
     * match, or null.
     */
    static View find(View parent, Class<?> type) {
        if (type.isInstance(parent)) {
            return parent;
        }
        if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View key(View parent, String text) {
        // Matches only Buttons whose whole text equals the given string; the rest of the search is
        // the same as find.
        if (parent instanceof Button && text.contentEquals(((Button) parent).getText())) {
            return parent;
        }
        if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = key(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
