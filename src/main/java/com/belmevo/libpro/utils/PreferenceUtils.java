/*
 * Every writer edits one key and calls apply. A read later in the same process therefore sees the
 * new value at once, while the disk write finishes in the background. Each call fetches the
 * preferences again rather than keeping them in a field.
 */
package com.belmevo.libpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Reads and writes the app's default shared preferences, the same file FTFullGameManager opens
 * directly. Dates are kept as epoch milliseconds.
 */
public class PreferenceUtils {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void incrementInt(Context context, String key, int by) {
        // A missing key counts as 0. Incrementing an unset key by 3 stores 3, and a stored 5
        // incremented by -2 stores 3.
        putInt(context, key, getPreferences(context).getInt(key, 0) + by);
    }

    public static void putDate(Context context, String key, Date date) {
        getPreferences(context).edit().putLong(key, date.getTime()).apply();
    }

    /**
     * Null when nothing was saved under the key.
     */
    public static Date getDate(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // contains is checked first because getLong needs a default value. Without this check, a
        // missing key would come back as epoch time 0 instead of null.
        if (!preferences.contains(key)) {
            return null;
        }
        return new Date(preferences.getLong(key, 0));
    }

    public static void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
