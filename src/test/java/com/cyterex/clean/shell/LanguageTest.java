package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.AppStart;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Settings → Language: the settings, the main screen and its drawer show the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    /** Chooses the language in Settings from the main screen's drawer; returns the settings shown after. */
    private static PreferenceActivity choose(MainActivity main, String language) {
        Activity chooser = AppStart.openSetting(main, "language");
        ListView languages = (ListView) chooser.findViewById(R.id.k2);
        int at = Arrays.asList(chooser.getResources().getStringArray(R.array.b)).indexOf(language);
        languages.performItemClick(languages.getAdapter().getView(at, null, languages), at, at);
        return AppStart.follow(chooser);
    }

    /** The settings' back arrow leads to a fresh main screen. */
    private static MainActivity back(PreferenceActivity settings) {
        settings.findViewById(R.id.d0).performClick();
        return AppStart.follow(settings);
    }

    /** True when a view under {@code root} shows the text; the closed drawer is looked into from its own root. */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void chosenLanguageShowsInSettingsMainScreenAndDrawer() {
        PreferenceActivity settings = choose(AppStart.main(), "Deutsch");
        assertEquals("Einstellungen", ((TextView) settings.findViewById(R.id.cn)).getText().toString());
        MainActivity main = back(settings);
        assertTrue(shows(main.getWindow().getDecorView(), "Junk-Bereinigung") && shows(main.findViewById(R.id.nh), "CPU-Kühler"));

        settings = choose(main, "日本語");
        assertEquals("設定", ((TextView) settings.findViewById(R.id.cn)).getText().toString());
        main = back(settings);
        assertTrue(shows(main.getWindow().getDecorView(), "ジャンククリーン") && shows(main.findViewById(R.id.nh), "CPUクーラー"));
    }
}
