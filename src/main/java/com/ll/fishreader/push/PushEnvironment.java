package com.ll.fishreader.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Knows whether the app is in the background, for what the pushes and the unlock window may show.
 * The app counts as in the background when none of its activities is started and the last one
 * stopped at least the interval ago, so the gap between two screens does not count.
 */
public class PushEnvironment {
    public static final long DEFAULT_INTERVAL = 1000L;

    private static long interval = DEFAULT_INTERVAL;
    private static int startedActivities;
    private static long lastStopTime;
    private static boolean initialized;

    public static synchronized void init(Context context, long backgroundInterval) {
        interval = backgroundInterval;
        if (initialized) {
            return;
        }
        initialized = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Tracker());
    }

    public static synchronized boolean isInBackground() {
        return startedActivities == 0 && (lastStopTime == 0 || SystemClock.elapsedRealtime() - lastStopTime >= interval);
    }

    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (PushEnvironment.class) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (PushEnvironment.class) {
                startedActivities = Math.max(0, startedActivities - 1);
                lastStopTime = SystemClock.elapsedRealtime();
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
