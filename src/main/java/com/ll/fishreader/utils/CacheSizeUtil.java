/*
 * Sums a directory's file sizes recursively and shows the total in the largest unit, up to GB.
 */
package com.ll.fishreader.utils;

import java.io.File;
import java.util.Locale;

/**
 * The size of a cache directory as the settings screen shows it.
 */
public class CacheSizeUtil {
    public static String formatSize(File dir) {
        double size = sizeOf(dir);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 while it can, stopping at GB. For example, 1536 bytes gives 1.50KB and
        // 500 gives 500B, with no decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%.0f%s", size, units[unit])
                : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    private static long sizeOf(File file) {
        // A null or missing directory counts as 0, so formatSize shows 0B.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory; such a directory adds nothing.
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
