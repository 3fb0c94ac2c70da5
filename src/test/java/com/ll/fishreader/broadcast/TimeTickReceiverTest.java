/*
 * Drives TimeTickReceiver with ACTION_TIME_TICK broadcasts at faked local times and checks the
 * notifications that result. Pushes are fetched from a local StubServer only in hours 18 and 22,
 * once each, and cached notices show once in the half hour after their pop time. setUp points the
 * server URL property at the stub, clears the push NotificationManager singleton and the local
 * notice cache, and resets the push flags, so each test starts with nothing shown. tearDown
 * restores the time zone, stops the server and clears the property.
 */
package com.ll.fishreader.broadcast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ll.fishreader.active.ActiveRepository;
import com.ll.fishreader.active.NoticeData;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeTickReceiverTest {
    /**
     * One server per test instance, started in setUp on a free port.
     */
    private final StubServer server = new StubServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        // the singletons keep the context they were first given
        ReflectionHelpers.setStaticField(com.ll.fishreader.push.NotificationManager.class, "instance", null);
        ActiveRepository.setLocalCache(null);
        // App registered the receiver
        TimeTickReceiver.resetPushFlags();
    }

    @After
    public void tearDown() {
        LocalClock.reset();
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    /**
     * Sets the local time and sends one tick; whatever work the tick starts is left for settle or
     * await to run.
     */
    private void tick(int hour, int minute) {
        LocalClock.set(hour, minute);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    /**
     * Reads every notification posted through the system NotificationManager from its Robolectric
     * shadow.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** Both pushes are up, the book's one with its cover loaded (a later load would post it again). */
    private boolean bothPushesShown() {
        // Any notification with a large icon counts as the book push with its cover loaded.
        boolean cover = false;
        for (Notification notification : notifications()) {
            cover |= notification.getLargeIcon() != null;
        }
        return notifications().size() == 2 && cover;
    }

    /**
     * Cancels every notification and drops PUSH_ID, so push ids shown earlier no longer keep a
     * later fetch from posting; a count of zero afterwards then means nothing was fetched.
     */
    private void forgetShownPushes() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        SharedPrefs.getInstance().remove("PUSH_ID");
    }

    @Test
    public void pushesAreFetchedInHours18And22OnceADay() throws Exception {
        // 17:30 is outside both push hours, so the tick posts nothing.
        tick(17, 30);
        LocalClock.settle();
        assertEquals(0, notifications().size());

        tick(18, 10);
        // The pushes arrive asynchronously, so the test polls the main looper until both are up,
        // one of them with a cover.
        assertTrue(LocalClock.await(this::bothPushesShown));
        assertTrue(titles().contains("新书上架"));

        // the read push is done for today: later ticks in hour 18 fetch nothing
        forgetShownPushes();
        tick(18, 40);
        LocalClock.settle();
        // PUSH_ID was cleared, so a fetch would have posted again; zero shows that no fetch
        // happened at 18:40.
        assertEquals(0, notifications().size());

        // the sign-in push in hour 22; pushes shown earlier today are not shown again
        tick(22, 5);
        assertTrue(LocalClock.await(this::bothPushesShown));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Resetting the flags lets hour 22 fetch once more, but PUSH_ID still holds the ids shown
        // at 22:05, so nothing new is posted.
        TimeTickReceiver.resetPushFlags();
        tick(22, 6);
        LocalClock.settle();
        assertEquals(0, notifications().size());
    }

    @Test
    public void eachCachedNoticeShowsOnceInTheHalfHourAfterItsPopTime() throws Exception {
        // a notice whose pop time is malformed is skipped, and the others still show
        ActiveRepository.setLocalCache(Arrays.asList(
                new NoticeData("坏", "c", "", "", "20:00", (byte) 2),
                new NoticeData("早读", "a", "", "", "20:00:00", (byte) 2),
                new NoticeData("晚读", "b", "", "", "20:40:00", (byte) 2)));

        // 19:59 is before every pop time.
        tick(19, 59);
        LocalClock.settle();
        assertEquals(0, notifications().size());

        // 20:10 lies in 20:00 to 20:30, so the first well-formed notice shows; the 20:40 notice is
        // not yet due, and the one whose pop time "20:00" has no seconds is skipped.
        tick(20, 10);
        LocalClock.settle();
        assertEquals(1, notifications().size());
        assertTrue(titles().contains("早读"));

        // 20:20 is still inside the first notice's half hour, but that notice has already shown,
        // so the count stays at one.
        tick(20, 20);
        LocalClock.settle();
        assertEquals(1, notifications().size());

        // a later notice still shows the same day
        tick(20, 45);
        // 20:45 lies in 20:40 to 21:10, so the second notice posts and the count becomes two.
        LocalClock.settle();
        assertEquals(2, notifications().size());
    }
}
