/*
 * Sets the first launch an hour back so the splash attempts its interstitial. It then checks that
 * with no fill no ad time is saved and the ad view stays gone. Next it checks that the drawer row
 * starts AboutUsActivity, whose title and version texts show and whose back control finishes it.
 */
package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.AboutUsActivity;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The ads with their stand-ins (no fill) hold no screen; the drawer's "About" row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndAdsTest {

    @After
    public void close() {
        // Closes every screen AppStart opened, so the next test starts with none open.
        AppStart.closeAll();
    }

    @Test
    public void adsNeverHoldAScreenAndAboutOpensFromTheDrawer() {
        // an hour after the first launch the splash tries its interstitial; with no fill it still moves on
        ApplicationEx.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 3600 * 1000L).commit();
        MainActivity main = AppStart.main();
        // One second of main-looper time lets the splash's scheduled steps run through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ad time stays at its default 0 because nothing was shown.
        assertEquals(0L, ApplicationEx.getPrefs(main).getLong("splash_ad_time", 0L));
        assertEquals(View.GONE, main.findViewById(R.id.gq).getVisibility());

        main.findViewById(R.id.a28).performClick();
        // The click only queues the intent, which AppStart.start then brings up as the About page.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), started.getComponent().getClassName());
        Activity about = AppStart.start(main, started);
        assertEquals("About", ((TextView) about.findViewById(R.id.cn)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The back control finishes the page rather than starting another.
        about.findViewById(R.id.d0).performClick();
        assertTrue(about.isFinishing());
    }
}
