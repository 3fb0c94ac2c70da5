/*
 * Passes the navigation bar height on from DensityUtils; the context is not used.
 */
package com.ll.fishreader.utils;

import android.content.Context;

public class StatusBarUtil {
    public static int getNavigationBarHeight(Context context) {
        return DensityUtils.getNavigationBarHeight();
    }
}
