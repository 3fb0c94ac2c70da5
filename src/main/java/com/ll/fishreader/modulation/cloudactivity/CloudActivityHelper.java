/*
 * Links ReminderQueue start reminders to the gift activities in ConfigManager. onActivitiesLoaded
 * enables each queued reminder whose activity is due and schedules one queue dispatch on the main
 * looper after the largest of their delays. When a reminder starts, its listener shows
 * NewUserGiftDialog for its activity, or dispatches the queue again when no screen is in front or
 * the activity is no longer due.
 */
package com.ll.fishreader.modulation.cloudactivity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ll.fishreader.config.manager.ConfigManager;
import com.ll.fishreader.modulation.model.bean.activity.ActivityBean;
import com.ll.fishreader.startup.ReminderQueue;
import com.ll.fishreader.ui.dialog.NewUserGiftDialog;

/**
 * The start reminders of the configured gift pop-ups: a reminder is enabled once its activity is
 * due, and after the activity's delay the queue is dispatched on the screen in front.
 */
public class CloudActivityHelper {
    static final String NEW_USER_GIFT = "new_user_gift";
    static final String NEW_USER_READ_GIFT = "new_user_read_gift";

    /**
     * Each pair is the reminder key looked up in ReminderQueue, then the activity id passed to
     * ConfigManager.getDueActivity.
     */
    private static final String[][] REMINDERS = {
            {"new_user_grift", NEW_USER_GIFT},
            {"new_user_read_gift", NEW_USER_READ_GIFT}};

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly a pending dispatch.
     */
    private static final Runnable dispatch = () -> ReminderQueue.getInstance().dispatch();

    public static class ShowNewUserGiftStart implements ReminderQueue.StartListener {
        @Override
        public void handleStart(String key) {
            show(NEW_USER_GIFT);
        }
    }

    public static class ShowNewUserReadGiftStart implements ReminderQueue.StartListener {
        @Override
        public void handleStart(String key) {
            show(NEW_USER_READ_GIFT);
        }
    }

    /** Enables the reminders whose activities are due, and dispatches after the longest delay. */
    public static void onActivitiesLoaded() {
        // With no screen in front, nothing is enabled or scheduled.
        if (ConfigurationController.getActivity() == null) {
            return;
        }
        // -1 means no reminder matched; 0 is a real delay and dispatches at once. Example: due
        // delays of 3 and 10 seconds give one dispatch after 10 s.
        int delaySeconds = -1;
        for (String[] reminder : REMINDERS) {
            ReminderQueue.Reminder queued = ReminderQueue.getInstance().find(reminder[0]);
            ActivityBean activity = ConfigManager.getInstance().getDueActivity(reminder[1]);
            if (queued != null && activity != null) {
                queued.enabled = true;
                delaySeconds = Math.max(delaySeconds, activity.getAfterSecondsPop());
            }
        }
        if (delaySeconds >= 0) {
            // Removing first keeps only one dispatch pending when this runs again.
            handler.removeCallbacks(dispatch);
            handler.postDelayed(dispatch, delaySeconds * 1000L);
        }
    }

    static void cancelPending() {
        handler.removeCallbacks(dispatch);
    }

    private static void show(String activityId) {
        Activity activity = ConfigurationController.getActivity();
        ActivityBean bean = ConfigManager.getInstance().getDueActivity(activityId);
        if (activity != null && bean != null) {
            new NewUserGiftDialog(activity, bean).showDialog();
        } else {
            // With no screen or due activity, the queue is dispatched again instead of showing
            // anything.
            ReminderQueue.getInstance().dispatch();
        }
    }
}
