package com.cyterex.clean.locker.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterex.clean.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The app lock's settings: lock type, PIN, pattern, options and the locked apps, all in one
 * preferences file. Keys are string resources (R.string.a04 ...), and boolean defaults are bool
 * resources. put() writes at once; the other setters write on save() or apply().
 */
public final class AppLockManager {

    static final String PREFS_NAME = "app_lock";
    /** String set of the locked packages. */
    public static final String KEY_LOCKED_APPS = "locked_apps";
    /** Set when the lock service is switched off in the options. */
    static final String KEY_SERVICE_DISABLED = "service_disabled";

    private final Context context;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AppLockManager(Context context) {
        this.context = context;
        this.prefs = getPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A copy of the locked packages.
     */
    public static Set<String> getLockedApps(Context context) {
        return new HashSet<String>(getPreferences(context).getStringSet(KEY_LOCKED_APPS, new HashSet<String>()));
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public String getString(int key) {
        return prefs.getString(context.getString(key), null);
    }

    /**
     * Writes a String or a Long at once; null removes the key.
     */
    public void put(int key, Object value) {
        String name = context.getString(key);
        if (value == null) {
            edit().remove(name);
        } else if (value instanceof Long) {
            edit().putLong(name, (Long) value);
        } else {
            edit().putString(name, value.toString());
        }
        apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public Long getLong(int key) {
        String name = context.getString(key);
        if (!prefs.contains(name)) {
            return null;
        }
        return prefs.getLong(name, 0L);
    }

    public boolean getBoolean(int key, int defBoolRes) {
        return prefs.getBoolean(context.getString(key), context.getResources().getBoolean(defBoolRes));
    }

    public void putBoolean(int key, int boolRes) {
        edit().putBoolean(context.getString(key), context.getResources().getBoolean(boolRes));
    }

    public void putString(int key, int valueStrRes) {
        edit().putString(context.getString(key), context.getString(valueStrRes));
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
        }
    }

    public void save() {
        apply();
    }

    /**
     * 1 for a PIN, 2 for a pattern, 0 while no lock is set.
     */
    public int getLockType() {
        String type = getString(R.string.a04);
        if (context.getString(R.string.a0h).equals(type)) {
            return 1;
        }
        if (context.getString(R.string.a0i).equals(type)) {
            return 2;
        }
        return 0;
    }

    public boolean isServiceDisabled() {
        return prefs.getBoolean(KEY_SERVICE_DISABLED, false);
    }

    /**
     * The options dialog's first switch: checked means the lock service is off.
     */
    public boolean isChecked() {
        return isServiceDisabled();
    }

    public void setChecked(int boolRes) {
        edit().putBoolean(KEY_SERVICE_DISABLED, context.getResources().getBoolean(boolRes));
    }
}
