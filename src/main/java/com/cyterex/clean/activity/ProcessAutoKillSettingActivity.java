/*
 * Settings screen for screen-off auto-kill, built from the preference XML R.xml.a. The
 * "autokillreults" checkbox follows the "screenoff_autokill" switch: it gets layout c0 while
 * auto-kill is on and layout bz while it is off, and it is also unchecked when auto-kill is
 * switched off. ApplicationEx.inForeground is true only while the screen is resumed. Every onStop
 * posts an AutoKillSettingEvent on the default EventBus.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.AutoKillSettingEvent;
import com.cyterex.util.DrawableLoader;

public class ProcessAutoKillSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    Preference autoKillPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme pref is stored as a string. Integer.parseInt throws on a non-numeric value,
        // which would abort onCreate. Values 0 to 3 pick their own style, and any other number
        // falls through to d3. setTheme runs before setContentView, so the layout inflates with
        // it.
        int theme = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));
        if (theme == 0) {
            this.setTheme(R.style.cz);

        } else if (theme == 1) {
            this.setTheme(R.style.d0);

        } else if (theme == 2) {
            this.setTheme(R.style.d1);

        } else if (theme == 3) {
            this.setTheme(R.style.d2);

        } else {
            this.setTheme(R.style.d3);
        }

        setContentView(R.layout.b4);
        AQuery finder = new AQuery(this);
        ((AQuery) finder.id(R.id.cn)).text(R.string.b4);
        ((AQuery) finder.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE))).clicked(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                 ProcessAutoKillSettingActivity.this.finish();
            }
        });

        // findPreference returns only preferences already loaded, so both lookups below must stay
        // after this call.
        addPreferencesFromResource(R.xml.a);
        autoKillPreference = findPreference("screenoff_autokill");
        autoKillPreference.setOnPreferenceChangeListener(this);
        CheckBoxPreference autoKillResult = (CheckBoxPreference) findPreference("autokillreults");
        // The cast requires "screenoff_autokill" to be declared as a CheckBoxPreference in the
        // XML. The initial layout of the result checkbox comes from the stored checked state.
        CheckBoxPreference autoKillPreference1 = (CheckBoxPreference) autoKillPreference;
        if (autoKillPreference1.isChecked()) {
            autoKillResult.setLayoutResource(R.layout.c0);

        } else {
            autoKillResult.setLayoutResource(R.layout.bz);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inForeground is true only between onResume and onPause.
        ApplicationEx.inForeground = true;
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        ApplicationEx.inForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The event is posted on each stop, whether or not a setting changed.
        EventBus.getDefault().post(new AutoKillSettingEvent());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the auto-kill key is handled here, because it is the only preference this listener
        // is attached to.
        if (preference.getKey().equals(autoKillPreference.getKey())) {
            // The cast assumes a CheckBoxPreference, whose new value is a Boolean.
            boolean value = (Boolean) newValue;
            if (value) {
                CheckBoxPreference autoKillResult = (CheckBoxPreference) findPreference("autokillreults");
                autoKillResult.setLayoutResource(R.layout.c0);
            } else {
                CheckBoxPreference autoKillResult = (CheckBoxPreference) findPreference("autokillreults");
                // Turning auto-kill off also clears the result checkbox, so it can't stay on while
                // auto-kill is off.
                autoKillResult.setChecked(false);
                autoKillResult.setLayoutResource(R.layout.bz);

            }
        }
        // Returning true accepts every change, so the framework saves the new value after this
        // layout update.
        return true;
    }
}
