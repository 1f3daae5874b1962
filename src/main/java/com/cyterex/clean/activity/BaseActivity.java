/*
 * Applies the user's saved theme and language in onCreate, before subclasses set their content,
 * and tracks whether one of the app's activities is in the foreground. onCreate reads the theme
 * preference, applies the matching style, resolves one attribute from it and stores the value as
 * the color preference. It then picks a locale from the onetap_language preference. onResume and
 * onPause flip ApplicationEx.inForeground, and onResume also initialises AppIconLoader with the
 * application.
 */
package com.cyterex.clean.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.util.AppIconLoader;

import java.util.Locale;

public class BaseActivity extends Activity {

    /**
     * Changes the shared Resources configuration in place, so strings and layouts loaded
     * afterwards use the given locale.
     */
    private void applyLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = ApplicationEx.getPrefs((Context) this);
        // The theme is stored as a string: 0 to 3 choose styles cz, d0, d1 and d2, and any other
        // number chooses d3.
        int theme = Integer.parseInt(preferences.getString("theme", "0"));
        if (theme == 0) {
            setTheme(R.style.cz);
        } else if (theme == 1) {
            setTheme(R.style.d0);
        } else if (theme == 2) {
            setTheme(R.style.d1);
        } else if (theme == 3) {
            setTheme(R.style.d2);
        } else {
            setTheme(R.style.d3);
        }

        // The attribute is resolved against the theme just set, so the stored value follows the
        // chosen style; with resolveRefs true, outValue.data holds the value after references are
        // followed.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.b, outValue, true);
        preferences.edit().putInt("color", outValue.data).apply();
        try {
            // DEFAULT uses only the device's language, dropping any country part. A listed code
            // forces that language, and any other stored value leaves the configuration as it was.
            // An exception is printed and creation continues.
            String lang = ApplicationEx.getPrefs((Context) this).getString("onetap_language", "DEFAULT");
            if (lang.equals("DEFAULT")) {
                applyLocale(new Locale(Locale.getDefault().getLanguage()));
            } else if (lang.equals("en")) {
                applyLocale(new Locale("en"));
            } else if (lang.equals("pt")) {
                applyLocale(new Locale("pt"));
            } else if (lang.equals("de")) {
                applyLocale(new Locale("de"));
            } else if (lang.equals("it")) {
                applyLocale(new Locale("it"));
            } else if (lang.equals("es")) {
                applyLocale(new Locale("es"));
            } else if (lang.equals("ja")) {
                applyLocale(new Locale("ja"));
            } else if (lang.equals("fr")) {
                applyLocale(new Locale("fr"));
            } else if (lang.equals("ru")) {
                applyLocale(new Locale("ru"));
            } else if (lang.equals("ar")) {
                applyLocale(new Locale("ar"));
            } else if (lang.equals("tr")) {
                applyLocale(new Locale("tr"));
            } else if (lang.equals("in")) {
                applyLocale(new Locale("in"));
            } else if (lang.equals("zh")) {
                applyLocale(new Locale("zh"));
            } else if (lang.equals("ko")) {
                applyLocale(new Locale("ko"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests a garbage collection each time an activity is paused.
        Runtime.getRuntime().gc();
        // inForeground is false from onPause until the next onResume.
        ApplicationEx.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, before inForeground is set back to true.
        AppIconLoader.init((ApplicationEx) getApplication());
        ApplicationEx.inForeground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
