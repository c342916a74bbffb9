/*
 * Reads and writes string and boolean values in one private SharedPreferences file named by
 * PREFERENCE_NAME; each call looks the file up again from the context it is given.
 */
package com.calrolix.android.vetdrug.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: account, password, type and the like.
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "vetdrug";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, so the caller
        // blocks until the value is stored; putBoolean works the same way.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // An absent key gives null here and false from getBoolean, so callers cannot tell a stored
        // false from a missing one.
        return prefs(context).getString(key, null);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
