package com.ll.fishreader.modulation.cloudactivity;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the screen in front, on which the configured pop-ups and start reminders show.
 */
public class ConfigurationController {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void resume(Activity activity) {
        resumed = new WeakReference<>(activity);
        CloudActivityHelper.onActivitiesLoaded();
    }

    public static void pause() {
        resumed.clear();
        CloudActivityHelper.cancelPending();
    }

    /** The resumed screen, or null while none is. */
    public static Activity getActivity() {
        Activity activity = resumed.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
