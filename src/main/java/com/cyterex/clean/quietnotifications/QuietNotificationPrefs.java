/*
 * Stores quiet-notification settings in one private SharedPreferences file named
 * quiet_notifications_shared. Boolean flags go under caller-given keys, and two string lists go
 * under fixed keys. Every write uses apply(), so it returns before the data reaches disk. Only the
 * flag helpers catch exceptions; the list getters and setters let failures propagate.
 */
package com.cyterex.clean.quietnotifications;

import android.content.Context;
import android.content.SharedPreferences;

public final class QuietNotificationPrefs {
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("quiet_notifications_shared", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Any exception is swallowed, so a failed write is silent to the caller.
     */
    public static void setFlag(Context context, String key, boolean value) {
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false both when the key is missing and when reading throws.
     */
    public static boolean getFlag(Context context, String key) {
        boolean result = false;
        try {
            SharedPreferences prefs = getPrefs(context);
            result = prefs.getBoolean(key, false);
        } catch (Exception e) {
        }
        return result;
    }

    public static String getWhiteList(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // When no white list has been stored, this returns the literal default %%%% rather than
        // null.
        String list = prefs.getString(QUIET_NOTIFICATION_WHITE_LIST, "%%%%");
        return list;
    }

    public static void setBackList(Context context, String val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(QUIET_NOTIFICATION_BACK_LIST, val);
        editor.apply();
    }

    public static void setWhiteList(Context context, String val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(QUIET_NOTIFICATION_WHITE_LIST, val);
        editor.apply();
    }

    /**
     * These keys share the file with the flags, so a flag key equal to one of them would store a
     * boolean where a string is expected.
     */
    private static final String QUIET_NOTIFICATION_BACK_LIST = "quiet_notifications_back_list";
    private static final String QUIET_NOTIFICATION_WHITE_LIST = "quiet_notifications_white_list";
}
