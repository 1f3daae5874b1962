/*
 * Drives the app-lock flow under Robolectric. seed marks one installed app as locked with a PIN
 * and reports it as the app in front through the usage stats. The tests then start AppLockService
 * and LockService by hand, find the window the lock screen adds through the window manager, and
 * press digits on its PasswordView. LockService's wrong-entry count is read and reset through
 * static methods, so seed sets it to zero and each expected count is traced from there.
 * lockStarted and nextService consume the shadow application's queue of started services, so the
 * order of those calls matters.
 */
package com.cyterex.clean.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.locker.camera.PictureSaver;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.service.AppLockService;
import com.cyterex.clean.locker.service.LockService;
import com.cyterex.clean.locker.service.ResentService;
import com.cyterex.clean.locker.view.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The lock screen over a locked app in front, and the intruder photo after three misses. */
@RunWith(RobolectricTestRunner.class)
public class LockEnforcementTest {

    /**
     * Package installed and locked in seed; its label "Chat" is what the lock screen and the
     * intruder report are expected to show.
     */
    private static final String CHAT = "com.example.chat";

    private final Context app = Privacy.app();

    /**
     * Timestamp last handed to the usage stats, kept so that every call to front reports a
     * strictly later time than the one before.
     */
    private long lastUsed;

    @Before
    public void seed() {
        // a fresh process: no wrong entries counted yet
        LockService.setLockState(0);
        // These flags are set through static methods on LockService, so seed puts them back to off
        // rather than relying on a fresh service instance.
        LockService.setRemindLocked(false);
        LockService.setResentAllowed(false);
        Privacy.installLauncherApp(CHAT, "Chat");
        // Usage access lets the monitor read which app is in front, and the overlay permission
        // lets the lock screen add its window.
        Privacy.grantUsageAccess(true);
        ShadowSettings.setCanDrawOverlays(true);
        AppLockManager manager = new AppLockManager(app);
        // 1234 is the PIN that unlocks in every test; typing any other four digits counts as one
        // miss.
        manager.put(R.string.a07, "1234");
        manager.putString(R.string.a04, R.string.a0h);
        manager.save();
        // The locked-app set goes straight into the manager's preferences under KEY_LOCKED_APPS,
        // separately from the values saved above.
        AppLockManager.getPreferences(app).edit()
                .putStringSet(AppLockManager.KEY_LOCKED_APPS, Collections.singleton(CHAT)).apply();
        front(CHAT);
    }

    /** The usage stats report pkg as the app used last, now. */
    private void front(String pkg) {
        // Even within one clock tick the time still rises: with lastUsed at 5000 and the clock
        // reading 5000, now becomes 5001.
        long now = lastUsed = Math.max(System.currentTimeMillis(), lastUsed + 1);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ((ShadowUsageStatsManager) shadowOf(usm)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        // Ten milliseconds of looper time let work posted on the main thread run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Whether the services started since the last call include a lock screen. */
    private boolean lockStarted() {
        // found is OR-ed instead of returning at the first match, so the queue is drained and the
        // next call only sees services started after this one.
        boolean found = false;
        Intent started;
        while ((started = shadowOf(ApplicationEx.getInstance()).getNextStartedService()) != null) {
            found |= LockService.actionCompare.equals(started.getAction());
        }
        return found;
    }

    /**
     * Stops the monitor and closes open activities so neither carries over into the next test.
     */
    @After
    public void close() {
        AppLockService.requestStop(app);
        AppStart.closeAll();
    }

    /**
     * Returns the first started service of the given class. Intents for other classes are
     * discarded, and the loop sleeps only while the queue is empty. After 200 rounds without a
     * match it fails the test.
     */
    private Intent nextService(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(ApplicationEx.getInstance()).getNextStartedService();
            if (started == null) {
                Thread.sleep(10);
            } else if (type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** The lock screen binds to the monitor service: the system hands it that service's binder. */
    private void bindable(AppLockService monitor) {
        // Registers the monitor's own binder for this intent, so a bindService call from
        // LockService connects to the same instance the test is driving.
        Intent intent = new Intent(app, AppLockService.class);
        shadowOf(ApplicationEx.getInstance()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AppLockService.class), monitor.onBind(intent));
    }

    /**
     * Every view added through the window manager, in the order it was added.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The last view added, taken as the window on top; null when no window is open.
     */
    private View overlay() {
        List<View> views = windows();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static PasswordView pad(View root) {
        return (PasswordView) Privacy.find(root, PasswordView.class);
    }

    /** A wrong PIN; the pad shakes (the shake is posted from a worker thread) and clears. */
    private void wrong(PasswordView pad) throws InterruptedException {
        Privacy.type(pad, "1111");
        settle(pad);
    }

    /**
     * Polls until the pad's entry is empty. Each round gives the main looper 100 ms and the thread
     * 5 ms of real time, so work posted from another thread can arrive. After 200 rounds it
     * returns without failing and leaves the check to the caller's asserts.
     */
    private static void settle(PasswordView pad) throws InterruptedException {
        for (int i = 0; i < 200 && pad.getPassword().length() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightPin() throws Exception {
        // the splash starts the monitor because an app is locked; its timer asks for a check
        AppStart.main();
        // The monitor's first start comes from the splash and carries the check action.
        Intent check = nextService(AppLockService.class);
        assertEquals("com.cyterex.locker.intent.action.start_lock_service", check.getAction());
        // The started monitor also has its binder registered, for the lock screen to bind to.
        bindable(Robolectric.buildService(AppLockService.class, check).create().startCommand(0, 1).get());

        // Because CHAT is in front, the monitor asks LockService to compare, naming CHAT in the
        // extra.
        Intent compare = nextService(LockService.class);
        assertEquals(CHAT, compare.getStringExtra(LockService.extraTargetPackage));
        Robolectric.buildService(LockService.class, compare).create().startCommand(0, 1);
        View lock = overlay();
        // The lock window shows the locked app's label.
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.km)).getText().toString());

        // One miss raises the count to 1, clears the entry and leaves the window in place.
        wrong(pad(lock));
        assertEquals(1, LockService.getLockState());
        assertEquals("", pad(lock).getPassword());
        assertTrue(windows().contains(lock));

        // The right PIN stores CHAT under a02, and a dialog follows. Only after its nr view is
        // clicked does the test expect the window gone and the count back to 0.
        Privacy.type(pad(lock), "1234");
        assertEquals(CHAT, new AppLockManager(app).getString(R.string.a02));
        ShadowDialog.getLatestDialog().findViewById(R.id.nr).performClick();
        assertFalse(windows().contains(lock));
        assertEquals(0, LockService.getLockState());
    }

    @Test
    public void threeWrongPinsTakeAFrontPhotoThatTheReportListsAfterUnlock() throws Exception {
        // A front-facing camera is registered at id 0 so that a photo can be taken.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // With this flag set, the right PIN later removes the window with no dialog click, unlike
        // the first test.
        ApplicationEx.getPrefs(app).edit().putBoolean("remind_lock_dialog", true).apply();

        // The monitor is only created, never started; the test needs just its binder.
        bindable(Robolectric.buildService(AppLockService.class).create().get());
        Robolectric.buildService(LockService.class, LockService.createCompareIntent(app, CHAT)).create().startCommand(0, 1);
        View lock = overlay();
        Thread.sleep(200);
        wrong(pad(lock));
        wrong(pad(lock));
        wrong(pad(lock));
        // Waits up to about 2 seconds of real time for the first file in the photo folder.
        File photos = new File(app.getFilesDir(), PictureSaver.FOLDER);
        for (int i = 0; i < 200 && (photos.list() == null || photos.list().length == 0); i++) {
            Thread.sleep(10);
        }
        // The newest photo's file name ends with the locked package followed by .jpeg.
        assertTrue(PictureSaver.getLastFileName().endsWith("=" + CHAT + ".jpeg"));

        Privacy.type(pad(lock), "1234");
        assertFalse(windows().contains(lock));
        // After unlocking, a ResentService start is queued; the test runs it, and it adds the
        // report window on top.
        Robolectric.buildService(ResentService.class, nextService(ResentService.class)).create().startCommand(0, 1);
        ListView report = (ListView) overlay().findViewById(R.id.fr);
        // One row, for the one photo, with the app's label, a count of three misses and an image.
        assertEquals(1, report.getAdapter().getCount());
        View row = report.getAdapter().getView(0, null, report);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.selfie_app)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.selfie_wrong_count)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.selfie_photo)).getDrawable());
    }

    /**
     * Traces the count: two digits are not a miss, OK submits them as one, two more make three,
     * and the fourth opens an extra window for a limited time.
     */
    @Test
    public void pinMissesCountOnlyWhenCompleteEscalateForOtherAppsAndBlockFromTheFourth() throws Exception {
        ApplicationEx.getPrefs(app).edit().putBoolean("remind_lock_dialog", true).apply();
        bindable(Robolectric.buildService(AppLockService.class).create().get());
        Robolectric.buildService(LockService.class, LockService.createCompareIntent(app, CHAT)).create().startCommand(0, 1);
        View lock = overlay();
        // Window count before any miss; later asserts compare against it.
        int windows = windows().size();
        Privacy.type(pad(lock), "12");
        assertEquals(0, LockService.getLockState());
        // Pressing OK with only two digits entered submits them, and that counts as a miss.
        Privacy.key(pad(lock), "OK").performClick();
        settle(pad(lock));
        assertEquals(1, LockService.getLockState());
        wrong(pad(lock));
        wrong(pad(lock));
        // After three misses there is still no extra window.
        assertEquals(windows, windows().size());
        // The fourth miss adds exactly one window.
        Privacy.type(pad(lock), "1111");
        assertEquals(windows + 1, windows().size());
        // The extra window is still there after 4 seconds of looper time and gone after 6, so it
        // closes somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(windows + 1, windows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(windows, windows().size());
        // The right PIN still unlocks after the block and resets the count to 0.
        Privacy.type(pad(lock), "1234");
        assertFalse(windows().contains(lock));
        assertEquals(0, LockService.getLockState());

        // the app's own lock screen never escalates: every miss starts the count again
        Robolectric.buildService(LockService.class, LockService.createCompareIntent(app, app.getPackageName())).create().startCommand(0, 1);
        // For the app's own package, two misses in a row leave the count at 0.
        wrong(pad(overlay()));
        wrong(pad(overlay()));
        assertEquals(0, LockService.getLockState());
    }

    /**
     * With CHAT stored as the guest, short switches away and back start no lock, but four minutes
     * of looper time away makes the next check start one.
     */
    @Test
    public void unlockedAppStaysOpenAcrossShortSwitchesAndRelocksAfterThreeMinutesAway() {
        Intent check = new Intent(app, AppLockService.class).setAction("com.cyterex.locker.intent.action.start_lock_service");
        org.robolectric.android.controller.ServiceController<AppLockService> monitor =
                Robolectric.buildService(AppLockService.class, check).create();
        // unlocked a moment ago: LockService stored the package as the guest
        new AppLockManager(app).put(R.string.a02, CHAT);
        // CHAT is in front and stored as the guest, so the first check starts nothing.
        monitor.startCommand(0, 1);
        assertFalse(lockStarted());

        // A brief switch to another app and back keeps CHAT unlocked.
        front("com.example.home");
        monitor.startCommand(0, 2);
        front(CHAT);
        monitor.startCommand(0, 3);
        assertFalse(lockStarted());

        front("com.example.home");
        monitor.startCommand(0, 4);
        // Four minutes of looper time pass while the other app is in front, more than the three
        // minutes named by the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        front(CHAT);
        monitor.startCommand(0, 5);
        assertTrue(lockStarted());
    }

    @Test
    public void serviceSwitchedOffInOptionsLocksNothing() {
        AppLockManager manager = new AppLockManager(app);
        // With the j option checked and saved, a check starts no lock screen and the monitor stops
        // itself.
        manager.setChecked(R.bool.j);
        manager.save();
        Intent check = new Intent(app, AppLockService.class).setAction("com.cyterex.locker.intent.action.start_lock_service");
        AppLockService monitor = Robolectric.buildService(AppLockService.class, check).create().startCommand(0, 1).get();
        assertFalse(lockStarted());
        assertTrue(shadowOf(monitor).isStoppedBySelf());
    }

    /**
     * Both a full path and a bare file name parse. Fields are split on "=": "09-07" becomes
     * "9:07", with the hour's leading zero dropped and "-" turned into ":". The package is shown
     * as its installed label.
     */
    @Test
    public void intruderPhotoNamesParseIntoDateTimeAppAndCount() {
        java.util.Map<String, String> known = ResentService.parseSelfiePath(app,
                app.getFilesDir() + "/ImageCache/2024-03-05=09-07=" + CHAT + "=4.jpeg");
        assertEquals("2024-03-05", known.get("date"));
        assertEquals("9:07", known.get("time"));
        assertEquals("Chat", known.get("app"));
        assertEquals("4", known.get("wrongCount"));
        // Here the package is not installed and there is no count field, so both the app and the
        // count fall back to the text of R.string.qq.
        java.util.Map<String, String> gone = ResentService.parseSelfieFileName(app, "2024-03-05=12-30=com.example.gone.jpeg");
        assertEquals("12:30", gone.get("time"));
        assertEquals(app.getString(R.string.qq), gone.get("app"));
        assertEquals(app.getString(R.string.qq), gone.get("wrongCount"));
    }
}
