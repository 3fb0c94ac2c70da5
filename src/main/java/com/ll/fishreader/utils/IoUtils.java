/*
 * Closes any Closeable without passing its IOException on; a failure only goes to the error log.
 */
package com.ll.fishreader.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }
}
