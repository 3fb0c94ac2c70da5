/*
 * Reacts to each minute tick, and to time or time-zone changes, by fetching two daily pushes and
 * showing stored notices at their pop time. The singleton INSTANCE holds two done flags and a set
 * of shown-notice hashes. The constructor loads them from shared preferences, and each change is
 * written back, so a restart on the same day does not repeat work. resetPushFlags, called from
 * DateChangeReceiver on a new day, clears both the preferences and the in-memory state. During
 * hour 18 and hour 22, every tick calls PushService.fetchAndDeliver until its callback sets the
 * matching flag.
 */
package com.ll.fishreader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ll.fishreader.active.ActiveNotifier;
import com.ll.fishreader.active.ActiveRepository;
import com.ll.fishreader.active.NoticeData;
import com.ll.fishreader.push.service.PushService;
import com.ll.fishreader.utils.SharedPrefs;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 每天要能收到2种push：read, sign in
 */
public class TimeTickReceiver extends BroadcastReceiver {
    private static final String TAG = "TimeTickReceiver";

    private static final String READ_PUSH_KEY = "READ_PUSH";
    private static final String SIGN_IN_PUSH_KEY = "SIGN_IN_PUSH";

    private static final String FIXED_NOTICE_KEY = "FIXED_NOTICE";

    // 用于记录当天push/notice数据是否已经处理完成
    private boolean readPushDone;
    private boolean signInPushDone;
    // The notices shown today, by hash
    private final Set<String> shownNotices = new HashSet<>();

    /**
     * Built when the class loads, so the preference reads in the constructor happen at that point.
     */
    private static TimeTickReceiver INSTANCE = new TimeTickReceiver();

    private TimeTickReceiver() {
        readPushDone = SharedPrefs.getInstance().getBoolean(READ_PUSH_KEY, false);
        signInPushDone = SharedPrefs.getInstance().getBoolean(SIGN_IN_PUSH_KEY, false);
        String shown = SharedPrefs.getInstance().getString(FIXED_NOTICE_KEY);
        if (!TextUtils.isEmpty(shown)) {
            // Restores the hashes that showFixedNotice saved as one comma-joined string.
            shownNotices.addAll(Arrays.asList(shown.split(",")));
        }
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Always registers the same INSTANCE, so unregister can remove it.
        context.registerReceiver(INSTANCE, filter);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(INSTANCE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1. 处理push
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // 18:00 获取阅读push
        if (!readPushDone && hour == 18) {
            // Repeats on every tick within hour 18 until this callback runs. If no callback
            // arrives, the fetch is retried each minute until 19:00.
            PushService.fetchAndDeliver(readPushEvents -> {
                readPushDone = true;
                SharedPrefs.getInstance().putBoolean(READ_PUSH_KEY, true);
            }, null);
        }

        // 22:00 获取签到push
        if (!signInPushDone && hour == 22) {
            // Same retry rule as the read push, limited to hour 22.
            PushService.fetchAndDeliver(signInPushEvents -> {
                signInPushDone = true;
                SharedPrefs.getInstance().putBoolean(SIGN_IN_PUSH_KEY, true);
            }, null);
        }

        // 2. 处理notice
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // Notices are read afresh on every tick, so newly stored ones are picked up without
        // re-registering.
        List<NoticeData> localNoticeData = ActiveRepository.getLocalNotices();
        // Each notice shows once a day. Only resetPushFlags forgets the shown ones.
        if (localNoticeData != null) {
            // Shows a notice only if its hash is not yet recorded and the current minute falls in
            // its pop window. The filter and the show step run on this broadcast thread.
            Observable.fromArray(localNoticeData.toArray(new NoticeData[localNoticeData.size()]))
             .filter(noticeData -> !shownNotices.contains(String.valueOf(noticeData.hashCode()))
                     && isWithinPopWindow(hour, minute, noticeData))
             .subscribe(noticeData -> showFixedNotice(context, noticeData));
        }
    }

    /**
     * The pop time must be in "HH:mm:ss" format. A missing or malformed one is never within the
     * window.
     */
    private static boolean isWithinPopWindow(int hour, int minute, NoticeData noticeData) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // Parsing with a ParsePosition returns null on bad text instead of throwing.
        Date date = noticeData.getPopTime() == null ? null : sdf.parse(noticeData.getPopTime(), new ParsePosition(0));
        if (date == null) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Minutes elapsed since the pop time, with seconds ignored. Pop 18:00:00 at 18:10 gives
        // 1090 - 1080 = 10, which is shown. At 18:40 it gives 40, which is not. The window does
        // not wrap midnight: pop 23:50:00 at 00:05 gives a negative value.
        int startDist = hour * 60 + minute - calendar.get(Calendar.HOUR_OF_DAY) * 60 - calendar.get(Calendar.MINUTE);
        if (startDist >= 0 && startDist <= 30) {
            return true;
        } else {
            return false;
        }
    }

    private void showFixedNotice(Context context, NoticeData noticeData) throws Exception {
        // Recorded before the notice is shown.
        shownNotices.add(String.valueOf(noticeData.hashCode()));
        // Rewrites the whole set as one comma-joined string on every add.
        SharedPrefs.getInstance().putString(FIXED_NOTICE_KEY, TextUtils.join(",", shownNotices));

        ActiveNotifier.notifyNoticeData(context, noticeData);
    }

    /**
     * Static, but it clears the singleton's fields so that its next tick starts a fresh day.
     */
    public static void resetPushFlags() {
        SharedPrefs.getInstance().remove(READ_PUSH_KEY);
        SharedPrefs.getInstance().remove(SIGN_IN_PUSH_KEY);
        SharedPrefs.getInstance().remove(FIXED_NOTICE_KEY);

        INSTANCE.readPushDone = false;
        INSTANCE.signInPushDone = false;
        INSTANCE.shownNotices.clear();
    }
}
