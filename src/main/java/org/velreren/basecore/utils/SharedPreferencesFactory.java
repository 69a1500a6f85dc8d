/*
 * Reads and writes string, int, boolean and long settings by key in one private preferences file.
 * Each call opens the file by name, so callers need only a Context.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of the app, all in one preferences file.
 */
public class SharedPreferencesFactory {
    private static final String SP_NAME = "default_sharePreference";

    /**
     * The same name returns the same SharedPreferences object within a process, so calling this
     * each time is cheap.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        // A key stored with a type other than int makes getInt throw ClassCastException rather
        // than return the default.
        return sp(context).getInt(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static void set(Context context, String key, String value) {
        // apply saves asynchronously, and reads in this process see the value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void set(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
