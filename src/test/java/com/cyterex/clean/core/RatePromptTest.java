/*
 * Drives the rating prompt through RatePrefs launch counts and RatingManager settings. The first
 * test lets MainActivity show RatingDialog after four counted cleans and checks that rating opens
 * the market page and stops all further prompts. The second test calls RatingManager directly on a
 * plain activity. It checks the launch threshold, that a decline is counted and resets the launch
 * count, that a three-day wait follows from the install date, and that prompts end at three
 * declines.
 */
package com.cyterex.clean.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.rating.RatePrefs;
import com.cyterex.rating.RatingDialog;
import com.cyterex.rating.RatingManager;
import com.cyterex.rating.RatingPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    @Test
    public void mainScreenAsksForRatingAfterFourCleansAndRateOpensTheMarket() {
        ApplicationEx app = ApplicationEx.getInstance();
        // four cleans counted, as JunkClearActivity and TaskActivity count them
        RatePrefs.setLaunchTimes(app, 4);

        MainActivity main = AppStart.main();
        // MainActivity shows the dialog while it starts, because the count of 4 is already stored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());

        // Button ns is the rate choice: it opens the store page for this package, closes the
        // dialog and turns rating off.
        dialog.findViewById(R.id.ns).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
        assertFalse(dialog.isShowing());
        assertFalse(RatePrefs.isRatingAllowed(app));

        // rated: no prompt any more, whatever the counters say
        RatePrefs.setLaunchTimes(app, 10);
        assertFalse(RatingManager.getInstance().tryShow(main));
        // The latest dialog is still the earlier one, so tryShow built no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineIsCountedAndTheNextPromptWaitsThreeDaysUntilThreeDeclines() {
        ApplicationEx app = ApplicationEx.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Manager settings for this test: a three-day interval, a threshold of four launches, no
        // forced showing, and reset on rate.
        RatingManager manager = RatingManager.getInstance().setDaysInterval(3).setRatingEnabled(true)
                .setForceShow(false).setResetOnRate(true).setLaunchThreshold(4);
        // fewer launches than the threshold: nothing
        RatePrefs.setLaunchTimes(app, 3);
        assertFalse(manager.tryShow(activity));
        // Robolectric clears shown dialogs between tests, so null here means this test has shown
        // none yet.
        assertEquals(null, ShadowDialog.getLatestDialog());

        RatePrefs.setLaunchTimes(app, 4);
        assertTrue(manager.tryShow(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Button nr is the decline choice: it closes the dialog, counts one decline, sets launches
        // back to 0 and leaves rating allowed.
        dialog.findViewById(R.id.nr).performClick();
        assertFalse(dialog.isShowing());
        RatingPrefs prefs = new RatingPrefs(app);
        assertEquals(1, prefs.getCount());
        assertEquals(0, RatePrefs.getLaunchTimes(app));
        assertTrue(RatePrefs.isRatingAllowed(app));

        // after a decline one launch is enough, but only once three days have passed
        manager.setLaunchThreshold(1);
        RatePrefs.setLaunchTimes(app, 1);
        // One launch meets the new threshold of 1, yet the check fails because three days have not
        // passed.
        assertFalse(manager.shouldShow(app));
        ApplicationEx.getPrefs(app).edit()
                .putLong("rate_install_date", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        assertTrue(manager.shouldShow(app));

        // the third decline ends the prompts
        prefs.setCount(3);
        // With the decline count set to 3 the check fails even though the date and launch
        // conditions hold.
        assertFalse(manager.shouldShow(app));
    }
}
