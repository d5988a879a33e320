/*
 * Static helpers over a private SharedPreferences file named share, opened through the application
 * context, plus access to any named file. Each getter and setter except getPreferences and
 * getDefaultPreferences treats a null context as a no-op, returning the default, 0 or null.
 * Setters write with commit, which blocks until the change is on disk.
 */
package com.branerio.permission;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceUtils {
    private static final String PREFS_NAME = "share";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getDefaultPreferences(context).getBoolean(key, defValue);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // The application context keeps the preferences from holding an activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        // Missing keys read as 0, so a stored 0 looks the same as no value.
        return getDefaultPreferences(context).getInt(key, 0);
    }

    public static SharedPreferences getPreferences(Context context, String prefsName) {
        // No null guard here: a null context throws, unlike the getters and setters.
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }
        // Returns null both for a null context and for a missing key.
        return getDefaultPreferences(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
