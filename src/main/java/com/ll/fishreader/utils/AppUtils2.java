package com.ll.fishreader.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Features that depend on what the device allows.
 */
public class AppUtils2 {
    private static final int NARROW_SCREEN_DP = 360;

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
