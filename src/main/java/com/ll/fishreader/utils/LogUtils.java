/*
 * A thin layer over android.util.Log: each short or long name ends in one Log call. That call uses
 * the fixed tag FishReader unless the caller gives a tag, and every message goes through
 * String.valueOf first.
 */
package com.ll.fishreader.utils;

import android.util.Log;

import com.ll.fishreader.AppConfig;

/**
 * The app's log. e/error and d/debug are two names for one level each.
 */
public class LogUtils {
    public static final boolean DEBUG = AppConfig.debugFlag;
    private static final String TAG = "FishReader";

    public static void log(String tag, String msg) {
        // log() writes at debug level, not info. String.valueOf turns a null message into the text
        // "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(Throwable t) {
        // The throwable's toString becomes the message, and the throwable itself is passed so its
        // stack trace is printed too; a null t logs "null".
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        logError(t);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
