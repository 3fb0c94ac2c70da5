package com.ll.fishreader.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the application context for the utils (set once at start) and the app's install facts.
 */
public class AppUtils {
    private static Context appContext;
    private static long firstInstallTime;

    /** Called once when the process starts, before any util needs a Context. */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void init() {
        getFirstInstallTime();
    }

    /** When the app was first installed, in milliseconds; the current time when unknown. */
    public static long getFirstInstallTime() {
        if (firstInstallTime == 0) {
            try {
                firstInstallTime = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                firstInstallTime = System.currentTimeMillis();
            }
        }
        return firstInstallTime;
    }
}
