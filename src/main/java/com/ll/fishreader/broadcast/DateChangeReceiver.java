/*
 * Keeps the last seen day as a "yyyy-MM-dd" string in shared preferences and, when today differs,
 * stores today and resets the daily state held by TimeTickReceiver, ScreenTraceReceiver and
 * ActiveRepository. checkDateChanged runs on each system date-change broadcast and once inside
 * register, so a day that rolled over while nothing was listening is still caught. An empty stored
 * value counts as a new day. If DateUtils.daysBetween throws ParseException, nothing is saved or
 * reset.
 */
package com.ll.fishreader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ll.fishreader.active.ActiveRepository;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.DateUtils;
import com.ll.fishreader.utils.SharedPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "DateChangeReceiver";
    private static final String LAST_DATE_KEY = "LAST_DATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the date-change action leads to a check; any other action is ignored.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_DATE_CHANGED)) {
            checkDateChanged();
        }
    }

    /**
     * Registers for ACTION_DATE_CHANGED on the app context, then catches a day change missed while
     * the app was not running.
     */
    public static void register() {
        // Each call registers a new receiver instance, so calling register twice makes every date
        // change run the check twice.
        AppUtils.getContext().registerReceiver(new DateChangeReceiver(), new IntentFilter(Intent.ACTION_DATE_CHANGED));
        checkDateChanged();
    }

    /**
     * 检查日期是否变化，切换到新的一天则重置每日状态
     */
    public static void checkDateChanged() {
        String lastDateStr = SharedPrefs.getInstance().getString(LAST_DATE_KEY);
        // Uses the same pattern and locale as saveTodayDate, so the stored string and today's
        // string are comparable.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayStr = dateFormat.format(new Date());
        try {
            // Any non-zero day difference counts, in either direction. A stored day one before
            // today resets, and so does a clock moved back. The same day gives 0 and does nothing.
            if (TextUtils.isEmpty(lastDateStr) || DateUtils.daysBetween(lastDateStr, todayStr) != 0) {
                // 跨天了
                saveTodayDate();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The date is written before the resets, so a later check on the same day sees today's date
     * and skips them.
     */
    private static void saveTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = dateFormat.format(new Date());
        SharedPrefs.getInstance().putString(LAST_DATE_KEY, todayDate);

        // 新的一天，重置每日状态
        SharedPrefs.getInstance().remove("PUSH_ID");
        TimeTickReceiver.resetPushFlags();
        ScreenTraceReceiver.resetActiveConfig();
        ActiveRepository.clearNoticeData();
    }
}
