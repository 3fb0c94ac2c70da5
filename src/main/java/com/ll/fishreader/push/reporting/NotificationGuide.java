/*
 * Decides when to prompt the user to turn on notifications, and builds the related prompt views.
 * showGuide registers a shared reminder in ReminderQueue, then picks a strategy by the days since
 * first install; the strategy either enables the reminder and hands the book name to its listener,
 * or removes it. When the queue starts the reminder, GuideStartListener shows the push guide
 * dialog and raises the stored launch count past the limit, so neither strategy enables it again.
 * Separate helpers build an inline guide banner, show a one-time dialog after a book is added to
 * the shelf, and log the notification state.
 */
package com.ll.fishreader.push.reporting;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ll.fishreader.App;
import com.ll.fishreader.analytics.Analytics;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.startup.ReminderQueue;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.DateUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.paofureader.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationGuide {

    private static final String SHELF_NOTIFY_KEY = "NOTIFY_ON_ADD_SHELF_SUCCESS";

    /**
     * Counter kept in SharedPrefs and shared by both strategies and the listener. A value of
     * MAX_LAUNCH_TIMES + 1, that is 4, marks the guide as already shown.
     */
    private static final String LAUNCH_TIMES_KEY = "LAUNCH_TIMES";

    private static final int MAX_LAUNCH_TIMES = 3;

    /**
     * Read once when the class loads; notifyOnAddShelf keeps this copy and the stored flag in
     * step.
     */
    private static boolean shelfNotified = SharedPrefs.getInstance().getBoolean(SHELF_NOTIFY_KEY, false);

    public static void showGuide(FragmentActivity activity, String bookName) {
        // 共享一个 reminder，只是启动的时候的策略不一样
        ReminderQueue.getInstance().add("NOTIFICATION_GUIDE", 94, new GuideStartListener(activity), false);

        GuideStrategy strategy;
        long time = AppUtils.getFirstInstallTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String installDate = format.format(new Date(time));
        String todayDate = format.format(new Date());
        boolean isBefore;
        try {
            // Both dates are cut to day precision in the default locale before comparing. If
            // daysBetween yields 2, CountingStrategy is chosen; 3 or more selects
            // ImmediateStrategy.
            int gapDays = DateUtils.daysBetween(installDate, todayDate);
            isBefore = gapDays < 3;

            strategy = isBefore ? new CountingStrategy(bookName) : new ImmediateStrategy(bookName);
            strategy.checkStrategy();
        } catch (ParseException e) {
            // On a parse failure no strategy runs, so the reminder added above is neither enabled
            // nor removed.
            e.printStackTrace();
        }
    }

    /**
     * Returns null without an activity. Sizes are given in dp and truncated to whole pixels; at
     * density 2.0 the height is 64 px, the side margins 32 px, and the top and bottom margins 20
     * px each.
     */
    public static View createGuideView(Activity activity, View.OnClickListener closeListener) {
        if (activity == null) {
            return null;
        }

        // 计算窗口大小
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                32, activity.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, activity.getResources().getDisplayMetrics());
        int verticalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, activity.getResources().getDisplayMetrics());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, verticalMargin, margin, verticalMargin);
        params.gravity = Gravity.CENTER;

        // Inflated without a parent, so the layout params are attached by hand below.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_push_guide, null);
        View close = view.findViewById(R.id.extension_close);
        // Without a close listener the close control is hidden, and the banner offers no way to
        // dismiss itself.
        if (closeListener != null) {
            close.setOnClickListener(closeListener);
        } else {
            close.setVisibility(View.GONE);
        }
        TextView content = view.findViewById(R.id.extension_content);
        content.setText(activity.getString(R.string.push_guide_extension_content));

        TextView button = view.findViewById(R.id.extension_button);
        button.setText(activity.getString(R.string.push_guide_extension_button));
        // The whole banner is the click target, not only the button text view.
        view.setOnClickListener(view1 -> NotificationGuide.onGuideClick(activity, view1));

        view.setLayoutParams(params);
        return view;
    }

    private static void onGuideClick(Activity activity, View view) {
        NotificationManager.openNotificationSettings(activity);
        Analytics.event("xxkq").put("attr", "开启").send();
    }

    /**
     * Shows the permission dialog only once, as tracked by the stored flag. Returns true when
     * nothing was shown because the prompt was already used, and false when the dialog was just
     * shown.
     */
    public static boolean notifyOnAddShelf(FragmentActivity activity, DialogInterface.OnCancelListener cancelListener, String bookName) {
        if (shelfNotified) {
            return true;
        }
        // The flag is set before the dialog opens, so the dialog does not come back even if it is
        // dismissed at once.
        shelfNotified = true;
        SharedPrefs.getInstance().putBoolean(SHELF_NOTIFY_KEY, true);
        NotificationManager.showPermissionDialog(activity, cancelListener, bookName, false);
        return false;
    }

    public static boolean show(FragmentActivity activity, DialogInterface.OnCancelListener cancelListener, String bookName) {
        return notifyOnAddShelf(activity, cancelListener, bookName);
    }

    /**
     * Reports whether notifications are on, under the given event.
     */
    public static void report(Activity activity, String event) {
        boolean enabled = NotificationManager.isNotificationEnabled(activity);
        Analytics.event(event).put("attr", enabled ? "开启" : "关闭").send();
    }

    abstract static class GuideStrategy {
        final String bookName;

        GuideStrategy(String bookName) {
            this.bookName = bookName;
        }

        abstract void checkStrategy();

        void showNotification() {
            // The cast relies on showGuide having registered a GuideStartListener under this key.
            // If the reminder is already gone, nothing happens.
            ReminderQueue.Reminder reminder = ReminderQueue.getInstance().get("NOTIFICATION_GUIDE");
            if (reminder != null) {
                reminder.enabled = true;
                ((GuideStartListener) reminder.listener).setBookName(bookName);
            }
        }

        /**
         * The next showGuide call registers the reminder again, so removal affects only the
         * current registration.
         */
        void dismissGuide() {
            ReminderQueue.getInstance().remove("NOTIFICATION_GUIDE");
        }
    }

    /**
     * 初次启动时，启动多次后再弹框提醒
     */
    static class CountingStrategy extends GuideStrategy {
        CountingStrategy(String bookName) {
            super(bookName);
        }

        @Override
        void checkStrategy() {
            // Counts showGuide calls during the first days, starting from 1 when nothing is
            // stored. Trace: a read of 1 stores 2 and removes the reminder; a read of 2 stores 3
            // and removes it; a read of 3 with notifications off enables it. A read of 3 with
            // notifications on removes it without incrementing. Once the listener writes 4, later
            // calls never match and always remove the reminder.
            int launchTimes = SharedPrefs.getInstance().getInt(LAUNCH_TIMES_KEY, 1);
            if (launchTimes == MAX_LAUNCH_TIMES && !NotificationManager.isNotificationEnabled(App.getAppContext())) {
                // 检查通知是否已经开启
                showNotification();
            } else {
                if (launchTimes < MAX_LAUNCH_TIMES) {
                    SharedPrefs.getInstance().putInt(LAUNCH_TIMES_KEY, launchTimes + 1);
                }
                dismissGuide();
            }
        }
    }

    static class ImmediateStrategy extends GuideStrategy {

        ImmediateStrategy(String bookName) {
            super(bookName);
        }

        @Override
        void checkStrategy() {
            // 检查通知是否已经开启
            int launchTimes = SharedPrefs.getInstance().getInt(LAUNCH_TIMES_KEY, 1);
            // Enables the reminder on every call while notifications are off and the count is 3 or
            // below. The 4 written by the listener ends this.
            if (!NotificationManager.isNotificationEnabled(App.getAppContext()) && launchTimes <= MAX_LAUNCH_TIMES) {
                showNotification();
            } else {
                dismissGuide();
            }
        }
    }

    private static class GuideStartListener implements ReminderQueue.StartListener {

        /**
         * Weak, so the queued reminder does not keep the activity alive. If the activity has been
         * collected, handleStart does nothing and the count is left unchanged.
         */
        private final Reference<FragmentActivity> activityRef;
        /**
         * Stays null unless showNotification set it before the reminder starts.
         */
        private String pendingBookName;

        private GuideStartListener(FragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        void setBookName(String bookName) {
            pendingBookName = bookName;
        }

        @Override
        public void handleStart(String name) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                // Written before the dialog is shown, so neither strategy enables the reminder
                // again, even if the dialog is dismissed.
                SharedPrefs.getInstance().putInt(LAUNCH_TIMES_KEY, MAX_LAUNCH_TIMES + 1);
                NotificationManager.showPushGuideDialog(activity, null, pendingBookName);
            }
        }
    }
}
