/*
 * Wraps one private SharedPreferences file; every instance opens the same file, so values written
 * through one instance are read through any other.
 */
package com.talrilio.miPeopleEmploye.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved session and settings, all in one preferences file.
 */
public class SharedPrefUtils {

    private static final String PREF_NAME = "miPeopleEmploye";
    private SharedPreferences prefs;

    public SharedPrefUtils(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Absent keys read as null here, as 0 from getInt and as false from getBool.
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
