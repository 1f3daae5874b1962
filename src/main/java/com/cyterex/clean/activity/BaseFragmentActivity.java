/*
 * Sets up each activity that extends it so its content uses a user-chosen style and language, and
 * keeps ApplicationEx.inForeground in line with the pause and resume calls. onCreate reads the
 * "theme" preference and applies a style. It then stores the colour that style resolves under
 * "color" and forces the resources' locale from "onetap_language". Subclasses get this by calling
 * super.onCreate before they inflate their layouts.
 */
package com.cyterex.clean.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;

import java.util.Locale;

public class BaseFragmentActivity extends FragmentActivity
{
    /**
     * configuration and oldConfig are the same object, so the locale is written into the
     * Configuration that getResources() returned. updateConfiguration then pushes it back so later
     * string lookups on these resources use that language.
     */
    private void applyLocale(Locale locale)
    {
        Configuration oldConfig = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = oldConfig;
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            SharedPreferences preferences = ApplicationEx.getPrefs(this);
            // The preference is stored as a string and parsed here. A non-numeric value throws
            // NumberFormatException, the catch below swallows it, and no theme, colour or locale
            // is applied.
            int theme = Integer.parseInt(preferences.getString("theme", "0"));
            if (theme == 0)
            {
                setTheme(R.style.cz);
            }
            else if (theme == 1)
            {
                setTheme(R.style.d0);
            }
            else if (theme == 2)
            {
                setTheme(R.style.d1);
            }
            else if (theme == 3)
            {
                setTheme(R.style.d2);
            }
            else
            {
                // Any value outside 0 to 3, for example 7 or -1, falls through to this style.
                setTheme(R.style.d3);
            }
            // Resolves attribute b against the theme just set and saves its raw data under
            // "color", which BoostChargingNoteActivity uses as a card background. This has to
            // follow setTheme, or it would resolve against the previous theme.
            TypedValue typedValue = new TypedValue();
            this.getTheme().resolveAttribute(R.attr.b, typedValue, true);
            preferences.edit().putInt("color", typedValue.data).apply();
            String lang = ApplicationEx.getPrefs(this).getString("onetap_language", "DEFAULT");
            if (lang.equals("DEFAULT"))
            {
                // Only the language part of the device default is kept, so a region such as the
                // one in pt_BR is dropped. The return skips the explicit code list below.
                Locale locale = new Locale(Locale.getDefault().getLanguage());
                applyLocale(locale);
                return;
            }
            // A stored code that matches none of these branches leaves the current locale as it
            // is.
            if (lang.equals("en"))
            {
                Locale locale = new Locale("en");
                applyLocale(locale);
            }
            else if (lang.equals("pt"))
            {
                Locale locale = new Locale("pt");
                applyLocale(locale);
            }
            else if (lang.equals("de"))
            {
                Locale locale = new Locale("de");
                applyLocale(locale);
            }
            else if (lang.equals("it"))
            {
                Locale locale = new Locale("it");
                applyLocale(locale);
            }
            else if (lang.equals("es"))
            {
                Locale locale = new Locale("es");
                applyLocale(locale);
            }
            else if (lang.equals("ja"))
            {
                Locale locale = new Locale("ja");
                applyLocale(locale);
            }
            else if (lang.equals("fr"))
            {
                Locale locale = new Locale("fr");
                applyLocale(locale);
            }
            else if (lang.equals("ru"))
            {
                Locale locale = new Locale("ru");
                applyLocale(locale);
            }
            else if (lang.equals("ar"))
            {
                Locale locale = new Locale("ar");
                applyLocale(locale);
            }
            else if (lang.equals("tr"))
            {
                Locale locale = new Locale("tr");
                applyLocale(locale);
            }
            else if (lang.equals("in"))
            {
                Locale locale = new Locale("in");
                applyLocale(locale);
            }
            else if (lang.equals("zh"))
            {
                Locale locale = new Locale("zh");
                applyLocale(locale);
            }
            else if (lang.equals("ko"))
            {
                Locale locale = new Locale("ko");
                applyLocale(locale);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Asks the VM to run a garbage collection; the runtime is free to ignore the request.
            Runtime.getRuntime().gc();
            ApplicationEx.inForeground = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set after super.onResume, so the shared flag reads true while this activity is resumed
        // and false again from its next pause.
        ApplicationEx.inForeground = true;
    }

}
