/*
 * Shows the app's settings screen built from a preference XML resource, after applying any saved
 * language override to the resources and picking one of five themes from the stored "theme" value.
 * onCreate registers this activity as change or click listener on most preferences.
 * onPreferenceChange then logs an analytics event for each toggle, swaps the layout of dependent
 * rows between c0 (option active) and bz (option inactive), and passes some changes on by
 * broadcast or EventBus. The fromRecycle intent extra and the themeChanged flag together decide
 * where back navigation goes. The activity is on the default EventBus from onCreate to onDestroy,
 * and onStop copies the temperature threshold into ApplicationEx.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.FlagState;
import com.cyterex.clean.model.event.SettingsRefreshEvent;
import com.cyterex.clean.model.event.NotificationRefreshEvent;
import com.cyterex.clean.view.preference.ShoutDialogPreference;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DrawableLoader;

import java.util.Locale;

public class MainSettingActivity
        extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * The "screenoff_autokill" preference, assigned in onCreate. onCreate reads its checked state,
     * and onPreferenceChange matches incoming keys against its key.
     */
    private Preference autoKillPreference;
    /**
     * Taken from the launching intent's "fromRecycle" extra, false when absent. When true, back
     * navigation returns to the caller instead of opening MainActivity.
     */
    private boolean fromRecycle = false;
    /**
     * Theme index applied in onCreate, always 0 to 4. A stored value outside 0..3, such as 7 or
     * -1, becomes 4. The theme branch of onPreferenceChange compares against it to detect a
     * switch.
     */
    private int themeIndex;
    private ApplicationEx app;
    private AQuery viewHelper;
    /**
     * Set once a theme change sees a value different from themeIndex, and never reset afterwards.
     * onBackPressed reads it to choose between a plain back and relaunching FileRecycleActivity.
     */
    private boolean themeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the locale is set before any layout or preference XML is
        // inflated so their strings resolve in the chosen language, and setTheme comes before
        // setContentView so the theme applies to the inflated views.
        super.onCreate(savedInstanceState);
        String lang;
        try {
            // "DEFAULT" means follow the device language; a stored code not in this list leaves
            // the configuration untouched. Any exception while reading or applying is printed and
            // ignored, so the screen still opens.
            lang = ApplicationEx.getPrefs((Context) this)
                    .getString("onetap_language", "DEFAULT");
            if (lang.equals("DEFAULT")) {
                // Only the language part is kept, so a device locale of pt_BR is applied as plain
                // "pt".
                setLocale(new Locale(Locale.getDefault().getLanguage()));
            } else if (lang.equals("en")) {
                setLocale(new Locale("en"));
            } else if (lang.equals("pt")) {
                setLocale(new Locale("pt"));
            } else if (lang.equals("de")) {
                setLocale(new Locale("de"));
            } else if (lang.equals("it")) {
                setLocale(new Locale("it"));
            } else if (lang.equals("es")) {
                setLocale(new Locale("es"));
            } else if (lang.equals("ja")) {
                setLocale(new Locale("ja"));
            } else if (lang.equals("fr")) {
                setLocale(new Locale("fr"));
            } else if (lang.equals("ru")) {
                setLocale(new Locale("ru"));
            } else if (lang.equals("ar")) {
                setLocale(new Locale("ar"));
            } else if (lang.equals("tr")) {
                setLocale(new Locale("tr"));
            } else if (lang.equals("in")) {
                setLocale(new Locale("in"));
            } else if (lang.equals("zh")) {
                setLocale(new Locale("zh"));
            } else if (lang.equals("ko")) {
                setLocale(new Locale("ko"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        fromRecycle = getIntent().getBooleanExtra("fromRecycle", false);
        // Registration pairs with the unregister in onDestroy; while registered, a
        // SettingsRefreshEvent restarts this screen through onEventMainThread.
        EventBus.getDefault().register(this);
        // The theme number is stored as a string, read with "0" as default, and mapped to one of
        // five styles.
        int theme = Integer.parseInt(
                ApplicationEx.getPrefs((Context) this)
                        .getString("theme", "0"));
        if (theme == 0) {
            themeIndex = 0;
            setTheme(R.style.cz);
        } else if (theme == 1) {
            themeIndex = 1;
            setTheme(R.style.d0);
        } else if (theme == 2) {
            themeIndex = 2;
            setTheme(R.style.d1);
        } else if (theme == 3) {
            themeIndex = 3;
            setTheme(R.style.d2);
        } else {
            themeIndex = 4;
            setTheme(R.style.d3);
        }
        setContentView(R.layout.at);
        app = (ApplicationEx) getApplication();
        viewHelper = new AQuery(this);
        ((AQuery) viewHelper.id(R.id.cn)).text(R.string.lu);
        AQuery viewFinder = (AQuery) viewHelper.id(R.id.d0);
        viewFinder = (AQuery) viewFinder.image(DrawableLoader.load((Context) this, R.xml.o).tint(-1));
        // The toolbar button mirrors onBackPressed but without the themeChanged check: with
        // fromRecycle it does a plain back, otherwise it opens MainActivity.
        viewFinder.clicked((View.OnClickListener) new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                if (fromRecycle) {
                    superOnBackPressed();
                } else {
                    openMainActivity();
                }
            }
        });
        // Seeds "boost_charging" with true only when the key is absent, so an existing user choice
        // is never overwritten.
        if (!ApplicationEx.getPrefs((Context) this)
                .contains("boost_charging")) {
            SharedPreferences.Editor editor = ApplicationEx.getPrefs((Context) this).edit();
            if (AppIconLoader.isBoostChargingDefault()) {
                editor.putBoolean("boost_charging", true);
            } else {
                editor.putBoolean("boost_charging", true);
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // preference hierarchy inflated next already sees the seeded value.
            editor.apply();
        }
        addPreferencesFromResource(R.xml.ak);
        String tempType = ApplicationEx.getPrefs((Context) this)
                .getString("temp_type", "0");
        findPreference("temp_type").setOnPreferenceChangeListener(this);
        // When the stored unit is "1", which onPreferenceChange logs as Fahrenheit, temp_value
        // gets its entries from array j. Otherwise the entries declared in the XML stay.
        // updateSummary is then asked to refresh the shown text.
        if (tempType.equals("1")) {
            ShoutDialogPreference scPreference =
                    (ShoutDialogPreference) findPreference("temp_value");
            scPreference.setEntries(getResources().getStringArray(R.array.j));
            scPreference.updateSummary();
        }
        findPreference("theme").setOnPreferenceChangeListener(this);
        CheckBoxPreference notificationPreference =
                (CheckBoxPreference) findPreference("notification");
        // SDK_INT above 10 means API level 11 or newer. On older devices notification,
        // notifi_frequency and reminder_junk are disabled and given layout bz, notification is
        // also unchecked, and none of them gets a change listener.
        if (Build.VERSION.SDK_INT > 10) {
            notificationPreference.setLayoutResource(R.layout.c0);
            notificationPreference.setOnPreferenceChangeListener(this);
            findPreference("reminder_junk").setOnPreferenceChangeListener(this);
        } else {
            notificationPreference.setEnabled(false);
            notificationPreference.setChecked(false);
            notificationPreference.setLayoutResource(R.layout.bz);
            findPreference("notifi_frequency")
                    .setLayoutResource(R.layout.bz);
            findPreference("notifi_frequency").setEnabled(false);
            findPreference("reminder_junk").setLayoutResource(R.layout.bz);
            findPreference("reminder_junk").setEnabled(false);
        }
        CheckBoxPreference taskPreference =
                (CheckBoxPreference) findPreference("task_reminder");
        taskPreference.setOnPreferenceChangeListener(this);
        Preference memUsedPreference = findPreference("memory_used");
        // The memory_used row follows task_reminder's saved state. onPreferenceChange makes the
        // same choice when the box is toggled.
        if (taskPreference.isChecked()) {
            memUsedPreference.setLayoutResource(R.layout.c0);
        } else {
            memUsedPreference.setLayoutResource(R.layout.bz);
        }
        findPreference("cpu_reminder").setOnPreferenceChangeListener(this);
        Preference killPreference = findPreference("screenoff_autokill");
        autoKillPreference = killPreference;
        autoKillPreference.setOnPreferenceChangeListener(this);
        CheckBoxPreference killPreference1 =
                (CheckBoxPreference) findPreference("autokillreults");
        // This is the same object as autoKillPreference, cast so its checked state can pick the
        // layout of the autokillreults row.
        CheckBoxPreference scPreference =
                (CheckBoxPreference) autoKillPreference;
        if (scPreference.isChecked()) {
            killPreference1.setLayoutResource(R.layout.c0);
        } else {
            killPreference1.setLayoutResource(R.layout.bz);
        }
        CheckBoxPreference tempPreference =
                (CheckBoxPreference) findPreference("temp_reminder");
        tempPreference.setOnPreferenceChangeListener(this);
        Preference tempValuePreference = findPreference("temp_value");
        if (tempPreference.isChecked()) {
            tempValuePreference.setLayoutResource(R.layout.c0);
        } else {
            tempValuePreference.setLayoutResource(R.layout.bz);
        }
        try {
            // The summary is the display name taken from array b at a fixed index per code, for
            // example "ja" gives index 11 and "de" gives 0. With "DEFAULT" or an unknown code, the
            // device language is looked up the same way, and a language not listed falls back to
            // index 1, as "en" does. Any exception leaves the summary unchanged.
            Preference langPreference = findPreference("language");
            lang = ApplicationEx.getPrefs((Context) this)
                    .getString("onetap_language", "DEFAULT");
            if (lang.equals("en")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[1]);
            } else if (lang.equals("de")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[0]);
            } else if (lang.equals("it")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[5]);
            } else if (lang.equals("es")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[2]);
            } else if (lang.equals("ja")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[11]);
            } else if (lang.equals("fr")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[3]);
            } else if (lang.equals("pt")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[6]);
            } else if (lang.equals("ru")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[7]);
            } else if (lang.equals("ar")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[9]);
            } else if (lang.equals("tr")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[8]);
            } else if (lang.equals("in")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[4]);
            } else if (lang.equals("zh")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[12]);
            } else if (lang.equals("ko")) {
                langPreference.setSummary(getResources().getStringArray(R.array.b)[10]);
            } else {
                Locale cLocale = new Locale(Locale.getDefault().getLanguage());
                if (cLocale.getLanguage().equals("en")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[1]);
                } else if (cLocale.getLanguage().equals("de")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[0]);
                } else if (cLocale.getLanguage().equals("it")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[5]);
                } else if (cLocale.getLanguage().equals("es")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[2]);
                } else if (cLocale.getLanguage().equals("ja")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[11]);
                } else if (cLocale.getLanguage().equals("fr")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[3]);
                } else if (cLocale.getLanguage().equals("pt")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[6]);
                } else if (cLocale.getLanguage().equals("ru")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[7]);
                } else if (cLocale.getLanguage().equals("ar")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[9]);
                } else if (cLocale.getLanguage().equals("tr")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[8]);
                } else if (cLocale.getLanguage().equals("in")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[4]);
                } else if (cLocale.getLanguage().equals("zh")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[12]);
                } else if (cLocale.getLanguage().equals("ko")) {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[10]);
                } else {
                    langPreference.setSummary(getResources().getStringArray(R.array.b)[1]);
                }
            }
        } catch (Exception ignored) {
        }
        // These click listeners only log analytics. onPreferenceClick returns false, so each
        // preference's default click handling still runs.
        findPreference("language").setOnPreferenceClickListener(this);
        findPreference("ignore_list_for_junk_clean").setOnPreferenceClickListener(this);
        findPreference("custom_scan_file_folder").setOnPreferenceClickListener(this);
        findPreference("create_widget").setOnPreferenceClickListener(this);
        findPreference("ignore_list_for_memory_boost").setOnPreferenceClickListener(this);
        // Change listeners for keys that need no setup above. Their branches in onPreferenceChange
        // mostly just log on and off events.
        findPreference("boost_charging").setOnPreferenceChangeListener(this);
        findPreference("time_format").setOnPreferenceChangeListener(this);
        findPreference("apk_after_install").setOnPreferenceChangeListener(this);
        findPreference("autokillreults").setOnPreferenceChangeListener(this);
    }

    private void openMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and clears the
        // activities above it. finish also ends this screen when MainActivity was not already on
        // the stack.
        Intent intent = new Intent((Context) this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(67108864);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a dying
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Recreate the screen so changed settings take effect
    public void onEventMainThread(SettingsRefreshEvent event) {
        // finish and a fresh start rerun onCreate, so locale and theme are read again. The new
        // intent has no fromRecycle extra, so the new instance's back button leads to
        // MainActivity.
        finish();
        startActivity((Intent) new Intent((Context) this, MainSettingActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause, so other code can tell whether this screen is in
        // the foreground.
        ApplicationEx.settingsVisible = true;
        // Counts one event per resume, named "MainSettingActivity" from the class's simple name.
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationEx.settingsVisible = false;
    }

    @Override
    public boolean onPreferenceChange(
            Preference preference,
            Object newValue) {
        // Called before the new value is saved, and every path returns true, so every change is
        // stored. newValue is a Boolean for the checkbox keys and a String for temp_type, matching
        // the casts in each branch.
        if (preference.getKey().equals("notification")) {
            getApplication();
            // Turning notifications on or off posts a FlagState to EventBus and broadcasts
            // notification_status with pc_notification_opened set to the new state. Failures of
            // the broadcast are ignored.
            boolean flag = ((Boolean) newValue).booleanValue();
            if (flag) {
                Analytics.getInstance().logNormalEvent("Setting-Notification-On");
                FlagState flagState = new FlagState();
                flagState.setFlag(true);
                EventBus.getDefault().post(flagState);
            } else {
                Analytics.getInstance().logNormalEvent("Setting-Notification-Off");
                FlagState flagState = new FlagState();
                flagState.setFlag(false);
                EventBus.getDefault().post(flagState);
            }
            try {
                Intent intent =
                        new Intent("com.cyterex.clean.notification_status");
                intent.putExtra("pc_notification_opened", flag);
                sendBroadcast(intent);
            } catch (Exception ignored) {
            }
        } else {
            // boost_charging broadcasts its new state and returns early. All other keys fall
            // through to the shared return true at the end.
            if (preference.getKey().equals("boost_charging")) {
                boolean boostOpen = ((Boolean) newValue).booleanValue();
                Intent intent =
                        new Intent("com.cyterex.clean.boost_chargine_status");
                intent.putExtra("boostChargingOpen", boostOpen);
                sendBroadcast(intent);
                if (boostOpen) {
                    Analytics.getInstance().logNormalEvent("Setting-BoostCharging-On");
                } else {
                    Analytics.getInstance().logNormalEvent("Setting-BoostCharging-Off");
                }
                return true;
            }
            if (preference.getKey().equals("time_format")) {
                boolean timeFormat = ((Boolean) newValue).booleanValue();
                if (timeFormat) {
                    Analytics.getInstance().logNormalEvent("Setting-TimeFormat_12-On");
                } else {
                    Analytics.getInstance().logNormalEvent("Setting-TimeFormat_12-Off");
                }
            } else if (preference.getKey().equals("task_reminder")) {
                // As in onCreate, the memory_used row gets layout c0 while the task reminder is on
                // and bz while it is off.
                boolean taskReminder = ((Boolean) newValue).booleanValue();
                Preference memUsedPreference = findPreference("memory_used");
                if (taskReminder) {
                    memUsedPreference.setLayoutResource(R.layout.c0);
                    Analytics.getInstance().logNormalEvent("Setting-TaskReMinder-On");
                } else {
                    memUsedPreference.setLayoutResource(R.layout.bz);
                    Analytics.getInstance().logNormalEvent("Setting-TaskReMinder-Off");
                }
            } else if (preference.getKey().equals("cpu_reminder")) {
                boolean cpuReminder = ((Boolean) newValue).booleanValue();
                if (cpuReminder) {
                    Analytics.getInstance().logNormalEvent("Setting-CpuReminder-On");
                } else {
                    Analytics.getInstance().logNormalEvent("Setting-CpuReminder-Off");
                }
            } else if (preference.getKey().equals("temp_reminder")) {
                boolean tempReminder = ((Boolean) newValue).booleanValue();
                // temp_value's row layout follows the temperature reminder, c0 when on and bz when
                // off.
                Preference tempValuePreference = findPreference("temp_value");
                if (tempReminder) {
                    tempValuePreference.setLayoutResource(R.layout.c0);
                    Analytics.getInstance().logNormalEvent("Setting-TempReminder-On");
                } else {
                    tempValuePreference.setLayoutResource(R.layout.bz);
                    Analytics.getInstance().logNormalEvent("Setting-TempReminder-Off");
                }
            } else if (preference.getKey().equals("temp_type")) {
                // The unit string "1" selects array j and is logged as Fahrenheit. Any other value
                // selects array i and is logged as Celsius. A NotificationRefreshEvent is then
                // posted so subscribers can redraw with the new unit.
                ShoutDialogPreference scPreference =
                        (ShoutDialogPreference) findPreference("temp_value");
                if (newValue.equals("1")) {
                    scPreference
                            .setEntries(getResources().getStringArray(R.array.j));
                    Analytics.getInstance().logNormalEvent("Setting-TempType-Fahrenheit");
                } else {
                    scPreference
                            .setEntries(getResources().getStringArray(R.array.i));
                    Analytics.getInstance().logNormalEvent("Setting-TempType-Celsius");
                }
                scPreference.updateSummary();
                EventBus eventBus = EventBus.getDefault();
                NotificationRefreshEvent subevent = new NotificationRefreshEvent();
                eventBus.post(subevent);
            } else if (preference.getKey()
                    .equals(autoKillPreference.getKey())) {
                // Turning auto-kill off also unchecks and stores false for autokillreults, so
                // result display cannot stay on while auto-kill is off. Because setChecked is
                // called from code, it does not run this listener, and no ShowAutoKillResults-Off
                // event is logged.
                boolean screenOff = ((Boolean) newValue).booleanValue();
                if (screenOff) {
                    findPreference("autokillreults").setLayoutResource(R.layout.c0);
                    Analytics.getInstance().logNormalEvent("Setting-AutoKill-On");
                } else {
                    CheckBoxPreference checkboxpreference =
                            (CheckBoxPreference) findPreference("autokillreults");
                    checkboxpreference.setChecked(false);
                    checkboxpreference.setLayoutResource(R.layout.bz);
                    Analytics.getInstance().logNormalEvent("Setting-AutoKill-Off");
                }
            } else if (preference.getKey().equals("reminder_junk")) {
                boolean junkRemind = ((Boolean) newValue).booleanValue();
                if (junkRemind) {
                    Analytics.getInstance().logNormalEvent("Setting-JunkReminder-On");
                } else {
                    Analytics.getInstance().logNormalEvent("Setting-JunkReminder-Off");
                }
            } else if (preference.getKey().equals("apk_after_install")) {
                boolean apkInstall = ((Boolean) newValue).booleanValue();
                if (apkInstall) {
                    Analytics.getInstance()
                            .logNormalEvent("Setting-ApkReminderDeleteAfterInstall-On");
                } else {
                    Analytics.getInstance()
                            .logNormalEvent("Setting-ApkReminderDeleteAfterInstall-Off");
                }
            } else if (preference.getKey().equals("autokillreults")) {
                boolean showResults = ((Boolean) newValue).booleanValue();
                if (showResults) {
                    Analytics.getInstance().logNormalEvent("Setting-ShowAutoKillResults-On");
                } else {
                    Analytics.getInstance().logNormalEvent("Setting-ShowAutoKillResults-Off");
                }
            } else if (preference.getKey().equals("theme")) {
                // Logs a view_item event carrying the theme number read from preferences, sets
                // themeChanged when that number differs from themeIndex, then applies the matching
                // style and background colour to view ku using the same mapping as onCreate. Any
                // exception here is swallowed.
                try {
                    int themeValue = Integer.parseInt(
                            ApplicationEx.getPrefs((Context) this)
                                    .getString("theme", "0"));
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "v0003");
                    bundle.putString("item_name", "Setting-Theme");
                    bundle.putDouble("value", (double) themeValue);
                    Analytics.getInstance().logEvent("view_item", bundle);
                    if (themeIndex != themeValue) {
                        themeChanged = true;
                    }
                    if (themeValue == 0) {
                        setTheme(R.style.cz);
                        ((AQuery) viewHelper.id(R.id.ku)).background(R.color.cl);
                    } else if (themeValue == 1) {
                        setTheme(R.style.d0);
                        ((AQuery) viewHelper.id(R.id.ku)).background(R.color.cm);
                    } else if (themeValue == 2) {
                        setTheme(R.style.d1);
                        ((AQuery) viewHelper.id(R.id.ku)).background(R.color.cn);
                    } else if (themeValue == 3) {
                        setTheme(R.style.d2);
                        ((AQuery) viewHelper.id(R.id.ku)).background(R.color.co);
                    } else {
                        setTheme(R.style.d3);
                        ((AQuery) viewHelper.id(R.id.ku)).background(R.color.cp);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    private void setLocale(Locale lang) {
        // Changes the Configuration returned by getResources and pushes it back with
        // updateConfiguration, so the locale only affects resources loaded afterwards.
        Configuration config =
                getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = lang;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Lets the toolbar listener reach the default back behaviour directly, bypassing the
     * themeChanged handling in the override below.
     */
    void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // There are three cases. With fromRecycle and no theme change, this is a plain back. With
        // fromRecycle after a theme change, FileRecycleActivity is relaunched with the same
        // clear-top flag as openMainActivity and changeTheme set to true. Otherwise MainActivity
        // opens.
        if (fromRecycle && !themeChanged) {
            super.onBackPressed();
        } else if (fromRecycle) {
            Intent intent = new Intent((Context) this, FileRecycleActivity.class);
            intent.setFlags(67108864);
            intent.putExtra("changeTheme", true);
            startActivity(intent);
            finish();
        } else {
            openMainActivity();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only logs an event for known keys, and unknown keys do nothing. Returning false leaves
        // the click unconsumed.
        String key = preference.getKey();
        if (key.equals("create_widget")) {
            Analytics.getInstance().logNormalEvent("Setting-CreateWidget");
        } else if (key.equals("ignore_list_for_memory_boost")) {
            Analytics.getInstance().logNormalEvent("Setting-MemoryBoostIgnoreList");
        } else if (key.equals("custom_scan_file_folder")) {
            Analytics.getInstance().logNormalEvent("Setting-CustomScanFileAndFolder");
        } else if (key.equals("ignore_list_for_junk_clean")) {
            Analytics.getInstance().logNormalEvent("Setting-JunkCleanIgnoreList");
        } else if (key.equals("language")) {
            Analytics.getInstance().logNormalEvent("Setting-Language");
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Adds nothing to the default start behaviour.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // On every stop, temp_value is parsed into ApplicationEx.defaultTempThreshold, with "60"
        // when unset, so a threshold chosen here reaches the rest of the app once the screen
        // leaves the foreground.
        super.onStop();
        ApplicationEx.defaultTempThreshold =
                Integer.parseInt(
                        ApplicationEx.getPrefs((Context) this)
                                .getString("temp_value", "60"));
    }
}
