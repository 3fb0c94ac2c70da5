/*
 * A lazily created singleton over Android SharedPreferences. Each read or write looks up its file
 * by name through AppUtils.getContext(), in private mode, and the overloads without a pref name
 * pass DEFAULT_PREF on. Writes go through apply(), so reads see the value at once while the disk
 * write happens in the background and its failure is not reported.
 */
package com.ll.fishreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. A key alone lives in the default file; a (pref, key) pair lives in the
 * file named pref.
 */
public class SharedPrefs {
    private static final String DEFAULT_PREF = "fishreader_pref";
    /**
     * volatile so a thread that sees a non-null instance also sees it fully built, which the
     * double-checked lock in getInstance relies on.
     */
    private static volatile SharedPrefs instance;

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                // Checked again under the lock: two threads can both pass the first test, and only
                // the first to enter creates the instance.
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(String name) {
        return AppUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return getBoolean(DEFAULT_PREF, key, def);
    }

    public boolean getBoolean(String pref, String key, boolean def) {
        return prefs(pref).getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(DEFAULT_PREF, key, value);
    }

    public void putBoolean(String pref, String key, boolean value) {
        prefs(pref).edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs(DEFAULT_PREF).getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs(DEFAULT_PREF).edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs(DEFAULT_PREF).getLong(key, def);
    }

    /**
     * Unlike getLong(key, def), this one has no default: an absent key reads as 0.
     */
    public long getLong(String pref, String key) {
        return prefs(pref).getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        putLong(DEFAULT_PREF, key, value);
    }

    public void putLong(String pref, String key, long value) {
        prefs(pref).edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // Null when the key is absent.
        return getString(key, null);
    }

    /** Reads key from the default file, def when absent. */
    public String getString(String key, String def) {
        return getString(DEFAULT_PREF, key, def);
    }

    /** Reads key from the file named pref, def when absent. */
    public String getString(String pref, String key, String def) {
        return prefs(pref).getString(key, def);
    }

    public void putString(String key, String value) {
        putString(DEFAULT_PREF, key, value);
    }

    public void putString(String pref, String key, String value) {
        prefs(pref).edit().putString(key, value).apply();
    }

    public void remove(String key) {
        remove(DEFAULT_PREF, key);
    }

    public void remove(String pref, String key) {
        prefs(pref).edit().remove(key).apply();
    }

    /**
     * Looks only in the default file.
     */
    public boolean contains(String key) {
        return prefs(DEFAULT_PREF).contains(key);
    }
}
