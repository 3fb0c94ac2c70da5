package com.ll.fishreader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Holds the application context for the utils (set once at start) and the app's install facts.
 * Also the features that depend on what the device allows.
 */
public class AppUtils {
    private static final int NARROW_SCREEN_DP = 360;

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

    /**
     * The info-flow page opens over the lock screen from the background: possible before Android
     * 10, or with the overlay permission.
     */
    public static boolean isInfoFlowEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        Context context = AppUtils.getContext();
        return context != null && Settings.canDrawOverlays(context);
    }

    /** The exit dialog stacks its buttons on narrow screens. */
    public static boolean useVerticalExitStyle() {
        return DensityUtils.getDisplayMetrics().widthPixels < DensityUtils.dp2px(NARROW_SCREEN_DP);
    }
}
