/*
 * Keeps one-time tip flags in SharedPrefs' default file and passes the status bar height on from
 * DensityUtils.
 */
package com.ll.fishreader.utils;

import android.content.Context;

/**
 * One-time tips already shown.
 */
public class TipFlags {
    private static final String KEY_TOP_REFRESH_TIP = "top_refresh_tip_shown";

    public static boolean isTopRefreshTipShown() {
        // An absent key reads false, so the tip counts as unshown until it is set.
        return SharedPrefs.getInstance().getBoolean(KEY_TOP_REFRESH_TIP, false);
    }

    public static void setTopRefreshTipShown() {
        SharedPrefs.getInstance().putBoolean(KEY_TOP_REFRESH_TIP, true);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight();
    }
}
