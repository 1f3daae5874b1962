/*
 * Walks the app-lock screen opened from the main screen. It covers first-time pattern setup,
 * switching to a four-digit PIN through the options, and the lock that returns after the grace
 * period. Setup needs two equal entries; a mismatch shows a toast and leaves the stored pattern or
 * lock type as it was. seed installs two launcher apps and grants usage access before each test.
 * openFromDrawer reuses one MainActivity, and close stops the lock service and closes all
 * activities. LockSettings and AppLockManager are built fresh after each step, so the checks read
 * what was stored rather than what the screen holds.
 */
package com.cyterex.clean.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.AppLockActivity;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.locker.LockSettings;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.service.AppLockService;
import com.cyterex.clean.locker.view.PasswordView;
import com.cyterex.clean.locker.view.PatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** App-lock setup from the drawer: a pattern, then a PIN through the options, and the app list. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {

    @Before
    public void seed() {
        Privacy.installLauncherApp("com.example.notes", "Notes");
        Privacy.installLauncherApp("com.example.chat", "Chat");
        Privacy.grantUsageAccess(true);
    }

    @After
    public void close() {
        AppLockService.requestStop(RuntimeEnvironment.getApplication());
        AppStart.closeAll();
    }

    /**
     * Created on first use by openFromDrawer; the third test sets it directly and drives the lock
     * screen through its own controller.
     */
    private MainActivity main;

    /**
     * Clicks the drawer view on main and returns the activity that click started; main is kept, so
     * a second opening comes from the same screen.
     */
    private AppLockActivity openFromDrawer() {
        if (main == null) {
            main = AppStart.main();
        }
        main.findViewById(R.id.a1d).performClick();
        return AppStart.follow(main);
    }

    private static String message(AppLockActivity lock) {
        return ((TextView) lock.findViewById(R.id.dg)).getText().toString();
    }

    @Test
    public void newUserSetsPatternTwiceThenLocksTheTappedAppAndItPersists() {
        AppLockActivity lock = openFromDrawer();
        ListView list = (ListView) lock.findViewById(R.id.wo);
        // Both seeded apps are listed, so the adapter holds 2 rows.
        assertEquals(2, list.getAdapter().getCount());
        // no lock yet: tapping "Chat" (sorted first) starts pattern setup
        Privacy.clickItem(list, 0);
        PatternView pattern = (PatternView) lock.findViewById(R.id.a5n);
        assertEquals(lock.getString(R.string.nt), message(lock));

        // A two-dot pattern keeps the asserted view disabled while three dots enable it, so 3 dots
        // is the shortest accepted pattern.
        Privacy.draw(pattern, 0, 1);
        assertFalse(lock.findViewById(R.id.de).isEnabled());
        Privacy.draw(pattern, 0, 1, 2);
        assertTrue(lock.findViewById(R.id.de).isEnabled());
        lock.findViewById(R.id.de).performClick();
        assertEquals(lock.getString(R.string.ns), message(lock));
        // Dots 0, 4, 8 differ from the first 0, 1, 2, so the confirmation is refused with a toast
        // and no pattern is stored.
        Privacy.draw(pattern, 0, 4, 8);
        lock.findViewById(R.id.de).performClick();
        assertEquals(lock.getString(R.string.nu), ShadowToast.getTextOfLatestToast());
        assertNull(new LockSettings(lock).pattern);

        // Drawing 0, 1, 2, 5 twice matches, and the pattern is stored as its dot indices joined by
        // dashes.
        Privacy.draw(pattern, 0, 1, 2, 5);
        lock.findViewById(R.id.de).performClick();
        Privacy.draw(pattern, 0, 1, 2, 5);
        lock.findViewById(R.id.de).performClick();
        assertEquals(lock.getString(R.string.nv), ShadowToast.getTextOfLatestToast());
        assertEquals("0-1-2-5", new LockSettings(lock).pattern);
        // getLockType reads 2 after a pattern is saved; the PIN test reads 1 after switching.
        assertEquals(2, new AppLockManager(lock).getLockType());

        // the app tapped before any lock existed is now locked, and the monitor is started
        assertTrue(AppLockManager.getLockedApps(lock).contains("com.example.chat"));
        // Other services may be started first, so the queue of started services is drained until
        // AppLockService appears or the queue runs out.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !AppLockService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(service);

        // toggling another row locks it too; toggling it again unlocks it
        list = (ListView) lock.findViewById(R.id.wo);
        Privacy.clickItem(list, 1);
        assertTrue(AppLockManager.getLockedApps(lock).contains("com.example.notes"));
        // A second tap on the same row toggles it back, while the first locked app stays locked.
        Privacy.clickItem(list, 1);
        assertFalse(AppLockManager.getLockedApps(lock).contains("com.example.notes"));
        assertTrue(AppLockManager.getLockedApps(lock).contains("com.example.chat"));
    }

    @Test
    public void pinChosenInOptionsNeedsTwoEqualEntriesAndThenGuardsTheScreen() {
        // A pattern is stored straight into the manager, so the screen opens with a lock already
        // set.
        new AppLockManager(RuntimeEnvironment.getApplication()).put(R.string.a08, "0-1-2");
        AppLockManager manager = new AppLockManager(RuntimeEnvironment.getApplication());
        manager.putString(R.string.a04, R.string.a0i);
        manager.save();
        // a05 gets the current time, so the grace period is still running and the screen opens
        // without asking for the pattern.
        manager.put(R.string.a05, System.currentTimeMillis());
        AppLockActivity lock = openFromDrawer();

        // options → change lock type → 4-digit PIN
        lock.findViewById(R.id.db).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.th).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        Privacy.clickItem((ListView) choice.findViewById(R.id.tg), 0);
        assertEquals(lock.getString(R.string.nm), message(lock));

        PasswordView pad = (PasswordView) lock.findViewById(R.id.a59);
        // Three digits keep the asserted view disabled and the fourth enables it, matching the
        // four-digit PIN chosen in the dialog.
        Privacy.type(pad, "123");
        assertFalse(lock.findViewById(R.id.de).isEnabled());
        Privacy.type(pad, "4");
        assertTrue(lock.findViewById(R.id.de).isEnabled());
        lock.findViewById(R.id.de).performClick();
        assertEquals(lock.getString(R.string.nl), message(lock));
        // 1235 differs from 1234, so the toast appears and the type still reads 2, as set by the
        // stored pattern.
        Privacy.type(pad, "1235");
        lock.findViewById(R.id.de).performClick();
        assertEquals(lock.getString(R.string.nn), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new AppLockManager(lock).getLockType());

        Privacy.type(pad, "1234");
        lock.findViewById(R.id.de).performClick();
        Privacy.type(pad, "1234");
        lock.findViewById(R.id.de).performClick();
        assertEquals(lock.getString(R.string.no), ShadowToast.getTextOfLatestToast());
        // After two equal entries the type reads 1 and the PIN is stored exactly as typed.
        assertEquals(1, new AppLockManager(lock).getLockType());
        assertEquals("1234", new LockSettings(lock).password);

        // after the 180-s grace, coming back asks for the PIN: a wrong one is refused
        new AppLockManager(lock).put(R.string.a05, System.currentTimeMillis() - 200000L);
        lock = openFromDrawer();
        pad = (PasswordView) lock.findViewById(R.id.a59);
        Privacy.type(pad, "4321");
        // 300 ms of main-looper time lets the wrong entry be handled before the toast is read, and
        // the app list stays absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(lock.getString(R.string.l7), ShadowToast.getTextOfLatestToast());
        assertNull(lock.findViewById(R.id.wo));
        Privacy.type(pad, "1234");
        // Right after the correct PIN the list is present, with no idle needed.
        assertNotNull(lock.findViewById(R.id.wo));
    }

    @Test
    public void firstPatternSetHereIsAskedForOnReturnAfterTheGrace() {
        main = AppStart.main();
        main.findViewById(R.id.a1d).performClick();
        // The lock screen gets its own ActivityController so the test can pause, stop, restart and
        // resume the same instance.
        ActivityController<AppLockActivity> screen = Robolectric.buildActivity(
                AppLockActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppLockActivity lock = screen.get();
        Privacy.clickItem((ListView) lock.findViewById(R.id.wo), 0);
        PatternView pattern = (PatternView) lock.findViewById(R.id.a5n);
        Privacy.draw(pattern, 0, 1, 2, 5);
        lock.findViewById(R.id.de).performClick();
        Privacy.draw(pattern, 0, 1, 2, 5);
        lock.findViewById(R.id.de).performClick();
        assertNotNull(lock.findViewById(R.id.wo));

        // leave the screen, let the 180-s grace pass, come back: the new pattern is asked for
        screen.pause().stop();
        // The stored time is moved 200 s back while the screen is stopped, so the restart sees the
        // 180-s grace as over.
        new AppLockManager(lock).put(R.string.a05, System.currentTimeMillis() - 200000L);
        screen.restart().resume();
        // The list is gone and the pattern view is back, so the pattern set on this very screen
        // now guards it.
        assertNull(lock.findViewById(R.id.wo));
        assertNotNull(lock.findViewById(R.id.a5n));
        assertEquals(lock.getString(R.string.ny), message(lock));
        screen.pause().stop().destroy();
    }
}
