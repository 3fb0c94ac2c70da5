// Stands in for the Torch ad SDK's logger: android.util.Log under one tag, debug lines only when isDebug.
package com.ak.base.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "TorchAd";
    public static boolean isDebug;

    private Logger() {
    }

    public static void debug(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
