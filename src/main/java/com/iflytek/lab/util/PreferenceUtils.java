/*
 * Wraps the app's default SharedPreferences with typed getters that fall back to false, 0 or "",
 * and setters that each open an editor for a single key. Plain setters call commit, which blocks
 * until the value is stored. The Async ones call apply, which updates memory at once and writes to
 * disk later.
 */
package com.iflytek.lab.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.iflytek.lab.IflyApplication;

/**
 * The app's default shared preferences. Plain puts are written before they return; the *Async
 * ones are written in the background.
 */
public class PreferenceUtils {

    private final SharedPreferences preferences;

    private PreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A view of the running application's preferences (the system keeps them loaded).
     */
    public static PreferenceUtils getInstance() {
        // Each call makes a new wrapper that holds only the preferences object. The application
        // must already exist, as it supplies the context.
        return new PreferenceUtils(PreferenceManager.getDefaultSharedPreferences(IflyApplication.getApp()));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    /**
     * "" when the key is not set.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putIntAsync(String key, int value) {
        // apply changes the in-memory value at once, so a getInt right after this call already
        // sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putStringAsync(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        // After removal, later gets return their defaults.
        preferences.edit().remove(key).commit();
    }
}
