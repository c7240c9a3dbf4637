/*
 * Wraps one private SharedPreferences file named busdriverapp. Values are read and written by key,
 * and the caller gives the default returned for a missing key.
 */
package com.project.verbosetech.busdriverapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one private preferences file.
 */
public class SharedPreferenceUtil {
    private SharedPreferences preferences;

    public SharedPreferenceUtil(Context context) {
        preferences = context.getSharedPreferences("busdriverapp", Context.MODE_PRIVATE);
    }

    public String getStringPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setStringPreference(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
