// Stands in for the keep-alive (daemon) library: it keeps the app's restart callback.
package com.my.libalive;

import android.content.Context;
import android.util.Log;

public final class DaemonManager {
    private static final DaemonManager INSTANCE = new DaemonManager();
    private RestartCallback callback;

    private DaemonManager() {
    }

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    /** options and listener are the library's own settings; the app passes null for both. */
    public synchronized void init(Context context, Object options, RestartCallback callback, Object listener) {
        this.callback = callback;
        Log.i("DaemonManager", "init " + context.getPackageName());
    }

    /** Called when the daemon has restarted the app's process; startSource tells what started it. */
    public interface RestartCallback {
        void onServiceRestarted(Context context, int startSource);
    }
}
