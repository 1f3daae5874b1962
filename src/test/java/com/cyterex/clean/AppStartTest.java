/*
 * Checks that the manifest's application is the instance ApplicationEx hands out, that its stored
 * first-launch time survives a second start, and that the ad remote-config defaults are loaded at
 * start.
 */
package com.cyterex.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStoresFirstLaunchOnceAndLoadsAdDefaults() {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationEx.getInstance());
        long first = app.getFirstLaunchTime();
        // A positive time shows that the first onCreate, run by Robolectric, already stored the
        // first launch.
        assertTrue(first > 0);

        // A second onCreate stands for a later start; it must keep the earlier time, not store a
        // new one.
        app.onCreate();
        assertEquals(first, app.getFirstLaunchTime());

        // AdConfig.loadDefaults() ran at start: the R.xml.am defaults answer
        assertEquals(1L, FirebaseRemoteConfig.getInstance().getLong("ad_priority"));
        assertEquals("", AdConfig.getFacebookStInterstitialId());
        assertEquals("", AdConfig.getUpdateKey());
    }
}
