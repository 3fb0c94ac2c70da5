// Stands in for the Torch ad SDK's device utilities.
package com.ak.base.utils;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
