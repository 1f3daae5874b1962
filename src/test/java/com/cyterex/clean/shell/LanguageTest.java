package com.cyterex.clean.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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
import java.util.List;

/** Settings → Language: the settings, the main screen and its drawer show the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @After
    public void close() {
        AppStart.closeAll();
    }

    /** Chooses the language in Settings from the main screen's drawer; returns the settings shown after. */
    private static PreferenceActivity choose(MainActivity main, String language) {
        main.findViewById(R.id.a25).performClick();
        PreferenceActivity settings = AppStart.follow(main);
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && "language".equals(((Preference) rows.getItem(i)).getKey())) {
                settings.getListView().performItemClick(rows.getView(i, null, settings.getListView()), i, i);
            }
        }
        Activity chooser = AppStart.follow(settings);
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

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void chosenLanguageShowsInSettingsMainScreenAndDrawer() {
        PreferenceActivity settings = choose(AppStart.main(), "Deutsch");
        assertEquals("Einstellungen", ((TextView) settings.findViewById(R.id.cn)).getText().toString());
        MainActivity main = back(settings);
        List<String> shown = texts(main.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Junk-Bereinigung") && shown.contains("CPU-Kühler"));

        settings = choose(main, "日本語");
        assertEquals("設定", ((TextView) settings.findViewById(R.id.cn)).getText().toString());
        shown = texts(back(settings).getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("ジャンククリーン") && shown.contains("CPUクーラー"));
    }
}
