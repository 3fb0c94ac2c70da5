/*
 * Tests NoticePolicy against a flow_config placed by LocalClock.config and a local time faked
 * through the default time zone. The cases are a time window that crosses midnight, the last-shown
 * stamp compared by calendar day, and the discover URL built from the config. tearDown restores
 * the time zone so that later tests see the machine's real zone.
 */
package com.ll.fishreader.broadcast;

import com.ll.fishreader.broadcast.notice.NoticePolicy;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticePolicyTest {

    @Before
    public void setUp() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LocalClock.reset();
    }

    /**
     * Writes an enabled flow_config with a single time window, with both ends given as HH:mm:ss.
     */
    private static void ranges(String start, String end) {
        LocalClock.config("{\"enabled\":true,\"time_ranges\":[{\"start_time\":\"" + start
                + "\",\"end_time\":\"" + end + "\"}]}");
    }

    @Test
    public void timeRangesMayPassMidnight() {
        // The window wraps past midnight, so 23:30 and 05:00 fall inside it while noon does not.
        ranges("22:00:00", "06:00:00");
        LocalClock.set(23, 30);
        assertTrue(NoticePolicy.shouldShowDesktopInfo());
        LocalClock.set(5, 0);
        assertTrue(NoticePolicy.shouldShowDesktopInfo());
        LocalClock.set(12, 0);
        assertFalse(NoticePolicy.shouldShowDesktopInfo());
    }

    @Test
    public void aVisitStampedLaterThisYearOrInANewerYearStillCountsAsToday() {
        // A window covering the whole day leaves the last-shown stamp as the only deciding factor.
        ranges("00:00:00", "23:59:59");
        // The stamp is January 1 of next year in GMT+8, a time after today; it still counts as
        // shown today, so nothing shows.
        Calendar nextYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        nextYear.add(Calendar.YEAR, 1);
        nextYear.set(Calendar.DAY_OF_YEAR, 1);
        SharedPrefs.getInstance().putLong(NoticePolicy.PREF_NAME, NoticePolicy.KEY_LAST_SHOW_TIME, nextYear.getTimeInMillis());
        assertFalse(NoticePolicy.shouldShowDesktopInfo());

        // A stamp one year back is an earlier day, so the info may show again.
        Calendar lastYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        lastYear.add(Calendar.YEAR, -1);
        SharedPrefs.getInstance().putLong(NoticePolicy.PREF_NAME, NoticePolicy.KEY_LAST_SHOW_TIME, lastYear.getTimeInMillis());
        assertTrue(NoticePolicy.shouldShowDesktopInfo());
    }

    @Test
    public void discoverUrlGetsTheNewDiscoverPageUnlessItNamesOne() {
        // isEnabled follows the enabled flag, but getDiscoverUrl is built either way: an empty
        // curpage gets newdiscover appended, and a url that already names a page comes back
        // unchanged.
        LocalClock.config("{\"enabled\":false,\"url\":\"http://127.0.0.1/d?curpage=\"}");
        assertFalse(NoticePolicy.isEnabled());
        assertEquals("http://127.0.0.1/d?curpage=newdiscover", NoticePolicy.getDiscoverUrl());
        LocalClock.config("{\"enabled\":true,\"url\":\"http://127.0.0.1/d?curpage=mine\"}");
        assertEquals("http://127.0.0.1/d?curpage=mine", NoticePolicy.getDiscoverUrl());
    }
}
