package com.ll.fishreader.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Usage sessions: a session runs while any of the app's activities is started. Its start and its
 * length are counted as analytics events.
 */
public class AppSession {
    public static final AppSessionTracker TRACKER = new AppSessionTracker();

    public static class AppSessionTracker implements Application.ActivityLifecycleCallbacks {
        private static boolean registered;
        private int started;
        private long sessionStart;

        /** Called while an activity is created: tracking begins with its start. Later calls do nothing. */
        public static synchronized void start(Activity activity) {
            if (!registered) {
                registered = true;
                activity.getApplication().registerActivityLifecycleCallbacks(TRACKER);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                sessionStart = System.currentTimeMillis();
                ReportUtils.count(activity.getApplicationContext(), "app_session_start");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                long seconds = (System.currentTimeMillis() - sessionStart) / 1000;
                ReportUtils.count(activity.getApplicationContext(), "app_session_end", "duration", (int) seconds);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
