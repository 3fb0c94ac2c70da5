package com.ll.fishreader.webview.prefs;

import com.ll.fishreader.utils.SharedPrefs;

/**
 * Key/value strings that web pages keep on the device, in their own preference file.
 */
public class WebSharedPrefs {
    private static final String PREF_NAME = "web_shared_prefs";

    public static void putString(String key, String value) {
        SharedPrefs.getInstance().putString(PREF_NAME, key, value);
    }

    public static String getString(String key) {
        return SharedPrefs.getInstance().getString(PREF_NAME, key, "");
    }
}
