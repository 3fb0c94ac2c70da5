/*
 * Checks the running Android version: 6.0 (M) and up for battery optimisation, 8.0 (O) and up for
 * isOreoOrAbove.
 */
package com.ll.fishreader.utils;

import android.os.Build;

public class DeviceUtils {
    /** Battery optimisation (Doze) exists from Android 6.0 on. */
    public static boolean supportsBatteryOptimization() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
