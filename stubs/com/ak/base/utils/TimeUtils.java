// Stands in for the Torch ad SDK's clock (wall-clock milliseconds under both names).
package com.ak.base.utils;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }
}
