/*
 * Reads and writes single int and string values in one private SharedPreferences file (mode 0).
 * Each put reuses one editor and applies right away, so the value can be read at once while the
 * disk write finishes in the background.
 */
package com.cyterex.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Preferences(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, 0);
        // One editor is shared by all puts; each put applies only its own change.
        this.editor = this.prefs.edit();
    }

    public final int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public final void putInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.apply();
    }

    public final void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.apply();
    }
}
