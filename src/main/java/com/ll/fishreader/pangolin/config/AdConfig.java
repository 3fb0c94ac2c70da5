/*
 * Holds one platform's ad rules as read by Gson from the remote rule endpoint or from the saved
 * local copy. A key missing from the JSON keeps its field initializer default, because Gson builds
 * the object through its no-argument constructor. AdManager uses adId and posIds to choose and
 * load a platform loader. AdStrategy uses the position list, daily limit, interval and priority
 * fields to decide each display. Both use getShowPosTypeKey when building the key that finds the
 * registered loader.
 */
package com.ll.fishreader.pangolin.config;

import android.support.annotation.Dimension;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 每个广告平台的配置
 */
public class AdConfig {

    /**
     * Values of ad_id. AdManager turns JUHE through JUHE_VIDEO into a strategy and a loader, and
     * skips any other id.
     */
    public static final int JUHE = 0;
    public static final int CSJ = 1;
    public static final int GDT = 2;
    // 搜索结果信息流广告
    public static final int QH_SEARCH = 3;
    public static final int JUHE_VIDEO = 4;
    public static final int NONE = -1;
    private static final int DEFAULT_PLAY_INTERVAL = 1;
    private static final int DEFAULT_PRIORITY = 0;

    // 广告平台渠道
    // 注意外面会通过其值获取广告策略实例
    @SerializedName("ad_id")
    int adId = -1;

    // 展示间隔，外面通过该值判断是否展示
    @SerializedName("play_interval")
    int playInterval = DEFAULT_PLAY_INTERVAL;

    // 每天显示的次数，-1不限制
    @SerializedName("day_show_times")
    int dayShowTimes = -1;

    // 优先级，高表示优先
    @SerializedName("priority")
    int priority = DEFAULT_PRIORITY;

    // 是否为最高优先级
    // 0 否，非0 是
    @SerializedName("highly_priority")
    int highlyPriority;

    // 轰炸次数。若为0则不轰炸
    @SerializedName("irrigation_times")
    int irrigationTimes = 0;

    // 每一个广告平台的广告位 ID
    @SerializedName("pos_ids")
    @Nullable
    List<String> posIds;

    // 展示位置
    // 最终为一个string拼接，外面通过拼接好的key做区分
    @SerializedName("show_pos_type")
    List<String> showPosTypes;

    // 最大广告高度
    // 为0则不设置
    @SerializedName("max_ad_height")
    @Dimension
    int maxAdHeight;

    @SerializedName("false_click_count")
    int falseClickCount;

    @SerializedName("ad_view_inner_play_interval")
    double adViewInnerPlayInterval = 5;

    /**
     * AdManager passes this to the page ad loader's setPlayCount, but only when posIds is
     * non-null. It defaults to -1 when the key is absent.
     */
    @SerializedName("ad_view_inner_play_count")
    int adViewInnerPlayCount = -1;

    public int getAdId() {
        return adId;
    }

    public boolean isHighlyPriority() {
        return highlyPriority != 0;
    }

    public boolean isDayShowUnlimited() {
        return dayShowTimes == -1;
    }

    @Nullable
    public List<String> getPosIds() {
        return posIds;
    }

    public int getPlayInterval() {
        return playInterval;
    }

    public int getDayShowTimes() {
        return dayShowTimes;
    }

    public int getPriority() {
        return priority;
    }

    public int getIrrigationTimes() {
        return irrigationTimes;
    }

    public List<String> getShowPosTypes() {
        return showPosTypes;
    }

    @Dimension
    public int getMaxAdHeight() {
        return maxAdHeight;
    }

    public int getFalseClickCount() {
        return falseClickCount;
    }

    public void setFalseClickCount(int falseClickCount) {
        this.falseClickCount = falseClickCount;
    }

    public int getAdViewInnerPlayCount() {
        return adViewInnerPlayCount;
    }

    public double getAdViewInnerPlayInterval() {
        // A value of zero or below falls back to the default 5, and the fallback is written back
        // into the field so later reads see it directly.
        if (adViewInnerPlayInterval <= 0) {
            adViewInnerPlayInterval = 5;
        }
        return adViewInnerPlayInterval;
    }

    public String getShowPosTypeKey() {
        // Entries are joined with no separator, so ["1","2"] gives "12". A missing list gives the
        // literal "null", so the key is never null.
        if (showPosTypes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String posType : showPosTypes) {
            builder.append(posType);
        }
        return builder.toString();
    }
}
