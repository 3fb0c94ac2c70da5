// Stands in for the Torch ad SDK's package utilities.
package com.ak.base.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ak.base.app.AppHelper;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** Package name of the installed app whose label is appName, or null when none is. */
    public static String getPackageName(String appName) {
        PackageManager pm = AppHelper.getContext().getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (String.valueOf(pm.getApplicationLabel(info)).equals(appName)) {
                return info.packageName;
            }
        }
        return null;
    }
}
