// Stands in for the push SDK: it records its start and the user's consent in its preferences.
package com.ll.pushsdk;

import android.content.Context;

import com.ll.pushsdk.store.PreferenceStore;

public final class PushSdk {
    private static final String KEY_STARTED = "started";
    private static final String KEY_PUSH_ENABLED = "push_enabled";

    private PushSdk() {
    }

    public static void init(Context context) {
        PreferenceStore.init(context);
        PreferenceStore.putBoolean(KEY_STARTED, true);
    }

    public static void enablePush(Context context) {
        init(context);
        PreferenceStore.putBoolean(KEY_PUSH_ENABLED, true);
    }
}
