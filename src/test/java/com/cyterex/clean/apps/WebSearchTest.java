/*
 * Checks that clicking the Notes row in the app manager and then v0 in the dialog opens
 * AppGoogleSearchActivity. Its WebView must load a Google search for the package name, and p4 must
 * show the qj string.
 */
package com.cyterex.clean.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.AppGoogleSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {

    @After
    public void close() {
        AppsTesting.close();
    }

    @Test
    public void appDetailSearchOpensTheSearchPageForThePackage() throws Exception {
        ApkManagerActivity apps = AppsTesting.openWithNotes();
        // The click goes to the row itself, not to a view inside it, and that brings up the dialog
        // holding v0.
        AppsTesting.row((ListView) apps.findViewById(R.id.y1), "Notes").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.v0).performClick();

        AppGoogleSearchActivity search = AppsTesting.<AppGoogleSearchActivity>follow(apps).get();
        WebView page = (WebView) search.findViewById(R.id.p6);
        // The query is the package name rather than the Notes label, placed after q= as it is,
        // since it has only letters and dots.
        assertEquals("https://www.google.com/search?q=com.example.notes", shadowOf(page).getLastLoadedUrl());
        assertEquals(search.getString(R.string.qj), ((TextView) search.findViewById(R.id.p4)).getText().toString());
    }
}
