/*
 * Tests the notification guides: the brand guide picked from Build.BRAND and an installed settings
 * activity, the scheduled guide run from ReminderQueue while notifications are off, and the banner
 * and shelf dialog once permission is granted. GuideFactory, GuideDialogs and NotificationGuide
 * keep static state, so setup resets three fields by reflection. It also disables notifications on
 * the shadow NotificationManager. shownDialogs idles the main looper before reading the dialogs
 * shown so far.
 */
package com.ll.fishreader.push.reporting;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ll.fishreader.startup.ReminderQueue;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.paofureader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushGuideTest {
    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        // Clearing the cached guide makes getGuide choose again from this test's BRAND and
        // installed activities.
        ReflectionHelpers.setStaticField(GuideFactory.class, "cachedGuide", null);
        ReflectionHelpers.setStaticField(GuideDialogs.class, "cachedItems", null);
        ReflectionHelpers.setStaticField(NotificationGuide.class, "shelfNotified", false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The support AlertDialog needs an AppCompat theme on its Activity, so the app theme is
        // applied before any dialog is shown.
        activity.setTheme(R.style.AppTheme);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
    }

    private static List<Dialog> shownDialogs() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs();
    }

    @Test
    public void theBrandsGuideShowsADialogForEachSettingTheDeviceHas() {
        // The Samsung brand together with an installed AutoRunActivity makes getGuide return
        // SamsungGuide, with one dialog for that one setting.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Samsung");
        ComponentName autoRun = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoRun);
        assertTrue(GuideFactory.getGuide() instanceof SamsungGuide);

        GuideDialogs.showDialogs(activity, "");
        assertEquals(1, shownDialogs().size());
        AlertDialog dialog = (AlertDialog) shownDialogs().get(0);
        // The positive button starts the auto-run settings component registered above; idling lets
        // the start be recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(autoRun, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void theScheduledGuideRunsFromTheStartupQueueWhileNotificationsAreOff() {
        NotificationGuide.showGuide(activity, "机甲纪元");
        // showGuide only queues the guide; it appears after the queue is dispatched.
        ReminderQueue.getInstance().dispatch();
        assertEquals(1, shownDialogs().size());
        // After dispatch the stored launch count is 4; the default of 1 applies only if the key
        // were missing.
        assertEquals(4, SharedPrefs.getInstance().getInt("LAUNCH_TIMES", 1));

        // shown once: the next start drops it
        NotificationGuide.showGuide(activity, "机甲纪元");
        // Once the guide has been shown, the next showGuide drops its queue entry instead of
        // queueing it again.
        assertNull(ReminderQueue.getInstance().find("NOTIFICATION_GUIDE"));
    }

    @Test
    public void theBannerOpensTheSettingsAndTheShelfDialogShowsOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With permission granted and a null second argument, the banner hides its close control,
        // and tapping it opens the app notification settings.
        View banner = NotificationGuide.createGuideView(activity, null);
        assertEquals(View.GONE, banner.findViewById(R.id.extension_close).getVisibility());
        banner.performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // show returns false and notifyOnAddShelf true, yet one dialog is shown after each, so the
        // two calls bring up a single dialog between them.
        assertFalse(NotificationGuide.show(activity, null, "机甲纪元"));
        assertEquals(1, shownDialogs().size());
        assertTrue(NotificationGuide.notifyOnAddShelf(activity, null, "机甲纪元"));
        assertEquals(1, shownDialogs().size());
    }
}
