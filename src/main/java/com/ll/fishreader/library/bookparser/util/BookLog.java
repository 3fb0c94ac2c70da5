/*
 * Logs errors with their stack trace to Android's log under the BookParser tag, and drops debug
 * messages.
 */
package com.ll.fishreader.library.bookparser.util;

import android.util.Log;

public class BookLog {
  public static final boolean enabled = false;
  public static final String logTag = "BookParser";


  public static void logError(String msg, Throwable error) {
    Log.e(logTag, msg, error);
  }

  public static void logDebug(String msg) {
    // debug output is switched off
  }
}
