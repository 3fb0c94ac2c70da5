package com.ll.fishreader.utils;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

/**
 * Counts the app's analytics events. Each event is logged and the latest ones are kept in memory.
 * The static signatures are also reached by reflection (library.bookparser ReportUtilsProxy).
 */
public class ReportUtils {
    private static final String TAG = "ReportUtils";
    private static final int MAX_KEPT = 200;
    private static final Deque<String> recent = new ArrayDeque<>();

    public static void init(Context context) {
        LogUtils.log(TAG, "init " + context.getPackageName());
    }

    public static void count(Context context, String event) {
        record(event, null);
    }

    public static void count(Context context, String event, int value) {
        record(event, "value=" + value);
    }

    public static void count(Context context, String event, String key, String value) {
        record(event, key + "=" + value);
    }

    public static void count(Context context, String event, String key, int value) {
        record(event, key + "=" + value);
    }

    public static void count(Context context, String event, HashMap<String, String> params) {
        record(event, params == null ? null : params.toString());
    }

    public static void countForWebView(Context context, String event, HashMap<String, String> params) {
        count(context, event, params);
    }

    public static void error(Context context, String event, String value) {
        record("error:" + event, value);
    }

    /** The events counted so far (the latest 200), oldest first, as "event" or "event params". */
    public static List<String> getRecentEvents() {
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }

    private static void record(String event, String params) {
        String line = params == null ? event : event + " " + params;
        LogUtils.log(TAG, line);
        synchronized (recent) {
            if (recent.size() == MAX_KEPT) {
                recent.removeFirst();
            }
            recent.addLast(line);
        }
    }
}
