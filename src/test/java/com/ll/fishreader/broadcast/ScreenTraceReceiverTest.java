/*
 * Tests what an unlock (ACTION_USER_PRESENT) starts while overlays are allowed and the faked 10:00
 * lies inside an enabled 08:00 to 22:00 window. The first unlock opens
 * InformationFlowWebViewActivity. Later unlocks fall back to NoticeActivity once, and
 * resetActiveConfig allows that card again. With the desktop switch off, the unlock goes straight
 * to the card, and a reader visit today means nothing starts at all.
 */
package com.ll.fishreader.broadcast;

import android.app.Application;
import android.content.Intent;

import com.ll.fishreader.broadcast.notice.NoticePolicy;
import com.ll.fishreader.ui.activity.InformationFlowWebViewActivity;
import com.ll.fishreader.ui.activity.NoticeActivity;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTraceReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        // Every test here runs with the draw-over-other-apps permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        LocalClock.config("{\"enabled\":true,\"url\":\"http://127.0.0.1/page/discover\","
                + "\"time_ranges\":[{\"start_time\":\"08:00:00\",\"end_time\":\"22:00:00\"}]}");
        LocalClock.set(10, 0);
        // App registered the receiver
    }

    @After
    public void tearDown() {
        LocalClock.reset();
    }

    /**
     * Sends the unlock broadcast and runs the main looper so the receiver handles it. It then
     * returns the next activity intent the app started, or null if it started none.
     */
    private Intent unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        LocalClock.settleQuietly();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unlockOpensTheInfoFlowOnceADayThenTheNoticeCardOnce() {
        Intent flow = unlock();
        assertEquals(InformationFlowWebViewActivity.class.getName(), flow.getComponent().getClassName());
        // The configured url has no query, so "?curpage=newdiscover" is appended to it.
        assertEquals("http://127.0.0.1/page/discover?curpage=newdiscover", flow.getStringExtra("url"));
        assertTrue((flow.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Takes the started activity through create and destroy once, as a real open would, before
        // the next unlock.
        Robolectric.buildActivity(InformationFlowWebViewActivity.class, flow).create().destroy();

        // shown today: the unlock falls to the notice card, once until the daily reset
        Intent card = unlock();
        assertEquals(NoticeActivity.class.getName(), card.getComponent().getClassName());
        // A third unlock on the same day starts nothing.
        assertNull(unlock());

        // After resetActiveConfig the notice card may show once more.
        ScreenTraceReceiver.resetActiveConfig();
        assertEquals(NoticeActivity.class.getName(), unlock().getComponent().getClassName());
    }

    @Test
    public void theDesktopSwitchOrAReaderVisitTodayKeepsTheInfoFlowClosed() {
        // With KEY_DESKTOP_INFO_READ false, the unlock skips the info flow and starts the card.
        SharedPrefs.getInstance().putBoolean(NoticePolicy.PREF_NAME, NoticePolicy.KEY_DESKTOP_INFO_READ, false);
        assertEquals(NoticeActivity.class.getName(), unlock().getComponent().getClassName());

        SharedPrefs.getInstance().putBoolean(NoticePolicy.PREF_NAME, NoticePolicy.KEY_DESKTOP_INFO_READ, true);
        // With the switch on but a reader visit stamped now, neither the info flow nor the card
        // starts.
        SharedPrefs.getInstance().putLong(NoticePolicy.PREF_NAME, NoticePolicy.KEY_LAST_ENTER_READER_TIME, System.currentTimeMillis());
        assertNull(unlock());
    }
}
