// Stands in for the push SDK's state store: its state in SharedPreferences.
package com.ll.pushsdk.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private static SharedPreferences preferences;

    private PreferenceStore() {
    }

    public static synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        }
    }

    public static synchronized void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
