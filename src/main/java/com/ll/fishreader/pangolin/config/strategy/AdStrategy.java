/*
 * Decides, for one platform config, whether an ad may be shown on a given page type, and builds
 * the show request when it may. checkAllowed enforces the position list, a daily count kept in
 * SharedPrefs per adId, and a per-page-type play count measured against the play interval. nextAd
 * calls checkAllowed with counting on and then calls buildAd. AdManager sorts instances with
 * comparePriority and resets their play counts through resetPlayCount.
 */
package com.ll.fishreader.pangolin.config.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.config.AdConfig;
import com.ll.fishreader.pangolin.config.AdManager;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个广告位的请求策略
 */
public class AdStrategy implements Comparable {

    // 今日展示次数的key
    private static final String TODAY_SHOW_COUNT_KEY = "ad_today_show_count_";
    // 今日次数刷新的key，存时间戳
    private static final String TODAY_SHOW_TIMESTAMP_KEY = "ad_today_show_count_timestamp_";

    /**
     * adType selects which registry a replaceable strategy searches: 0 for entries, 1 for page
     * ads. platform is the AdConfig id, placed on each request and used for stat names.
     */
    private int adType, platform;
    private int count;

    private AdConfig adConfig;

    /**
     * Number of shows by this strategy per page type since the last reset. Only the keys "1" and
     * "2" exist until resetPlayCount adds another.
     */
    private Map<String, Integer> playCounts;

    @Override
    public int compareTo(Object other) {
        return comparePriority((AdStrategy) other);
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        this.count += 1;
    }

    // 需要传入广告配置，从而构造实例
    public AdStrategy(int adType, int platform, @NonNull AdConfig config) {
        this.adType = adType;
        this.platform = platform;
        this.adConfig = config;
        playCounts = new HashMap<>(2);
        playCounts.put("1", 0);
        playCounts.put("2", 0);
    }

    /**
     * 检查这个广告位是否符合条件
     * 如果符合需要生成{@link AdShowRequest}，然后返回这个请求
     * 如果不符合，需要返回{@code null}
     *
     * @return 广告展示请求
     */
    @Nullable
    public AdShowRequest nextAd(int pageIndex, String pageType) {
        if (!checkAllowed(pageIndex, pageType, true, false)) {
            return null;
        } else {
            return buildAd(pageIndex, pageType);
        }
    }

    /**
     * 检查这个广告位是否符合条件
     * 如果符合，需要返回{@code true}
     * 如果不符合，需要返回{@code false}
     * <p>
     * 子类如需重写，需要保持这个规则
     */
    protected boolean checkAllowed(int pageIndex, String pageType, boolean addPlayCount, boolean ignorePlayInterval) {
        // A null position list allows every page type.
        if (adConfig.getShowPosTypes() != null) {
            if (!adConfig.getShowPosTypes().contains(pageType)) {
                return false;
            }
        }
        int todayShowCount = 0;
        // Daily counts are keyed by adId, so configs that share an adId share one count. With a
        // limit of 3 and 3 shows already today, this declines.
        if (!adConfig.isDayShowUnlimited()) {
            todayShowCount = getTodayShowCount();
            if (todayShowCount >= adConfig.getDayShowTimes()) {
                return false;
            }
        }
        Integer curPlayCount = playCounts.get(pageType);
        // Page types other than "1" and "2" decline here until resetPlayCount has stored a count
        // for them.
        if (curPlayCount == null) {
            LogUtils.e("AdvertisementManager", "ADRequestStrategy curPlayInterval is null!");
            return false;
        }
        // With playInterval 2, counts 0 and 1 pass and 2 declines until reset. A highly-priority
        // config, or ignorePlayInterval, skips this check.
        if (!ignorePlayInterval && curPlayCount >= adConfig.getPlayInterval() && !adConfig.isHighlyPriority()) {
            return false;
        }
        // Counting is optional so callers can probe without side effects. When the daily limit is
        // unlimited, todayShowCount is still 0 at this point, so 1 is stored.
        if (addPlayCount) {
            playCounts.put(pageType, curPlayCount + 1);
            saveTodayShowCount(todayShowCount + 1);
        }
        return true;
    }

    /**
     * 生成广告展示请求实例
     */
    protected AdShowRequest buildAd(int pageIndex, String pageType) {
        // 如果通过，需要生成AdShowRequest
        AdShowRequest request = new AdShowRequest(adType, platform, pageType);

        // 如果轰炸次数大于0则将次数加到extra中
        if (adConfig.getIrrigationTimes() > 0) {
            Bundle extra = new Bundle();
            extra.putInt("irrigation_times", adConfig.getIrrigationTimes());
            request.setExtra(extra);
        }
        request.setLoaderName(getAdKey());
        request.setAdRequestStrategy(this);
        return request;
    }

    /**
     * 重置当前类型页面的播放次数
     */
    public void resetPlayCount(String type) {
        // Also creates an entry for a page type not seen before, which lets checkAllowed accept
        // that type afterwards.
        playCounts.put(type, 0);
    }

    @NonNull
    public AdConfig getAdConfig() {
        return adConfig;
    }

    public int getAdType() {
        return adType;
    }

    public int getPlatform() {
        return platform;
    }

    @NonNull
    public String getAdKey() {
        return AdManager.buildKey(adConfig);
    }

    /**
     * 获取当前广告的今日展示次数
     *
     * @return 今日广告展示次数
     */
    private int getTodayShowCount() {
        int todayShowCount = SharedPrefs.getInstance().getInt(TODAY_SHOW_COUNT_KEY + adConfig.getAdId(), 0);
        // A stored time that is not from today, including the default 0 when nothing is stored,
        // restarts the count at 0 and stamps the current time.
        if (!DateUtils.isToday(SharedPrefs.getInstance().getLong(TODAY_SHOW_TIMESTAMP_KEY + adConfig.getAdId(), 0L))) {
            // 今日没有显示过广告
            // 重置该次数
            saveTodayShowCount(0);
            return 0;
        }
        return todayShowCount;
    }

    private void saveTodayShowCount(int todayShowCount) {
        SharedPrefs.getInstance().putInt(TODAY_SHOW_COUNT_KEY + adConfig.getAdId(), todayShowCount);
        SharedPrefs.getInstance().putLong(TODAY_SHOW_TIMESTAMP_KEY + adConfig.getAdId(), System.currentTimeMillis());
    }

    /**
     * A negative result sorts this strategy first. Highly-priority configs beat all others and tie
     * among themselves; the rest are ordered by descending priority. For example, priority 7
     * compared with 3 returns -1.
     */
    public int comparePriority(AdStrategy other) {
        // 高优先级具有绝对的优先级
        if (adConfig.isHighlyPriority()) return other.adConfig.isHighlyPriority() ? 0 : -1;
        else if (other.adConfig.isHighlyPriority()) return 1;
            // 非优先级的按照正常的来
        else return Integer.compare(other.adConfig.getPriority(), adConfig.getPriority());
    }
}
