// Stands in for the Qihoo statistics SDK (its own shrunk names i and a): it keeps the events it is given and logs them.
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class QHStatAgent {
    private static final String TAG = "QHStatAgent";
    private static final List<String> EVENTS = new ArrayList<>();
    private static Context context;

    private QHStatAgent() {
    }

    /** Starts a session of the process. */
    public static synchronized void i(Context context) {
        QHStatAgent.context = context.getApplicationContext();
        keep("session " + QHStatAgent.context.getPackageName());
    }

    /** An event with a count. */
    public static void a(Context context, String eventId, int count) {
        keep(eventId + " x" + count);
    }

    /** An event with a label (e.g. an error text labelled "error"). */
    public static void a(Context context, String eventId, String label) {
        keep(label + ": " + eventId);
    }

    private static synchronized void keep(String event) {
        EVENTS.add(event);
        Log.i(TAG, event);
    }
}
