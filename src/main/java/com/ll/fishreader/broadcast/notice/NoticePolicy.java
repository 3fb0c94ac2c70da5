/*
 * Decides whether the desktop information-flow entry should show. It uses the remote BookConfig
 * flow settings and timestamps read from a separate preference file. shouldShowDesktopInfo
 * requires an enabled flow config and a true desktop-info preference, which defaults to true. It
 * also requires no reader entry and no show on the current day, and the current time inside at
 * least one configured range. Day checks use GMT+8 (year, day-of-year), while range checks use the
 * device's default zone. getDiscoverUrl picks the configured URL or the UrlConfig fallback and
 * adds a curpage parameter when it is absent.
 */
package com.ll.fishreader.broadcast.notice;

import android.text.TextUtils;

import com.ll.fishreader.cache.ConfigCache;
import com.ll.fishreader.model.bean.config.BookConfig;
import com.ll.fishreader.model.bean.config.FlowConfigBean;
import com.ll.fishreader.model.bean.config.TimeRangeBean;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.UrlConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;

public class NoticePolicy {
    /**
     * Preference file name passed with every read below. The KEY constants name entries inside it.
     */
    public static final String PREF_NAME = "user_present_information_flow_pref";
    public static final String KEY_LAST_SHOW_TIME = "last_show_time";
    public static final String KEY_LAST_ENTER_READER_TIME = "last_enter_reader_time";
    public static final String KEY_DESKTOP_INFO_READ = "desktop_info_read";

    /**
     * 开关开启、桌面信息开关打开、今天未进入过阅读页、今天未显示过，且当前处于后台配置的时间段内
     *
     * @return true--显示，false--不显示
     */
    public static boolean shouldShowDesktopInfo() {
        // Checks short-circuit in order, so the time-range loop runs only when every cheaper test
        // has passed.
        if (!isFlowConfigEnabled() || !isDesktopInfoRead()) {
            return false;
        }
        if (enteredReaderToday()) {
            return false;
        }
        if (shownToday()) {
            return false;
        }
        if (!hasActiveTimeRange()) {
            return false;
        }
        return true;
    }

    /**
     * 1. 配置有效 2. 示例：今天开了，明天关了
     *
     * @return true--配置开，false--配置关
     */
    public static boolean isFlowConfigEnabled() {
        BookConfig config = ConfigCache.getInstance().getConfig();
        if (config != null) {
            FlowConfigBean flowConfig = config.getFlowConfig();
            if (flowConfig != null && flowConfig.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same result as isFlowConfigEnabled.
     */
    public static boolean isEnabled() {
        return isFlowConfigEnabled();
    }

    private static boolean isDesktopInfoRead() {
        // When never written, this reads as true, so the entry is allowed by default.
        return SharedPrefs.getInstance().getBoolean(PREF_NAME, KEY_DESKTOP_INFO_READ, true);
    }

    /**
     * 判断今天是否已进入过阅读页，同一天返回true
     */
    private static boolean enteredReaderToday() {
        // A stored time on today's GMT+8 date, or later than today, counts as entered today.
        return !isDifferentDay(SharedPrefs.getInstance().getLong(PREF_NAME, KEY_LAST_ENTER_READER_TIME));
    }

    /**
     * 判断当前时间是否在后台配置的某个时间范围内
     */
    private static boolean hasActiveTimeRange() {
        BookConfig config = ConfigCache.getInstance().getConfig();
        if (config != null) {
            FlowConfigBean flowConfig = config.getFlowConfig();
            if (flowConfig != null && flowConfig.getTimeRanges() != null) {
                List<TimeRangeBean> timeList = flowConfig.getTimeRanges();
                // The first matching range returns true. An empty list returns false.
                for (int i = 0; i < timeList.size(); i++) {
                    if (isInTimeRange(timeList.get(i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断当天是否有显示过，同一天返回true
     */
    private static boolean shownToday() {
        return !isDifferentDay(SharedPrefs.getInstance().getLong(PREF_NAME, KEY_LAST_SHOW_TIME));
    }

    private static boolean isDifferentDay(final Long lastTime) {
        // Fixed at GMT+8 whatever the device zone, so the day boundary falls at GMT+8 midnight.
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar last = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        current.setTimeInMillis(System.currentTimeMillis());
        last.setTimeInMillis(lastTime);
        // True if the current (year, day-of-year) is later. For example, last day 100 and now day
        // 101 gives true, and the same day gives false. A clock moved back gives false.
        return ((current.get(Calendar.YEAR) > last.get(Calendar.YEAR)) ||
                (current.get(Calendar.YEAR) == last.get(Calendar.YEAR)
                        && current.get(Calendar.DAY_OF_YEAR) > last.get(Calendar.DAY_OF_YEAR)));
    }

    private static boolean isInTimeRange(TimeRangeBean bean) {
        if (bean == null) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getStartTime()) || TextUtils.isEmpty(bean.getEndTime())) {
            return false;
        }
        // 设置时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        try {
            // 获取系统当前时间
            String format = sdf.format(new Date());
            // 获取当前时间Date
            Date nowTime = sdf.parse(format);
            // 获取开始时间Date
            Date beginTime = sdf.parse(bean.getStartTime());
            // 获取结束时间Date
            Date endTime = sdf.parse(bean.getEndTime());

            // 将当前时间、开始时间、结束时间都转为Calendar类型便于比较
            Calendar nowDate = Calendar.getInstance();
            nowDate.setTime(nowTime);

            Calendar beginDate = Calendar.getInstance();
            beginDate.setTime(beginTime);

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(endTime);

            // 比较当前时间是否在开始时间和结束时间之间
            // Both ends count; an end before the start means the range goes past midnight.
            if (endDate.before(beginDate)) {
                // For a range from 22:00:00 to 06:00:00, 23:00 passes the begin test and 03:00
                // passes the end test, while 12:00 fails both.
                return !nowDate.before(beginDate) || !nowDate.after(endDate);
            }
            return !nowDate.before(beginDate) && !nowDate.after(endDate);
        } catch (Exception e) {
            // Any unparseable start or end time makes this range false rather than failing the
            // caller.
            e.printStackTrace();
            return false;
        }
    }

    public static String getDiscoverUrl() {
        String discoverUrl = null;
        BookConfig config = ConfigCache.getInstance().getConfig();
        if (config != null && config.getFlowConfig() != null) {
            // An empty configured URL falls back to UrlConfig below.
            if (!TextUtils.isEmpty(config.getFlowConfig().getUrl())) {
                discoverUrl = config.getFlowConfig().getUrl();
            }
        }
        if (TextUtils.isEmpty(discoverUrl)) {
            discoverUrl = UrlConfig.getDiscoverUrl();
        }
        try {
            // HttpUrl.get throws on a malformed URL. The catch then returns the fallback
            // unchanged, without curpage added.
            HttpUrl httpUrl = HttpUrl.get(discoverUrl);
            String curPage = httpUrl.queryParameter("curpage");
            if (TextUtils.isEmpty(curPage)) {
                HttpUrl.Builder builder = httpUrl.newBuilder();
                // A URL without curpage gets curpage=newdiscover added. An existing curpage value
                // is kept untouched.
                builder.setQueryParameter("curpage", "newdiscover");
                return builder.toString();
            }
        } catch (Exception e) {
            return UrlConfig.getDiscoverUrl();
        }
        return discoverUrl;
    }
}
