/*
 * Checks that a past LAST_DATE makes DateChangeReceiver clear the day's push and notice state,
 * both when it registers and when ACTION_DATE_CHANGED arrives. It also checks that a broadcast
 * that finds the same day leaves that state alone. dirtyDay writes the state and assertDayReset
 * checks it, so each step of the test is a write, a trigger and a check.
 */
package com.ll.fishreader.broadcast;

import android.app.Application;
import android.content.Intent;

import com.ll.fishreader.active.ActiveRepository;
import com.ll.fishreader.active.NoticeData;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateChangeReceiverTest {

    /**
     * Sets every daily key plus a one-item local notice cache, with LAST_DATE on a fixed past day
     * so the next date check sees a new day.
     */
    private static void dirtyDay(String lastDate) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString("LAST_DATE", lastDate);
        prefs.putString("PUSH_ID", "1,2");
        prefs.putBoolean("READ_PUSH", true);
        prefs.putBoolean("ACTIVE_WINDOW", false);
        prefs.putString("LocalNotice", "[]");
        ActiveRepository.setLocalCache(Collections.singletonList(new NoticeData()));
    }

    /**
     * ACTIVE_WINDOW is read with default true, so this passes whether the reset removed the key or
     * set it to true.
     */
    private static void assertDayReset() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        assertFalse(prefs.contains("PUSH_ID"));
        assertFalse(prefs.contains("READ_PUSH"));
        assertFalse(prefs.contains("LocalNotice"));
        assertTrue(prefs.getBoolean("ACTIVE_WINDOW", true));
        assertNull(ActiveRepository.getLocalNotices());
    }

    @Test
    public void aNewDayResetsTheDailyFlagsAtRegisterAndOnTheBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setContext(app);
        dirtyDay("2000-01-01");
        DateChangeReceiver.register();
        assertDayReset();

        // the same day again changes nothing
        SharedPrefs.getInstance().putBoolean("READ_PUSH", true);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        LocalClock.settleQuietly();
        // READ_PUSH was set again after the reset, so its presence here shows that no second reset
        // ran for the same day.
        assertTrue(SharedPrefs.getInstance().contains("READ_PUSH"));

        // A different past date makes the next broadcast see a new day again.
        dirtyDay("2000-01-02");
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        LocalClock.settleQuietly();
        assertDayReset();
    }
}
