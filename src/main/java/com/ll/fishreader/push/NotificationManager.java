/*
 * Wraps the system notification APIs for the app. Static helpers check whether notifications are
 * allowed and ask the user to allow them, through the system prompt, a settings page or an app
 * dialog that reports analytics. The singleton, built on the application context, posts pushes. A
 * push is sent at once without an image, then sent again under the same id with the large icon
 * once Glide loads it.
 */
package com.ll.fishreader.push;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.stat.Analytics;
import com.ll.paofureader.R;

/**
 * The app's notifications: whether the user allows them, asking for them, and showing a push.
 */
public class NotificationManager {
    /** The request code of the permission request; MainActivity handles its result. */
    public static final int REQUEST_CODE_PERMISSION = 4;
    /**
     * All pushes share this one channel.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NotificationManager instance;
    private final Context context;

    /** A push to show. pushId and id are the push's id under its two names. */
    public static class NotificationEntity {
        public int pushId;
        public int id;
        public int notificationId;
        public int type;
        public String title;
        public String content;
        public String link;
        public String icon;
        public String source;
    }

    private NotificationManager(Context context) {
        // The application context is kept so that the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static NotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Another name for isNotificationEnabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return isNotificationEnabled(context);
    }

    /**
     * Asks to allow notifications: the system prompt where Android has one (13 and later, result
     * under REQUEST_CODE_PERMISSION), else the app's notification settings.
     */
    public static void openNotificationSettings(Activity activity) {
        // The system prompt is used only on API 33 and later, while the permission is missing and
        // no rationale is due. After one denial the rationale is due, so the settings page opens
        // instead.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_PERMISSION);
            return;
        }
        Intent intent;
        // From Android O the app's own notification settings screen exists; older versions open
        // the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /**
     * Another name for openNotificationSettings.
     */
    public static void requestPermission(Activity activity) {
        openNotificationSettings(activity);
    }

    /**
     * Asks the user to turn notifications on. When they are on already, or the user declines,
     * cancelListener is called (with exit, the decline button reads "exit").
     */
    public static void showPermissionDialog(FragmentActivity activity, DialogInterface.OnCancelListener cancelListener,
                                            String source, boolean exit) {
        // When notifications are already on, cancelListener gets a null dialog, so it must not use
        // its argument.
        if (isNotificationEnabled(activity)) {
            if (cancelListener != null) {
                cancelListener.onCancel(null);
            }
            return;
        }
        // The button labels are passed as resource ids; exit only swaps the decline label.
        showDialog(activity, R.string.notification_permission_title, R.string.notification_permission_message,
                exit ? R.string.notification_permission_exit : R.string.core_dialog_cancel,
                "notice_permission", source, cancelListener, null);
    }

    /**
     * Invites the user to turn on pushes; dismissListener is called when it closes, at once when
     * notifications are on already.
     */
    public static void showGuideDialog(Activity activity, DialogInterface.OnDismissListener dismissListener, String page) {
        // As in showPermissionDialog, dismissListener gets a null dialog when no dialog is shown.
        if (isNotificationEnabled(activity)) {
            if (dismissListener != null) {
                dismissListener.onDismiss(null);
            }
            return;
        }
        showDialog(activity, R.string.notification_guide_title, R.string.notification_guide_message,
                R.string.core_dialog_cancel, "push_guide", page, null, dismissListener);
    }

    /** The ask to open notifications, reported as event (shown, and clicked) from page. */
    private static void showDialog(Activity activity, int title, int message, int negative, String event, String page,
                                   DialogInterface.OnCancelListener cancelListener,
                                   DialogInterface.OnDismissListener dismissListener) {
        // The exposure is reported before the dialog shows. The decline button cancels the dialog,
        // which runs the cancel listener and then the dismiss listener. Opening settings only
        // dismisses it.
        Analytics.expose(event).put("curpage", page).report();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.notification_permission_open, (dialog, which) -> {
                    Analytics.click(event).put("curpage", page).report();
                    openNotificationSettings(activity);
                })
                .setNegativeButton(negative, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(cancelListener)
                .setOnDismissListener(dismissListener)
                .show();
    }

    /**
     * The book name is reported as the page of the guide dialog's events.
     */
    public static void showPushGuideDialog(FragmentActivity activity, DialogInterface.OnDismissListener dismissListener,
                                           String bookName) {
        showGuideDialog(activity, dismissListener, bookName);
    }

    /**
     * Posts the push. A tap opens its link (the app itself when it has none); an icon URL is
     * shown as the large icon once loaded.
     */
    public void showNotification(NotificationEntity entity) {
        // Ids fall back step by step. Example: pushId 0, id 17 and notificationId 0 give push id
        // 17 and notification id 17, so a later push with the same id replaces this one.
        int pushId = entity.pushId != 0 ? entity.pushId : entity.id;
        int notificationId = entity.notificationId != 0 ? entity.notificationId : pushId;
        // On Android O and later a notification needs an existing channel. Creating it again with
        // the same id only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager nm = (android.app.NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_push),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent;
        // An empty link or the open-app link opens the app's launch activity; any other link is
        // viewed as a URI.
        if (TextUtils.isEmpty(entity.link) || UrlRouter.OPEN_APP.equals(entity.link)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.link));
        }
        // A package with no launch activity yields null, so an empty intent is used.
        if (intent == null) {
            intent = new Intent();
        }
        // A new task is needed because the activity starts from outside any task. The extras carry
        // the push's source, type, id and title to the opened screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from", entity.source)
                .putExtra("type", entity.type)
                .putExtra("push_id", pushId)
                .putExtra("action", "click")
                .putExtra(Intent.EXTRA_TITLE, entity.title);
        // Immutability is stated on API 23 and later, where the flag exists; the notification id
        // as the request code keeps each push's PendingIntent and its extras apart.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon())
                .setContentTitle(entity.title)
                .setContentText(entity.content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, flags));
        // Posted at once so that a slow or failed icon load never delays the push.
        notify(notificationId, builder.build());
        if (!TextUtils.isEmpty(entity.icon)) {
            // Glide starts loads on the main thread only
            new Handler(Looper.getMainLooper()).post(() -> Glide.with(context).load(entity.icon).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            // The builder is reused, so the repost keeps every field and adds only
                            // the large icon under the same id.
                            NotificationManager.this.notify(notificationId, builder.setLargeIcon(bitmap).build());
                        }
                    }));
        }
    }

    private void notify(int id, Notification notification) {
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    /**
     * Falls back to a system icon when the app info has no icon id (0), since a notification needs
     * a small icon.
     */
    private int smallIcon() {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_more;
    }
}
